/*
 * Shows a speed on a card badge, colouring text and background by band, and hides the card when
 * there is no value.
 */
package app.callbacks

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.evbevel.auty.activities.MapTripGruaActivity

internal fun MapTripGruaActivity.updateSpeedBadge(speedKmh: Int?) = updateSpeedBadge(binding.speedCard, binding.speedText, speedKmh)

/** The road's speed limit on a trip screen's badge; with no known limit the badge hides. */
internal fun updateSpeedBadge(speedCard: MaterialCardView, speedText: TextView, speedKmh: Int?) {
    if (speedKmh == null) {
        speedCard.visibility = View.GONE
        return
    }
    // Each bound is an inclusive upper limit checked in order: 45 falls in the second band,
    // exactly 100 in the fourth, and 101 or more in the last.
    val (bgHex, fgHex) = when {
        speedKmh <= 30 -> "#DCFCE7" to "#15803D"
        speedKmh <= 60 -> "#EFF6FF" to "#1565C0"
        speedKmh <= 80 -> "#FEF3C7" to "#92400E"
        speedKmh <= 100 -> "#FFF7ED" to "#C2410C"
        else -> "#FEE2E2" to "#DC2626"
    }
    speedText.text = "$speedKmh km/h"
    speedText.setTextColor(Color.parseColor(fgHex))
    speedCard.setCardBackgroundColor(Color.parseColor(bgHex))
    speedCard.visibility = View.VISIBLE
}

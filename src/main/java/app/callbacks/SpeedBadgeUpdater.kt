package app.callbacks

import android.graphics.Color
import android.view.View
import com.evbevel.auty.activities.MapTripGruaActivity

internal fun MapTripGruaActivity.updateSpeedBadge(speedKmh: Int?) {
    if (speedKmh == null) {
        binding.speedCard.visibility = View.GONE
        return
    }
    // Thresholds are inclusive upper bounds: 30 is green, 31 to 60 blue, 61 to 80 amber, 81 to 100
    // orange, above 100 red.
    val (bgHex, fgHex) = when {
        speedKmh <= 30 -> "#DCFCE7" to "#15803D"
        speedKmh <= 60 -> "#EFF6FF" to "#1565C0"
        speedKmh <= 80 -> "#FEF3C7" to "#92400E"
        speedKmh <= 100 -> "#FFF7ED" to "#C2410C"
        else -> "#FEE2E2" to "#DC2626"
    }
    binding.speedText.text = "$speedKmh km/h"
    binding.speedText.setTextColor(Color.parseColor(fgHex))
    binding.speedCard.setCardBackgroundColor(Color.parseColor(bgHex))
    binding.speedCard.visibility = View.VISIBLE
}

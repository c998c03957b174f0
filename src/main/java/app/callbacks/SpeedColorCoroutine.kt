/*
 * Shows the current speed on the reservation map's speed card, with colours picked by speed band.
 * When no speed is known, the card is hidden.
 */
package app.callbacks

import android.graphics.Color
import android.view.View
import com.evbevel.auty.activities.MapTripReservaActivity
import kotlin.jvm.internal.Ref

class SpeedColorCoroutine(val speed: Ref.ObjectRef<Int?>, val activity: MapTripReservaActivity) {

    fun run() {
        with(activity) {
            // The lambda is inline, so this return exits run() itself and skips every update
            // below.
            val s = speed.element ?: run {
                binding.speedCard.visibility = View.GONE
                return
            }
            // Bounds are inclusive and checked in order. So 30 gets the first pair, 61 gets the
            // third, and anything above 100 gets the last.
            val (bg, fg) = when {
                s <= 30  -> "#DCFCE7" to "#15803D"  // verde
                s <= 60  -> "#EFF6FF" to "#1565C0"  // azul
                s <= 80  -> "#FEF3C7" to "#92400E"  // amarillo
                s <= 100 -> "#FFF7ED" to "#C2410C"  // naranja
                else     -> "#FEE2E2" to "#DC2626"  // rojo
            }
            binding.speedText.text = "${speed.element} km/h"
            binding.speedText.setTextColor(Color.parseColor(fg))
            binding.speedCard.setCardBackgroundColor(Color.parseColor(bg))
            binding.speedCard.visibility = View.VISIBLE
        }
    }
}

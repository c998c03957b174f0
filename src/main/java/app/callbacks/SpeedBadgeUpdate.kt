/*
 * Shows a speed limit in the trip screen's badge, or hides the badge when no limit is known.
 */
package app.callbacks

import android.graphics.Color
import android.view.View
import com.evbevel.auty.activities.MapTripMudanzaActivity

class SpeedBadgeUpdate(
    private val speed: Int?,
    private val activity: MapTripMudanzaActivity
) {

    public final fun update() {
        val speed = this.speed
        if (speed == null) {
            activity.binding.speedCard.visibility = View.GONE
            return
        }
        // Five bands with inclusive upper bounds of 30, 60, 80 and 100 each pick a background and
        // text colour. For example, 60 takes the second pair and 70 the third.
        val pair = if (speed <= 30) Pair("#DCFCE7", "#15803D")
            else if (speed <= 60) Pair("#EFF6FF", "#1565C0")
            else if (speed <= 80) Pair("#FEF3C7", "#92400E")
            else if (speed <= 100) Pair("#FFF7ED", "#C2410C")
            else Pair("#FEE2E2", "#DC2626")
        val bg = pair.first
        val fg = pair.second
        activity.binding.speedText.setText("$speed km/h")
        activity.binding.speedText.setTextColor(Color.parseColor(fg))
        activity.binding.speedCard.setCardBackgroundColor(Color.parseColor(bg))
        activity.binding.speedCard.visibility = View.VISIBLE
    }

}

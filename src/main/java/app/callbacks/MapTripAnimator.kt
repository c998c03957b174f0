package app.callbacks

import com.evbevel.auty.activities.MapTripActivity

/**
 * Consolidated Runnable for [MapTripActivity].
 *
 * Mode 0: Scales the view back to full size over 200 ms.
 * Mode 1: Draws route polylines if not yet drawn.
 */
class MapTripAnimator(private val activity: MapTripActivity, private val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                // Restores full scale after a pulse; it assumes the view was scaled down earlier.
                activity.binding.pulseView.animate().scaleX(1f).scaleY(1f).setDuration(200).start()
            }
            else -> {
                // A non-null route line means the polylines are already drawn, which keeps
                // repeated posts from drawing duplicates.
                if (activity.routeLine == null) {
                    activity.drawRoutePolylines()
                }
            }
        }
    }
}

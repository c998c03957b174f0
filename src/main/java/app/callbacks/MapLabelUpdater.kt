/*
 * Runs as a Runnable to set the origin or destination label on the map selection screen. It sets
 * the text and the opacity, which stays full only while the matching coordinate is set.
 */
package app.callbacks

import com.evbevel.auty.activities.MapSelectionActivity

class MapLabelUpdater(
    private val activity: MapSelectionActivity,
    private val text: String,
    private val mode: Int,  // 0 = origin, 1 = destination
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                activity.binding.tvOrigin.text  = text
                // The alpha is set at once and then animated to the same value over 150 ms, so the
                // label ends at 1 with a coordinate and 0.5 without.
                activity.binding.tvOrigin.alpha = if (activity.originLatLng != null) 1f else 0.5f
                activity.binding.tvOrigin.animate().alpha(if (activity.originLatLng != null) 1f else 0.5f).setDuration(150).start()
            }
            else -> {
                activity.binding.tvDestination.text  = text
                activity.binding.tvDestination.alpha = if (activity.destinationLatLng != null) 1f else 0.5f
                activity.binding.tvDestination.animate().alpha(if (activity.destinationLatLng != null) 1f else 0.5f).setDuration(150).start()
            }
        }
    }
}

/*
 * Runs one of three UI steps for MapTripReservaActivity, chosen by action code. It can announce
 * the finished reservation and return to the map, settle the pulse view back to full scale, or
 * draw the route.
 */
package app.callbacks

import com.evbevel.auty.activities.MapTripReservaActivity

/**
 * Runnable para MapTripReservaActivity.
 * Cierra la reserva finalizada, anima la vista de pulso y dibuja la ruta.
 */
internal class MapTripReservaRunnable(
    private val activity: MapTripReservaActivity,
    private val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                // Skipped once the activity is finishing, so no message or navigation follows a
                // closing screen.
                if (!activity.isFinishing) {
                    app.helpers.Messages.showSuccess("Reserva finalizada", activity)
                    activity.goToMap()
                }
            }
            1 -> {
                val b = activity.binding
                // Returns the pulse view to scale 1 on both axes over 180 ms.
                b.pulseView.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(180).start()
            }
            else -> {
                // Draws only while no route polyline exists, so repeated posts do not draw the
                // route again.
                if (activity.routePolyline == null) {
                    activity.drawRoute()
                }
            }
        }
    }
}

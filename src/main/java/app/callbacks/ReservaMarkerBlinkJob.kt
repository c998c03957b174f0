/*
 * Blinks the reservation map's trip markers until the given scope is no longer active, switching
 * their alpha between 1.0 and 0.55 every two seconds.
 */
package app.callbacks

import com.evbevel.auty.activities.MapTripReservaActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class ReservaMarkerBlinkJob(val activity: MapTripReservaActivity) {
    suspend fun blink(scope: CoroutineScope) {
        var visible = true
        while (scope.isActive) {
            // The first change comes after this delay, so the markers first dim at 2 s; delay
            // throws CancellationException when the job is cancelled, which ends the loop.
            delay(2000L)
            visible = !visible
            val alpha = if (visible) 1.0f else 0.55f
            for (i in activity.tripMarkers) {
                i.setAlpha(alpha)
            }
        }
    }
}

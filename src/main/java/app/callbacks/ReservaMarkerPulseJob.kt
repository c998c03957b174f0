/*
 * Pulses the reservation map's markers until the scope is no longer active, switching their alpha
 * between 1.0 and 0.4 every 1.5 seconds.
 */
package app.callbacks

import com.evbevel.auty.activities.MapTripReservaActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class ReservaMarkerPulseJob(val activity: MapTripReservaActivity) {
    suspend fun pulse(scope: CoroutineScope) {
        var isBright = true
        while (scope.isActive) {
            delay(1500L)
            isBright = !isBright
            val alphaValue = if (isBright) 1.0f else 0.4f
            // The markers list is read again on every cycle, so a marker added between cycles gets
            // the next alpha value.
            for (marker in activity.markers) {
                marker.setAlpha(alphaValue)
            }
        }
    }
}

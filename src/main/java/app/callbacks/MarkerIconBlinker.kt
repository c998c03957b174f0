/*
 * Swaps every driver marker's icon between the two createPinIcon variants every 1.5 seconds, until
 * the scope running this loop is cancelled.
 */
package app.callbacks

import com.evbevel.auty.activities.MapTripActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.blinkMarkerIcon(activity: MapTripActivity) {
    var toggle = true
    while (isActive) {
        delay(1_500)
        toggle = !toggle
        activity.driverMarkers.values.forEach { m ->
            m.setIcon(activity.createPinIcon(toggle))
        }
    }
}

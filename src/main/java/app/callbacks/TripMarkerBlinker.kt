/*
 * Switches every driver marker between full and 0.4 alpha each 1.5 s until the scope is cancelled.
 * The first switch dims the markers.
 */
package app.callbacks

import com.evbevel.auty.activities.MapTripMudanzaActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.blinkTripMarkers(activity: MapTripMudanzaActivity) {
    var visible = true
    while (isActive) {
        delay(1500)
        visible = !visible
        activity.driverMarkers.forEach { marker ->
            marker.alpha = if (visible) 1f else 0.4f
        }
    }
}

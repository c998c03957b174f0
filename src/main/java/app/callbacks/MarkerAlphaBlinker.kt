/*
 * Toggles every vehicle marker between full and 0.55 alpha every two seconds, until the scope
 * running this loop is cancelled.
 */
package app.callbacks

import com.evbevel.auty.activities.MapTripActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.blinkMarkerAlpha(activity: MapTripActivity) {
    var visible = true
    while (isActive) {
        delay(2_000)
        visible = !visible
        activity.vehicleMarkers.values.forEach { m ->
            m.alpha = if (visible) 1.0f else 0.55f
        }
    }
}

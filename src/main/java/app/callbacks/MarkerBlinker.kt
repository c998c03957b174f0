package app.callbacks

import com.evbevel.auty.activities.MapTripGruaActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class MarkerBlinker(val activity: MapTripGruaActivity) {
	// Toggles the driver markers between full and reduced opacity every 1.5 s while the scope is active
	suspend fun blink(scope: CoroutineScope) {
        // The first toggle comes after 1.5 s, so markers start at full opacity.
        var visible = true
        while (scope.isActive) {
            delay(1500L)
            visible = !visible
            val alpha = if (visible) 1f else 0.4f
            // Alpha is written to driverMarkers from the coroutine, which therefore must run on
            // the main thread.
            for (marker in activity.driverMarkers) {
                marker.alpha = alpha
            }
        }
    }
}

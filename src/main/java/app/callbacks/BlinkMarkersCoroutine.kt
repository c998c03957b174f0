package app.callbacks

import com.evbevel.auty.activities.MapTripMudanzaActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Toggles the markers between full and reduced opacity every two seconds while the scope is active.
internal suspend fun blinkMarkersCoroutine(scope: CoroutineScope, activity: MapTripMudanzaActivity) {
        var visible = true
        while (scope.isActive) {
            // The delay comes before the toggle, so markers stay fully opaque for the first two
            // seconds.
            delay(2000L)
            visible = !visible
            for (m in activity.markers) m.setAlpha(if (visible) 1f else 0.55f)
        }
    }

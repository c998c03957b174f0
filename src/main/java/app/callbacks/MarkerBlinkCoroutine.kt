package app.callbacks

import com.evbevel.auty.activities.MapTripGruaActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Toggles the speed-camera markers between full and reduced opacity every two seconds while the scope is active.
internal suspend fun blinkStopMarkers(scope: CoroutineScope, activity: MapTripGruaActivity) {
    var visible = true
    while (scope.isActive) {
        // The first toggle comes after 2 s, to 0.55. Cancelling the scope also ends the loop here,
        // since delay is cancellable.
        delay(2000L)
        visible = !visible
        for (m in activity.stopMarkers) m.alpha = if (visible) 1f else 0.55f
    }
}

package app.callbacks

import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.SolicitudActivity
import kotlinx.coroutines.delay

/**
 * Steps through each pair of consecutive route points, advancing the progress
 * by the activity's step every 16 ms, then clears the animation flag.
 */
suspend fun RouteAnimationCoroutine(points: List<LatLng>, activity: SolicitudActivity) {
    var i = 0
    // Stepping to size minus one visits each pair of points, and a list of zero or one point skips
    // the loop. Each segment lasts about 1/animationStep frames of 16 ms, so a step of 0.05 gives
    // 20 frames, about 320 ms. animationStep must be positive for the inner loop to end.
    while (i < points.size - 1) {
        val start = points[i]
        val end = points[i + 1]
        var t = 0f
        while (t < 1f) {
            t += activity.animationStep
            delay(16L)
        }
        i++
    }
    activity.routeDrawn = false
}

/*
 * Handles the result of a moving-route request for MapTripMudanzaActivity. On success it records
 * which origin and destination the route belongs to and when it arrived. It then derives the ETA
 * text, distance in km, a traffic flag, the flattened polyline and a traffic ratio, and posts a
 * TripRouteUpdater with mode 2 to the UI thread. On failure it logs the error and posts an
 * ActivityRunnable with mode 2.
 */
package app.callbacks

import app.helpers.AppHelper
import app.helpers.DirectionsCallback
import app.helpers.RouteResult
import app.ui.ActivityRunnable
import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.MapTripMudanzaActivity

/**
 * Callback de la ruta de mudanza: guarda la ruta obtenida y actualiza la UI.
 */
class RouteCallback2(
    private val activity: MapTripMudanzaActivity,
    private val origin: LatLng,
    private val destination: LatLng
) : DirectionsCallback {

    override fun onSuccess(route: RouteResult) {
        // These three fields are set here on the callback thread, before the UI update is queued.
        activity.lastRouteOrigin = origin
        activity.lastRouteDestination = destination
        activity.lastRouteTimeMillis = System.currentTimeMillis()

        val etaMins = route.durationSec / 60
        val etaText = if (etaMins > 0) "$etaMins min" else "< 1 min"
        val distKm = route.distanceMeters / 1000.0
        // Traffic is flagged when the trip takes over 30% longer than normal. For example, with a
        // normal time of 600 s, 800 s is flagged because it exceeds 780.
        val hasTraffic = route.durationSec > route.normalDurationSec * 1.3

        // Puntos de la ruta
        val polyPoints = arrayListOf<LatLng>()
        // Step points are appended in step order, forming one continuous line.
        route.steps.forEach { step -> polyPoints.addAll(step.polylinePoints) }
        activity.routePoints = polyPoints

        // Ratio de tráfico
        val baseDur    = route.normalDurationSec.toFloat().coerceAtLeast(1f)
        val trafRatio  = route.durationSec / baseDur

        activity.runOnUiThread(
            TripRouteUpdater(activity, distKm, etaText, hasTraffic, polyPoints, route, trafRatio, destination, 2)
        )
    }

    override fun onFailure(error: Exception) {
        AppHelper.logger.logError("ROUTE_MUDANZA", error)
        activity.runOnUiThread(ActivityRunnable(activity, 2))
    }
}

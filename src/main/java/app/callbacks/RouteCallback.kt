/*
 * Receives a directions result for the trip map and records the route's origin, destination and
 * time on the activity. It derives duration text, a heavy-traffic flag and a live-to-normal
 * duration ratio, then posts a TripRouteUpdater to the UI thread. On failure it logs the error and
 * posts MapTripGruaRunnable instead.
 */
package app.callbacks

import app.helpers.AppHelper
import app.helpers.DirectionsCallback
import app.helpers.RouteResult
import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.MapTripGruaActivity

class RouteCallback(
    private val activity: MapTripGruaActivity,
    private val origin: LatLng,
    private val destination: LatLng
) : DirectionsCallback {
    override fun onSuccess(result: RouteResult) {
        activity.lastRouteOrigin = origin
        activity.lastRouteDest = destination
        activity.lastRouteTime = System.currentTimeMillis()

        val durationMin = result.durationSec / 60L
        val durText = if (durationMin > 0) "$durationMin min" else "< 1 min"
        val distKm = result.distanceMeters / 1000.0
        val trafficFactor = result.normalDurationSec
        // Traffic counts as heavy when the trip takes more than 30% longer than normal. Against a
        // normal 1000 s, 1400 s is heavy and 1200 s is not.
        val isHeavy = result.durationSec > trafficFactor * 1.3
        val polyPoints = arrayListOf<LatLng>()
        result.steps.forEach { polyPoints.addAll(it.polylinePoints) }
        activity.routePoints = polyPoints
        // A normal duration under 1 s is treated as 1 to avoid dividing by zero; for example, 1200
        // s over 1000 s gives 1.2.
        val factor = result.durationSec.toFloat() / (if (trafficFactor.toFloat() < 1f) 1f else trafficFactor.toFloat())
        activity.runOnUiThread(
            TripRouteUpdater(
                activity,
                distKm,
                durText,
                isHeavy,
                polyPoints,
                result,
                factor,
                destination,
                1
            )
        )
    }

    override fun onFailure(e: Exception) {
        AppHelper.logger.logError("ROUTE_GRUA", e)
        activity.runOnUiThread(MapTripGruaRunnable(activity, 1))
    }
}

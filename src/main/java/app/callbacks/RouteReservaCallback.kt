/*
 * Receives a directions result for a reservation trip. It stores the endpoints, the request time
 * and the flattened route points on the activity, works out the display values, and posts a
 * TripRouteUpdater in mode 3 to the UI thread to render them. On failure it logs the error and
 * posts a MapTripReservaRunnable in mode 2 to the UI thread instead.
 */
package app.callbacks

import app.helpers.AppHelper
import app.helpers.DirectionsCallback
import app.helpers.RouteResult
import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.MapTripReservaActivity

class RouteReservaCallback(val activity: MapTripReservaActivity, val startPoint: LatLng, val endPoint: LatLng) : DirectionsCallback {
    override fun onSuccess(result: RouteResult) {
        // These fields are written on whatever thread delivered the result, before the UI update
        // is posted.
        activity.lastDriverLatLng = startPoint
        activity.lastUserLatLng = endPoint
        activity.lastStatusMillis = System.currentTimeMillis()
        val durationSeconds = result.durationSec
        // Integer division truncates, so 179 s gives "2 min" and anything under 60 s shows "< 1
        // min".
        val durationMin = durationSeconds / 60L
        val durationText = if (durationMin > 0L) "$durationMin min" else "< 1 min"
        val distanceKm = result.distanceMeters / 1000.0
        val baseSeconds = result.normalDurationSec
        // Traffic counts as heavy when the trip takes more than 30% longer than the normal
        // duration; for example 800 s against a 600 s base exceeds the 780 s limit.
        val trafficHeavy = durationSeconds.toDouble() > baseSeconds.toDouble() * 1.3
        // Each step's polyline points are joined in order into one list, which the activity and
        // the updater share.
        val allPoints = ArrayList(result.steps.flatMap { it.polylinePoints })
        activity.routePoints = allPoints
        // A normal duration under 1 s is clamped to 1, so the ratio below never becomes infinite
        // or NaN; for example 900 s over a 600 s base gives 1.5.
        val baseSec = if (baseSeconds.toFloat() < 1.0f) 1.0f else baseSeconds.toFloat()
        val vehicleProgress = durationSeconds.toFloat() / baseSec
        activity.runOnUiThread(
            TripRouteUpdater(
                activity,
                durationText,
                distanceKm,
                trafficHeavy,
                allPoints,
                result,
                vehicleProgress,
                endPoint,
                3
            )
        )
    }

    override fun onFailure(e: Exception) {
        AppHelper.logger.logError("ROUTE_RESERVA", e)
        activity.runOnUiThread(MapTripReservaRunnable(activity, 2))
    }
}

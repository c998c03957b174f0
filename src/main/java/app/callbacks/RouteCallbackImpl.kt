/*
 * Receives a directions result for MapTripActivity. It records this route's origin, destination,
 * key and time on the activity, derives display values and posts TripRouteUpdater to the UI
 * thread. On failure it logs the error and posts MapTripAnimator with mode 1.
 */
package app.callbacks

import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.MapTripActivity
import app.helpers.AppHelper
import app.helpers.DirectionsCallback
import app.helpers.RouteResult

class RouteCallbackImpl(
    private val activity: MapTripActivity,
    private val oPoint: LatLng,
    private val dPoint: LatLng,
    private val routeKey: String
    ) : DirectionsCallback {

        override fun onSuccess(result: RouteResult) {
                activity.lastOriginPoint = oPoint
                activity.lastDestPoint = dPoint
                activity.lastRouteKey = routeKey
                activity.lastRouteTime = System.currentTimeMillis()

                // Minutes are truncated: 89 s gives "1 min" and 59 s gives "< 1 min".
                val etaStr = if (result.durationSec / 60 > 0) "${result.durationSec / 60} min" else "< 1 min"
                val distKm = result.distanceMeters / 1000.0
                // Traffic when the trip takes over 30% longer than the normal duration
                val isTraffic = result.durationSec > result.normalDurationSec * 1.3
                // Every step's polyline points are joined in step order, and the one list goes to
                // both routePoints and the updater.
                val allPoints = ArrayList(result.steps.flatMap { it.polylinePoints })

                activity.routePoints = allPoints
                // This is the ratio of actual to normal duration, with a normal duration below 1
                // treated as 1 so the division never uses zero; 780 s over 600 s gives 1.3.
                val entityFactor = result.durationSec.toFloat() / if (result.normalDurationSec < 1) 1f else result.normalDurationSec.toFloat()

                activity.runOnUiThread(TripRouteUpdater(activity, etaStr, distKm, isTraffic, allPoints, result, entityFactor, dPoint, 0))
            

        }

        override fun onFailure(e: Exception) {
                AppHelper.logger.logError("ROUTE", e)
                activity.runOnUiThread(MapTripAnimator(activity, 1))
            

        }
    }

/*
 * Acts as the place-selection listener for the origin field (type 0) or the destination field
 * (other codes), and as the directions callback of MapSelectionActivity. A chosen place records
 * which end is being picked and forwards its label and coordinates to onPlaceChosen. A route
 * result becomes a JSON array of legs holding distance, duration and duration_in_traffic values,
 * which is saved in the activity's lifecycle scope. Route failures are logged and end route
 * loading.
 */
package app.callbacks

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.evbevel.auty.activities.MapSelectionActivity
import app.helpers.AppHelper
import app.helpers.DirectionsCallback
import app.helpers.RouteResult
import kotlinx.coroutines.launch

internal class RouteSelectionListener(private val activity: MapSelectionActivity, private val type: Int) : PlaceSelectionListener, DirectionsCallback {
    override fun onSuccess(g: RouteResult) {
        val b: MapSelectionActivity = this.activity
        try {
            var legsJson = org.json.JSONArray()
            for (leg in g.legs) {
                legsJson.put(
                    org.json.JSONObject().apply {
                        // Each value passes through toInt, so any fraction is dropped.
                        put("distance", org.json.JSONObject().put("value", leg.distanceMeters.toInt()))
                        put("duration", org.json.JSONObject().put("value", leg.durationSec.toInt()))
                        put("duration_in_traffic", org.json.JSONObject().put("value", leg.durationTrafficSec.toInt()))
                    })
            }
            // With no legs, one leg is built from the route totals: duration takes
            // normalDurationSec and duration_in_traffic takes durationSec.
            if (legsJson.length() == 0) {
                legsJson.put(
                    org.json.JSONObject().apply {
                        put("distance", org.json.JSONObject().put("value", g.distanceMeters.toInt()))
                        put("duration", org.json.JSONObject().put("value", g.normalDurationSec.toInt()))
                        put("duration_in_traffic", org.json.JSONObject().put("value", g.durationSec.toInt()))
                    })
            }
            // The save runs in lifecycleScope, so it is cancelled if the activity is destroyed.
            b.lifecycleScope.launch { saveMapSelection(b, legsJson, g) }
        } catch (e: Exception) {
            AppHelper.logger.logError("ROUTE_ERROR", e)
            b.setRouteLoading(false)
        }
    }

    override fun onError(status: com.google.android.gms.common.api.Status) {
        val field = when (type) {
            0 -> "origen"
            else -> "destino"
        }
        Log.e("MAP_SEL", "$field: $status")
    }

    override fun onFailure(e: Exception) {
        AppHelper.logger.logError("ROUTE_ERROR", e)
        activity.setRouteLoading(false)
    }

    override fun onPlaceSelected(place: Place) {
        when (type) {
            0 -> {
                val b = activity
                // pickingOrigin is set before the coordinate check, so it changes even when the
                // place has no latLng and nothing else happens.
                b.pickingOrigin = true
                val latLng = place.latLng ?: return
                // The label falls back from address to name to a fixed default.
                b.onPlaceChosen(place.address ?: place.name ?: "Origen", latLng)
            }

            else -> {
                val b = activity
                b.pickingOrigin = false
                val latLng = place.latLng ?: return
                b.onPlaceChosen(place.address ?: place.name ?: "Destino", latLng)
            }
        }
    }
}

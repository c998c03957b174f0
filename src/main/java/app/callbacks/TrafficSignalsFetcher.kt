/*
 * Asks the Overpass endpoint for traffic signals and speed cameras within 600 m of a point and
 * passes the returned elements to TrafficMarkersLoader on the main thread. Errors from the
 * network, the parsing and the loader step are all swallowed.
 */
package app.callbacks

import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.MapTripGruaActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.URL
import java.net.URLEncoder

internal suspend fun MapTripGruaActivity.fetchTrafficSignals(center: LatLng) {
    try {
        val qrQuery = """
                    [out:json][timeout:8];
                    (
                      node(around:600,${center.latitude},${center.longitude})[highway=traffic_signals];
                      node(around:600,${center.latitude},${center.longitude})[highway=speed_camera];
                    );
                    out;
                """.trimIndent()
        val encodedQuery = URLEncoder.encode(qrQuery, "UTF-8")
        val urlStr = "${com.evbevel.auty.Endpoints.overpass}?data=$encodedQuery"
        // A blocking read on the caller's dispatcher; only the marker step switches to Main, so on
        // the main thread Android would refuse the request and the catch would hide it.
        val body = URL(urlStr).readBytes().toString(Charsets.UTF_8)
        // A response without an elements array ends the call quietly.
        val elements = JSONObject(body).optJSONArray("elements") ?: return
        withContext(Dispatchers.Main) {
            TrafficMarkersLoader(this@fetchTrafficSignals, elements, null).invoke(this, null)
        }
    } catch (_: Exception) {
        // errores de red o de lectura se ignoran
    }
}

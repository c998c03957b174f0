/*
 * Queries the Overpass endpoint for traffic signals and speed cameras near a point and passes the
 * found elements to DrawTrafficMarkersCoroutine on the main thread.
 */
package app.callbacks

import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.MapTripMudanzaActivity
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class TrafficSignalLoader(
    private val origin: LatLng,
    private val activity: MapTripMudanzaActivity
) {
    /**
     * url.readBytes() blocks, so the caller must run this on a dispatcher that allows network I/O;
     * any failure or missing elements array ends without drawing.
     */
    suspend fun load() {
        try {
            val query = buildQuery()
            val url =
                URL("${com.evbevel.auty.Endpoints.overpass}?data=${URLEncoder.encode(query, "UTF-8")}")
            val responseText = String(url.readBytes(), Charsets.UTF_8)
            val elements = JSONObject(responseText).optJSONArray("elements") ?: return

            withContext(Dispatchers.Main) {
                DrawTrafficMarkersCoroutine(activity, elements, null).invoke(this, null)
            }

        } catch (e: Exception) {
            // Fallo silencioso
        }
    }

    private fun buildQuery(): String {
        val lat = origin.latitude
        val lng = origin.longitude

        // Selects nodes within 600 m of the origin tagged as traffic signals or speed cameras,
        // with an 8-second server timeout and JSON output.
        return """
                    [out:json][timeout:8];
                    (
                      node(around:600,$lat,$lng)[highway=traffic_signals];
                      node(around:600,$lat,$lng)[highway=speed_camera];
                    );
                    out;
                """.trimIndent()
    }
}

/*
 * Asks the Overpass endpoint for traffic-signal and speed-camera nodes within 600 m of the given
 * point. It then hands the returned `elements` array to `TrafficMarkerLoader` for the map
 * activity. The blocking HTTP read runs in the caller's coroutine context, and only the marker
 * step is moved to the main dispatcher.
 */
package app.callbacks

import android.net.Uri
import app.helpers.AppHelper
import com.evbevel.auty.activities.MapTripActivity
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class TrafficSignalFetcher(
    private val latitude: Double,
    private val longitude: Double,
    private val activity: MapTripActivity
) {
    suspend fun fetch() {
        try {
            // Overpass query: traffic signals and speed cameras within 600 m
            val q = """
                    [out:json][timeout:8];
                    (
                      node(around:600,$latitude,$longitude)[highway=traffic_signals];
                      node(around:600,$latitude,$longitude)[highway=speed_camera];
                    );
                    out;
                """.trimIndent()
            // The query text is URL-encoded and sent whole as the `data` parameter.
            val url = "${com.evbevel.auty.Endpoints.overpass}?data=${Uri.encode(q)}"
            val c = URL(url).openConnection() as HttpURLConnection
            c.connectTimeout = 8000; c.readTimeout = 8000
            val json = JSONObject(c.inputStream.bufferedReader().use { it.readText() })
            // If the response has no `elements` array, the method returns without touching the
            // map.
            val elements = json.optJSONArray("elements") ?: return
            c.disconnect()
            withContext(Dispatchers.Main) { TrafficMarkerLoader(activity, elements, null).invoke(this, null) }
        } catch (e: Exception) {
            // Cancellation is neither logged nor rethrown, and it ends the call quietly. Timeouts,
            // HTTP errors and unparsable JSON are logged under "OSM", and the map is left as it
            // was.
            if (e !is CancellationException) AppHelper.logger.logError("OSM", e)
        }
    }
}

/*
 * Queries Overpass for the speed limit near a position, turns the first usable maxspeed tag into
 * km/h, then updates the speed badge on the main thread. The HTTP read blocks on whatever
 * dispatcher calls fetch. Only the SpeedBadgeUpdate call is moved to Dispatchers.Main.
 */
package app.callbacks

import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.MapTripMudanzaActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Looks up the speed limit of the nearest road through the Overpass API and
 * shows it in the speed badge.
 */
class MaxSpeedFetcher(
    private val position: LatLng,
    private val activity: MapTripMudanzaActivity
) {

    public suspend fun fetch() {
        // Any exception, whether network, timeout or JSON, is swallowed and the badge is left as
        // it was.
        try {
            val latitude = position.latitude
            val longitude = position.longitude
            // Asks for ways that carry a maxspeed tag within 80 m of the point, with a 6 s server
            // timeout and tags-only output limited to one element.
            val query = "[out:json][timeout:6];" +
                "way[maxspeed](around:80,$latitude,$longitude);out tags 1;"
            val url = URL(
                "${com.evbevel.auty.Endpoints.overpass}?data=" +
                    URLEncoder.encode(query, "UTF-8")
            )
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 6000
            connection.readTimeout = 6000
            val text = BufferedReader(InputStreamReader(
                connection.inputStream,
                Charsets.UTF_8
            ), 8192).readText()
            // A missing elements array returns without touching the badge. An empty array leaves
            // speed null, which hides the badge.
            val elements = JSONObject(text).optJSONArray("elements") ?: return
            var speed: Int? = null
            val len = elements.length()
            for (i in 0 until len) {
                val elem = elements.getJSONObject(i)
                val tags = elem.optJSONObject("tags") ?: continue
                val tag = tags.optString("maxspeed").trim()
                // Other tags keep only their digits: "50" gives 50 and "30 mph" gives 30, while
                // "none" gives null.
                if (tag.length != 0) {
                    // Colombian implicit limits, otherwise the digits of the tag
                    speed = when (tag) {
                        "CO:motorway" -> 120
                        "CO:trunk" -> 100
                        "CO:rural" -> 80
                        "CO:urban" -> 60
                        "CO:living_street" -> 30
                        else -> tag.filter { it.isDigit() }.toIntOrNull()
                    }
                    // The first element that yields a number wins. Unparseable tags are skipped.
                    if (speed != null) {
                        break
                    }
                }
            }
            val foundSpeed = speed
            withContext(Dispatchers.Main) { SpeedBadgeUpdate(foundSpeed, activity).update() }
        } catch (e: Exception) {
        }
    }

}

/*
 * Asks the Overpass endpoint for road speed tags near the origin and turns the first usable tag
 * into an integer limit. It then passes that limit, or null, to the activity's speed badge on the
 * main thread. Any network or parsing exception is swallowed and the badge is left unchanged.
 */
package app.callbacks

import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.MapTripGruaActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class RoadSpeedLimitFetcher(
    private val origin: LatLng,
    private val activity: MapTripGruaActivity
) {
    suspend fun fetch() {
        try {
            // The query selects ways tagged maxspeed within 80 m of the origin and returns tags
            // only, at most one element. Its 6 s server timeout matches the connection timeouts
            // below.
            val query = "[out:json][timeout:6];way[maxspeed](around:80,${origin.latitude},${origin.longitude});out tags 1;"
            val encoded = URLEncoder.encode(query, "UTF-8")
            val url = URL("${com.evbevel.auty.Endpoints.overpass}?data=$encoded")
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 6000; conn.readTimeout = 6000
            val json = JSONObject(conn.getInputStream().bufferedReader().readText())
            val elements = json.optJSONArray("elements") ?: return

            var speedLimit: Int? = null
            for (i in 0 until elements.length()) {
                val tags = elements.getJSONObject(i).optJSONObject("tags") ?: continue
                val maxspeed = tags.optString("maxspeed").trim()
                if (maxspeed.isNotEmpty()) {
                    // Colombian implicit-limit codes map to fixed values. Any other value keeps
                    // only its digits, so "50 mph" gives 50, while a value with no digits gives
                    // null and the loop moves on.
                    speedLimit = when (maxspeed) {
                        "CO:urban" -> 60; "CO:rural" -> 80; "CO:motorway" -> 120
                        "CO:trunk" -> 100; "CO:living_street" -> 30
                        else -> maxspeed.filter { it.isDigit() }.toIntOrNull()
                    }
                    if (speedLimit != null) break
                }
            }
            withContext(Dispatchers.Main) {
                activity.updateSpeedBadge(speedLimit)
            }
        } catch (_: Exception) { }
    }
}

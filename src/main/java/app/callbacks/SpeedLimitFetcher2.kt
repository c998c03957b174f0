/*
 * Looks up the posted speed limit near a point through an Overpass API query, takes the first
 * usable maxspeed tag, and passes the result, possibly null, to SpeedColorCoroutine on the main
 * dispatcher.
 */
package app.callbacks

import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.MapTripReservaActivity
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.withContext
import org.json.JSONObject

class SpeedLimitFetcher2(
    private val origin: LatLng,
    private val activity: MapTripReservaActivity
) {
    suspend operator fun invoke() {
        // Any network, parse or UI-step exception is caught and ignored.
        try {
            // Asks for ways carrying a maxspeed tag within 80 m of the point, returning tags for
            // at most one element, with a 6 s server-side timeout.
            val query = "[out:json][timeout:6];way[maxspeed](around:80,${origin.latitude},${origin.longitude});out tags 1;"
            val url = URL("${com.evbevel.auty.Endpoints.overpass}?data=${URLEncoder.encode(query, "UTF-8")}")
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 6000
            conn.readTimeout = 6000

            val json = JSONObject(conn.inputStream.reader().readText())
            // With no elements array, the function returns before SpeedColorCoroutine is reached.
            val elements = json.optJSONArray("elements") ?: return

            // First way whose maxspeed tag yields a number
            var speedLimit: Int? = null
            for (i in 0 until elements.length()) {
                val way = elements.getJSONObject(i).optJSONObject("tags")
                    ?.optString("maxspeed")?.trim()
                if (way.isNullOrEmpty()) continue
                // Country-code values map to fixed numbers; anything else keeps only its digits,
                // so "50 mph" gives 50 and a value with no digits gives null and the loop moves
                // on.
                speedLimit = when (way) {
                    "CO:motorway" -> 120
                    "CO:trunk" -> 100
                    "CO:living_street" -> 30
                    "CO:urban" -> 60
                    "CO:rural" -> 80
                    else -> way.filter { it.isDigit() }.toIntOrNull()
                }
                if (speedLimit != null) break
            }

            // Switches to the main dispatcher for the UI step; a null limit is still passed
            // through the reference.
            withContext(kotlinx.coroutines.Dispatchers.Main) {
                SpeedColorCoroutine(kotlin.jvm.internal.Ref.ObjectRef<Int?>().also { it.element = speedLimit }, activity).run()
            }
        } catch (_: Exception) { }
    }
}

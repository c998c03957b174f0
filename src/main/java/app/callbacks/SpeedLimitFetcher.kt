/*
 * Looks up the posted speed limit near a location with an Overpass query and passes it to the
 * activity's applySpeedLimit on the main thread. The HTTP read blocks on whatever dispatcher the
 * caller uses. The first returned road whose maxspeed tag yields a number wins, and null is passed
 * when none does. Any exception, such as a network, timeout or JSON error, is swallowed, and
 * applySpeedLimit is then not called.
 */
package app.callbacks

import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.MapTripActivity

suspend fun MapTripActivity.fetchSpeedLimit(location: LatLng) {
    try {
        // Buscar vías con tag maxspeed en radio de 80m
        val query = """[out:json][timeout:6];way[maxspeed](around:80,${location.latitude},${location.longitude});out tags 1;"""

        // The query holds brackets, colons, semicolons and commas, so it must be URL-encoded
        // before it can travel as the data parameter.
        val encoded = java.net.URLEncoder.encode(query, "UTF-8")
        val url = java.net.URL("${com.evbevel.auty.Endpoints.overpass}?data=$encoded")

        val conn = url.openConnection() as java.net.HttpURLConnection
        // Both timeouts are in milliseconds, so a slow server fails after 6 seconds and lands in
        // the silent catch.
        conn.connectTimeout = 6000
        conn.readTimeout = 6000

        val response = conn.inputStream.bufferedReader().readText()
        // A response without an elements array returns early, so the current limit stays as it is
        // rather than being set to null.
        val elements = org.json.JSONObject(response).optJSONArray("elements") ?: return

        val newLimit = kotlin.run {
            for (i in 0 until elements.length()) {
                val tags = elements.getJSONObject(i).optJSONObject("tags") ?: continue
                // optString gives an empty string when the tag is missing, and the next line skips
                // such elements.
                val maxspeed = tags.optString("maxspeed").trim()
                // A value with no digits, such as "none", gives a null number, and the loop moves
                // on to the next element.
                if (maxspeed.isEmpty()) continue

                // Parsear: "80", "80 km/h", "CO:rural"
                return@run when (maxspeed) {
                    "CO:rural" -> 80
                    "CO:urban" -> 60
                    "CO:motorway" -> 120
                    "CO:trunk" -> 100
                    "CO:living_street" -> 30
                    else -> {
                        // Extraer número directamente: "50 km/h" -> 50, "80" -> 80
                        maxspeed.filter { it.isDigit() }.toIntOrNull()
                    }
                } ?: continue
            }
            // This is reached only when no element produced a number, and the activity then gets
            // null.
            null
        }

        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            applySpeedLimit(newLimit)
        }

    } catch (e: Exception) {
        // Falla silenciosa, no rompe el resto
    }
}

/*
 * Asks an Overpass endpoint for traffic signals and speed cameras within 600 metres of a location,
 * and passes the returned elements array to the activity on the main dispatcher. Any network,
 * parse or display failure is swallowed, and the activity is left unchanged.
 */
package app.callbacks

import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.MapTripReservaActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection

internal suspend fun fetchTrafficOverpass(location: LatLng, activity: MapTripReservaActivity) {
    try {
        val lat  = location.latitude
        val lng  = location.longitude
        val rad  = 600
        
        // In Overpass QL, around:radius,lat,lng filters nodes by distance in metres, and the
        // 8-second server timeout matches the client timeouts below.
        val query = """
            [out:json][timeout:8];
            (
              node(around:$rad,$lat,$lng)[highway=traffic_signals];
              node(around:$rad,$lat,$lng)[highway=speed_camera];
            );
            out;
        """.trimIndent()

        val encoded = java.net.URLEncoder.encode(query, "UTF-8")
        val url = "${com.evbevel.auty.Endpoints.overpass}?data=$encoded"

        val conn = java.net.URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 8000
        conn.readTimeout = 8000

        val response = conn.inputStream.bufferedReader().readText()
        conn.disconnect()
        val elementos = org.json.JSONObject(response).getJSONArray("elements")

        withContext(Dispatchers.Main) {
            activity.showTrafficElements(elementos)
        }

    } catch (e: Exception) {
        // Los errores de red o de lectura se ignoran
    }
}

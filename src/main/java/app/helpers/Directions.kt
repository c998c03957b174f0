package app.helpers

import app.callbacks.ActionHandler
import app.callbacks.DialogFailureListener2
import app.callbacks.SuccessDispatcher2
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase

/**
 * The app's directions client. The "DirectionsProxy" callable answers with the route through the
 * origin, the waypoints and the destination; ActionHandler kind 14 turns it into a RouteResult for
 * the callback, and DialogFailureListener2 kind 11 reports a failure to it.
 */
object Directions {
    /**
     * Without stops no waypoints field is sent, and the route runs straight from origin to
     * destination.
     */
    @JvmStatic
    fun requestRoute(origin: LatLng, destination: LatLng, callback: DirectionsCallback) =
        requestRoute(origin, destination, ArrayList(), callback)

    /** Hands the route to onRoute and its points to onPoints, or an empty list when the route can't be had. */
    @JvmStatic
    fun requestRoutePoints(origin: LatLng, destination: LatLng, waypoints: List<LatLng>, onRoute: (RouteResult) -> Unit, onPoints: (List<LatLng>) -> Unit) =
        requestRoute(origin, destination, ArrayList(waypoints), object : DirectionsCallback {
            // onRoute runs before the points are decoded. An empty overview polyline gives
            // onPoints an empty list.
            override fun onSuccess(result: RouteResult) { onRoute(result); onPoints(decodePolyline(result.overviewPolyline)) }
            // A failure never reaches onRoute; onPoints gets an empty list.
            override fun onFailure(e: Exception) = onPoints(emptyList())
        })

    fun requestRoute(origin: LatLng, destination: LatLng, waypoints: ArrayList<LatLng>, callback: DirectionsCallback) {
        val data = hashMapOf<String, Any>(
            "origin" to "${origin.latitude},${origin.longitude}",
            "destination" to "${destination.latitude},${destination.longitude}"
        )
        // With no stops the field is left out entirely, not sent as an empty list.
        if (waypoints.isNotEmpty()) data["waypoints"] = waypoints.map { "${it.latitude},${it.longitude}" }
        Firebase.functions.getHttpsCallable("DirectionsProxy").call(data)
            .addOnSuccessListener(SuccessDispatcher2(ActionHandler(callback, 14), 14))
            .addOnFailureListener(DialogFailureListener2(11, waypoints, callback))
    }

    /** Decodes an encoded polyline (the 1e5 precision polyline format) into its points. */
    @JvmStatic
    fun decodePolyline(encoded: String): List<LatLng> {
        val points = ArrayList<LatLng>()
        var index = 0
        var lat = 0
        var lng = 0
        // Reads one signed value from 5-bit chunks, low chunk first, while 0x20 is set. The low
        // bit is the sign: "A" is 65-63=2, so +1; "@" is 1, so -1.
        val next = {
            var shift = 0
            var value = 0
            var b: Int
            do {
                // A string cut inside a value throws StringIndexOutOfBoundsException.
                b = encoded[index++].code - 63
                value = value or ((b and 0x1f) shl shift)
                shift += 5
            } while (b >= 0x20)
            if (value and 1 != 0) (value shr 1).inv() else value shr 1
        }
        // Each point is a latitude delta followed by a longitude delta. An empty string gives an
        // empty list.
        while (index < encoded.length) {
            lat += next()
            lng += next()
            // The running sums are integer 1e-5 degrees: 3843312 becomes 38.43312.
            points.add(LatLng(lat / 1e5, lng / 1e5))
        }
        return points
    }
}

/*
 * Starts and stops high-accuracy location updates for a MapaActivity, wrapping a MapaResultHandler
 * in a LocationUpdateCallback; the callback field records whether updates are active.
 */
package app.helpers

import android.content.Context
import android.os.Looper
import app.callbacks.MapaResultHandler
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.evbevel.auty.activities.MapaActivity

class LocationTracker(
    private val activity: MapaActivity
) {
    private val locationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(activity as Context)

    private var callback: LocationUpdateCallback? = null

    /** Each fix moves the user marker and the nearby-drivers query (MapaResultHandler kind 7). */
    @Throws(SecurityException::class)
    fun startLocationUpdates() {
        // A second start while active is ignored, so the client never holds two callbacks.
        if (callback != null) return
        // Asks for a fix about every 5000 ms, delivered on the main looper.
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000L).build()
        callback = LocationUpdateCallback(MapaResultHandler(activity, 7)).also {
            locationClient.requestLocationUpdates(request, it, Looper.getMainLooper())
        }
    }

    fun stopLocationUpdates() {
        // No-op when not started; clearing callback lets start register again.
        callback?.let {
            locationClient.removeLocationUpdates(it)
            callback = null
        }
    }
}

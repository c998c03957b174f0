package app.helpers

import android.content.Context
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.evbevel.auty.activities.MapaActivity

class LocationTracker(
    private val activity: MapaActivity
) {
    private val locationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(activity as Context)

    private var callback: LocationUpdateCallback? = null

    /**
     * This is safe to call repeatedly, because the callback is cleared after removal and later
     * calls do nothing. Clearing it also lets a new callback be registered later.
     */
    fun stopLocationUpdates() {
        callback?.let {
            locationClient.removeLocationUpdates(it)
            callback = null
        }
    }
}

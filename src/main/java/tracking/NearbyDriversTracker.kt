package tracking

import androidx.lifecycle.MutableLiveData
import com.firebase.geofire.GeoQuery
import com.google.android.gms.maps.model.LatLng

/**
 * The drivers around the client on the home map: the running GeoFire query, each driver's last
 * position by key, and the same map posted to observers after every change.
 */
class NearbyDriversTracker {
    var geoQuery: GeoQuery? = null
    /**
     * A moved driver's key overwrites its old position instead of adding a second entry.
     */
    val drivers: MutableMap<String, LatLng> = HashMap()
    val driversData = MutableLiveData<Map<String, LatLng>>()
}

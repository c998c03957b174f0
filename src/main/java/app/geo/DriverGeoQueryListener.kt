package app.geo

import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQueryEventListener
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.DatabaseError
import tracking.NearbyDriversTracker

/** Keeps the tracker's drivers in step with the GeoFire query: entered and moved keys are put, exited ones removed. */
class DriverGeoQueryListener(private val tracker: NearbyDriversTracker, private val kind: Int) : GeoQueryEventListener {
    override fun onKeyEntered(key: String, location: GeoLocation) = put(key, location)

    override fun onKeyMoved(key: String, location: GeoLocation) = put(key, location)

    override fun onKeyExited(key: String) {
        tracker.drivers.remove(key)
        tracker.driversData.value = tracker.drivers
    }

    override fun onGeoQueryReady() {}

    override fun onGeoQueryError(error: DatabaseError) {}

    private fun put(key: String, location: GeoLocation) {
        tracker.drivers[key] = LatLng(location.latitude, location.longitude)
        tracker.driversData.value = tracker.drivers
    }
}

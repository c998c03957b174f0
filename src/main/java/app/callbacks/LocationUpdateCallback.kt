/*
 * Reacts to each location fix for MapaActivity. While active is set, a fix places the marker,
 * zooms to level 15 over 1200 ms and queries nearby drivers. Later fixes either create a missing
 * marker or animate it on the main thread toward the new position and bearing.
 */
package app.callbacks

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.MapaActivity

class LocationUpdateCallback(private val activity: MapaActivity) : LocationCallback() {
    override fun onLocationResult(result: LocationResult) {
        val loc = result.lastLocation ?: return
        val userPos = LatLng(loc.latitude, loc.longitude)
        // The position is stored before the map check, so it is kept even before the map is ready.
        activity.lastLocation = userPos; if (activity.googleMap == null) return
        if (activity.active) {
            // First fix: place the marker and center the camera on the user
            activity.active = false; activity.updateUserMarker(userPos, loc.bearing)
            activity.googleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(userPos, 15f), 1200, null)
            activity.queryNearbyDrivers(userPos)
        } else {
            val newLoc = loc.bearing
            if (activity.userMarker == null) activity.updateUserMarker(userPos, newLoc)
            else {
                // Animate the existing marker from its current position to the new one
                val startPos = activity.userMarker!!.position
                val handler = Handler(Looper.getMainLooper())
                val t0 = SystemClock.uptimeMillis()
                handler.post(MarkerAnimator(activity, t0, activity.userMarker!!, userPos, startPos, newLoc, handler))
            }
        }
    }
}

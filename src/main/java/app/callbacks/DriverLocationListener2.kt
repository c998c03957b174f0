/*
 * Reacts to each change of a Firebase position node by updating map markers, the trip trail, the
 * route and the camera on a MapTripMudanzaActivity. All state lives on that activity: the last
 * handled position, the markers, the cached trail points, the pending pulse runnable and a
 * one-shot follow flag. Animation is handed to runnables posted on the main looper.
 */
package app.callbacks

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.maps.BitmapMarkerFactory
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.evbevel.auty.activities.MapTripMudanzaActivity
import kotlin.jvm.internal.Ref
import kotlin.math.pow

class DriverLocationListener2(private val activity: MapTripMudanzaActivity) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val activity = activity
        if (!snapshot.exists() || !snapshot.hasChild("l")) return
        // Latitude and longitude are read from children 0 and 1 of l. A missing or non-numeric
        // value drops the whole update.
        val lat = snapshot.child("l").child("0").value.toString().toDoubleOrNull() ?: return
        val lng = snapshot.child("l").child("1").value.toString().toDoubleOrNull() ?: return
        val location = LatLng(lat, lng)
        // Skip updates that moved less than 5 m from the last handled position
        if (activity.dropoffLatLng?.let { MapTripMudanzaActivity.distanceMeters(it, location) < 5.0 } == true) return
        // The first update has no stored position, so it always passes the 5 m check. Later
        // updates compare against this stored value.
        activity.dropoffLatLng = location
        activity.pickupLatLng = location
        val googleMap = activity.googleMap
        if (googleMap != null) {
            // Marker size follows the zoom level, clamped to 40..130
            val carBitmap = activity.createDrawableBitmap((70f * 2f.pow((googleMap.cameraPosition?.zoom ?: 16f) - 16)).toInt().coerceIn(40, 130))
            if (activity.originMarker == null) {
                activity.originMarker = googleMap.addMarker(MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromBitmap(carBitmap)).anchor(0.5f, 0.5f).flat(true).zIndex(20f))
            } else {
                // The car points toward the driver location while in transit and toward the user
                // location otherwise. If that location is unknown, the rotation is left unchanged.
                val refreshedBearing = if (activity.routeStatus == "in_transit") activity.driverLocation else activity.userLocation
                refreshedBearing?.let { activity.originMarker?.rotation = MapTripMudanzaActivity.bearingBetween(location, it) }
                val marker = activity.originMarker!!
                val position = marker.position
                val uptimeMillis = SystemClock.uptimeMillis()
                val handler = Handler(Looper.getMainLooper())
                handler.post(MarkerAnimationTask(uptimeMillis, marker, location, position, handler, 2))
            }
        }
        if (activity.destinationMarker == null) activity.destinationMarker = activity.googleMap?.addMarker(MarkerOptions().position(location).icon(MapTripMudanzaActivity.createPulseIcon(25)).anchor(0.5f, 0.5f).flat(true).zIndex(2f))
        else activity.destinationMarker!!.position = location
        // Pending posts of the previous runnable are removed before the new one, starting at size
        // 25, is posted.
        activity.cameraHelper?.let { activity.delayHandler.removeCallbacks(it) }
        val pulseRunnable = TripMarkerRunnable(activity, location, Ref.IntRef().apply { element = 25 }, Ref.BooleanRef(), 2)
        activity.cameraHelper = pulseRunnable
        activity.delayHandler.post(pulseRunnable)
        if (activity.routeStatus == "in_transit") {
            activity.cachedPolylines.add(location)
            // A line needs two points, so the trail is created on the second in-transit update.
            // After that, its points are replaced with a copy of all cached points.
            if (activity.cachedPolylines.size >= 2) {
                if (activity.pendingPolyline == null) activity.pendingPolyline = activity.googleMap?.let { BitmapMarkerFactory.addToMap(BitmapMarkerFactory.withRoundCap(PolylineOptions().addAll(activity.cachedPolylines).color(Color.parseColor("#8022C55E")).width(6f).jointType(JointType.ROUND)), 8f, it) }
                else activity.pendingPolyline!!.points = activity.cachedPolylines.toList()
            }
        }
        when (activity.routeStatus) {
            "in_transit" -> activity.driverLocation?.let { MapTripMudanzaActivity.refreshRoute(activity, location, it) }
            "accepted", "on_way" -> activity.userLocation?.let { MapTripMudanzaActivity.refreshRoute(activity, location, it) }
        }
        if (activity.followCamera) {
            // Clearing the flag first means the framing runs once per time the flag is set, not on
            // every update.
            activity.followCamera = false
            val target = if (activity.routeStatus == "in_transit") activity.driverLocation else activity.userLocation
            if (target != null) {
                // Frames both positions with 180 px padding over 1200 ms. Any exception from this
                // falls back to centring on the new position at zoom 16.
                try { activity.googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder().include(location).include(target).build(), 180), 1200, CameraTiltCallback2(activity)) }
                catch (e: Exception) { activity.googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 16f)) }
            } else activity.googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 16f))
        }
    }

    /**
     * Cancelled reads are ignored, leaving the markers where they were.
     */
    override fun onCancelled(error: DatabaseError) = Unit
}

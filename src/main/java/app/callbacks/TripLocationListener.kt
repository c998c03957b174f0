/*
 * Follows the driver's live position from a Realtime Database node and redraws the trip map in
 * MapTripReservaActivity on each change. Each update is parsed and filtered for small moves. It
 * then drives the car marker, a dot marker, a marker runnable, the travelled path while the trip
 * is started, the route to the next stop and a one-time camera fit. All of this map state lives on
 * the activity, so the listener only reads and replaces it.
 */
package app.callbacks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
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
import com.evbevel.auty.R
import com.evbevel.auty.activities.MapTripReservaActivity
import kotlin.jvm.internal.Ref

class TripLocationListener(
    val activity: MapTripReservaActivity,
    val status: String,
) : ValueEventListener {

    /**
     * Cancellation is ignored; the markers stay where the last update put them.
     */
    override fun onCancelled(error: DatabaseError) {}

    override fun onDataChange(snapshot: DataSnapshot) {
        if (!snapshot.exists() || !snapshot.hasChild("l")) return

        val lat = "${snapshot.child("l").child("0").value}".toDoubleOrNull() ?: return
        val lng = "${snapshot.child("l").child("1").value}".toDoubleOrNull() ?: return
        val newPos = LatLng(lat, lng)

        // Ignore updates that barely moved from the last known position
        val anterior = activity.pickupLatLng
        if (anterior != null && MapTripReservaActivity.haversineDistance(anterior, newPos) < 5.0) return

        // Both fields take the new position, and pickupLatLng becomes the reference for the next
        // distance check; the first update always passes that check.
        activity.pickupLatLng = newPos
        activity.driverLatLng = newPos

        activity.googleMap?.let { mapa ->
            // The car icon grows and shrinks with the zoom level
            val zoomActual = mapa.cameraPosition?.zoom ?: 16f
            // The size is 70 px at zoom 16 and doubles per zoom level, clamped to 40..130. For
            // example, zoom 15 gives 35, raised to 40; zoom 16.5 gives about 98; zoom 17 gives
            // 140, cut to 130.
            val sizePx = (70f * Math.pow(2.0, (zoomActual - 16).toDouble()).toFloat()).toInt().coerceIn(40, 130)
            val scaled = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.resources, R.drawable.carro), sizePx, sizePx, false)

            if (activity.pickupMarker == null) {
                activity.pickupMarker = mapa.addMarker(
                    MarkerOptions().position(newPos).icon(BitmapDescriptorFactory.fromBitmap(scaled)).anchor(0.5f, 0.5f).flat(true).zIndex(20f)
                )
            } else {
                // The car points toward the destination once the trip has started, otherwise
                // toward the origin.
                val target = if (activity.lastStatus == "started") activity.destinationLatLng else activity.originLatLng
                if (target != null) {
                    activity.pickupMarker?.rotation = MapTripReservaActivity.computeBearing(newPos, target)
                }
                val marker = activity.pickupMarker!!
                // The marker's current position is captured before posting, so the animation runs
                // from where the marker is now to newPos.
                val position = marker.position
                val uptimeMillis = SystemClock.uptimeMillis()
                val handler = Handler(Looper.getMainLooper())
                handler.post(MarkerAnimationTask(uptimeMillis, marker, newPos, position, handler, 3))
            }
        }

        if (activity.destinationMarker == null) {
            activity.destinationMarker = activity.googleMap?.addMarker(
                MarkerOptions().position(newPos).icon(MapTripReservaActivity.createDotIcon(25)).anchor(0.5f, 0.5f).flat(true).zIndex(2f)
            )
        } else {
            activity.destinationMarker?.position = newPos
        }

        // Any pending post of the previous coordinator is removed before a new one built for
        // newPos is posted.
        activity.coordinator?.let { activity.mainHandler.removeCallbacks(it) }
        val frame = Ref.IntRef().apply { element = 25 }
        val color = Ref.BooleanRef()
        activity.coordinator = TripMarkerRunnable(activity, newPos, frame, color, 3)
        activity.coordinator?.let { activity.mainHandler.post(it) }

        if (activity.lastStatus == "started") {
            val puntos = activity.cardViews
            puntos.add(newPos)
            // The path is drawn only once two points exist; the polyline is created on the first
            // such update and is later given a fresh copy of the full point list.
            if (puntos.size >= 2) {
                if (activity.lastPolyline == null) {
                    activity.googleMap?.let { mapa ->
                        val opt = PolylineOptions().addAll(puntos).color(Color.parseColor("#8022C55E")).width(6f).jointType(JointType.ROUND)
                        activity.lastPolyline = BitmapMarkerFactory.addToMap(BitmapMarkerFactory.withRoundCap(opt), 8f, mapa)
                    }
                } else {
                    activity.lastPolyline?.setPoints(puntos.toList())
                }
            }
        }

        // This uses the listener's fixed status, not the activity's lastStatus: accepted routes to
        // the origin, started routes to the destination, and other statuses refresh no route.
        when (status) {
            "accepted" -> activity.originLatLng?.let { MapTripReservaActivity.refreshRoute(activity, newPos, it) }
            "started" -> activity.destinationLatLng?.let { MapTripReservaActivity.refreshRoute(activity, newPos, it) }
        }

        if (activity.autoCenter) {
            // The flag is cleared before animating, so only the first update that finds it set
            // moves the camera this way.
            activity.autoCenter = false
            val destino = if (status == "started") activity.destinationLatLng else activity.originLatLng
            if (destino != null) {
                try {
                    // The fit covers the driver, the next stop and every pending marker, with 180
                    // px padding.
                    val boundsBuilder = LatLngBounds.builder().include(newPos).include(destino)
                    activity.pendingMarkers.forEach { boundsBuilder.include(it.position) }
                    activity.googleMap?.animateCamera(
                        CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 180),
                        1200,
                        CameraTiltCallback(activity)
                    )
                } catch (_: Exception) {
                    // If building or applying the bounds throws, the camera just centres on the
                    // driver at zoom 14.
                    activity.googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(newPos, 14f))
                }
            } else {
                activity.googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(newPos, 16f))
            }
        }
    }
}

/*
 * Receives each driver-location update from the Firebase Realtime Database during a tow trip and
 * mirrors it on the map. It parses the coordinates and drops moves under 5 m. It then updates the
 * driver and circle markers, restarts the marker frame task, extends the travelled trace while the
 * trip is "started", and requests a route toward the current target. On the first fix it also
 * points the camera. State lives on MapTripGruaActivity: lastRouteOrigin gates updates,
 * pendingMarkers and traceLine hold the trace, and markerRunnable with cleanupHandler keeps a
 * single frame task running.
 */
package app.callbacks

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.evbevel.auty.activities.MapTripGruaActivity
import kotlin.jvm.internal.Ref
import kotlin.math.pow
import app.maps.BitmapMarkerFactory

class TripValueListener(private val activity: MapTripGruaActivity) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val b = activity
        if (!snapshot.exists()) return
        if (!snapshot.hasChild("l")) return
    
// "l"/"0" = latitud, "l"/"1" = longitud
        val latStr = "${snapshot.child("l").child("0").value}"
        // Values are turned into text first, so a missing child becomes "null", fails to parse and
        // ends the update silently.
        val lat = latStr.toDoubleOrNull() ?: return
        val lngStr = "${snapshot.child("l").child("1").value}"
        val lng = lngStr.toDoubleOrNull() ?: return
        val newLatLng = LatLng(lat, lng)
    
// ── Solo actualizar si se movió al menos 5 metros ──
        val lastOrigin = b.lastRouteOrigin
        // The baseline moves only when an update is accepted, so slow drift still triggers an
        // update once it adds up to 5 m from the last accepted point.
        if (lastOrigin != null && MapTripGruaActivity.distanceMeters(lastOrigin, newLatLng) < 5.0) return
    
        b.lastRouteOrigin = newLatLng
        b.currentDriverLatLng = newLatLng
        val map = b.googleMap
        if (map != null) {
            // Tamaño del icono del conductor proporcional al zoom.
// Zoom 16 → 70px. Se escala de forma exponencial, limitado entre 40 y 130 px.
            val currentZoom = map.cameraPosition?.zoom ?: 16f
            // The icon size doubles per zoom level from 70 px at zoom 16. Zoom 15 gives 35, raised
            // to 40; zoom 18 gives 280, cut to 130. Without a camera position, zoom 16 is assumed.
            val zoomFactor = 2.0.pow((currentZoom - 16).toDouble()).toFloat()
            val iconSize = (70f * zoomFactor).toInt().coerceIn(40, 130)
    
            // getIdentifier returns 0 when no drawable has that name, and a fixed resource id is
            // used instead.
            val iconId = b.resources.getIdentifier("ic_grue", "drawable", b.packageName)
                .let { if (it != 0) it else 2131230975 }
            val driverIcon = b.loadMarkerBitmap(iconId, iconSize)
    
            val marker = b.pickupMarker
            // The first accepted update creates the driver marker; later updates rotate and
            // animate it.
            if (marker == null) {
                b.pickupMarker = b.googleMap?.addMarker(
                    MarkerOptions()
                        .position(newLatLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(driverIcon))
                        .anchor(0.5f, 0.5f)
                        .flat(true)
                        .zIndex(20f)
                )
            } else {
                // The heading points at the destination once the trip is "started" and at the
                // origin otherwise; with no target, the rotation is left unchanged.
                val targetLocation = if (b.bookingStatus.equals("started")) {
                    b.destLatLng
                } else b.originLatLng
    
                if (targetLocation != null) {
                    marker.rotation = MapTripGruaActivity.bearingBetween(newLatLng, targetLocation)
                }
                // Animación interpolada de la posición del marcador
                val startPosition = marker.position
                val start = SystemClock.uptimeMillis()
                val handler = Handler(Looper.getMainLooper())
                // MarkerAnimationTask receives the start time and start position so it can move
                // the marker from where it was toward the new point on the main thread.
                handler.post(MarkerAnimationTask(start, marker, newLatLng, startPosition, handler, 1))
            }
        }
        val originMarker = b.dropoffMarker
        // A second marker with a circle icon follows the same position and is drawn under the
        // driver icon because of its lower zIndex.
        if (originMarker == null) {
            b.dropoffMarker = b.googleMap?.addMarker(
                MarkerOptions()
                    .position(newLatLng)
                    .icon(MapTripGruaActivity.circleIcon(25))
                    .anchor(0.5f, 0.5f)
                    .flat(true)
                    .zIndex(2f)
            )
        } else {
            originMarker.position = newLatLng
        }
    
        // The previous frame task is cancelled before a new one starts with a counter of 25, so
        // only one task runs, using the latest position.
        b.markerRunnable?.let { b.cleanupHandler.removeCallbacks(it) }
        val frames = Ref.IntRef()
        frames.element = 25
        val pulseState = Ref.BooleanRef()
        val frameAction = TripMarkerRunnable(b, newLatLng, frames, pulseState, 1)
        b.markerRunnable = frameAction
        b.cleanupHandler.post(frameAction)
    
        // ── Viaje en curso: acumular puntos del recorrido ──
        if (b.bookingStatus.equals("started")) {
            b.pendingMarkers.add(newLatLng)
    
            // A polyline needs two points, so it is created once two exist; after that its points
            // are replaced with a copy of the full accumulated list.
            if (b.pendingMarkers.size >= 2) {
                if (b.traceLine == null) {
                    b.traceLine = b.googleMap?.let { googleMap ->
                        BitmapMarkerFactory.addToMap(
                            BitmapMarkerFactory.withRoundCap(
                                PolylineOptions()
                                    .addAll(b.pendingMarkers)
                                    .color(Color.parseColor("#8022C55E"))
                                    .width(6f)
                                    .jointType(JointType.ROUND)
                            ),
                            8f,
                            googleMap
                        )
                    }
                } else {
                    b.traceLine?.points = b.pendingMarkers.toList()
                }
            }
        }
    
        // ── Ruta según el estado del viaje ──
        when (b.bookingStatus) {
            "started" -> {
// Ruta hacia el DESTINO (cliente fue recogido, conductor va al final)
                b.destLatLng?.let { end -> b.requestRoute(newLatLng, end) }
            }
            "accepted", "accept" -> {
// Ruta hacia el CLIENTE (conductor viene a recogerlo)
                b.originLatLng?.let { start -> b.requestRoute(newLatLng, start) }
            }
        }
    
        // Auto-seguimiento solo en la primera ubicación
        if (b.isFirstLocation) {
            // Cleared before animating, so the camera move is tried only once, even if it fails.
            b.isFirstLocation = false
            val dest = if (b.bookingStatus.equals("started")) {
                b.destLatLng
            } else b.originLatLng
            // The camera moves to zoom 17 with a 55° tilt, facing the target, over 1400 ms. If
            // building or animating throws, it falls back to a plain zoom-16 move.
            try {
                val bearing = dest?.let { MapTripGruaActivity.bearingBetween(newLatLng, it) } ?: 0f
                val cam = CameraPosition.Builder()
                    .target(newLatLng)
                    .zoom(17f)
                    .tilt(55f)
                    .bearing(bearing)
                    .build()
                b.googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cam), 1400, null)
            } catch (e: Exception) {
                b.googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(newLatLng, 16f))
            }
        }
    }

    override fun onCancelled(error: DatabaseError) { }
}

/*
 * Reacts to each driver location update from a Firebase Realtime Database node and redraws the
 * trip map around it. A ping is dropped if its "l" child lacks two numeric coordinates or if it
 * lies under 5 m from the last accepted point. Otherwise the point is stored on MapTripActivity
 * and drives, in order: the car marker, the trail polyline, the origin marker, the restart of the
 * activity's route callback, throttled background fetches of traffic signals and speed limit, a
 * route request chosen by status, and a one-time camera move. All mutable state lives on the
 * activity, so the listener itself holds only the activity and the status fixed at construction.
 */
package app.callbacks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.lifecycleScope
import app.helpers.AppHelper
import app.maps.BitmapMarkerFactory
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.evbevel.auty.R
import com.evbevel.auty.activities.MapTripActivity
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * status is fixed for the life of this listener and only picks the route request and camera
 * target, while the marker rotation and the trail read activity.chatKey instead.
 */
class DriverLocationListener(
    private val activity: MapTripActivity,
    private val status: String?
) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        // A missing node or a missing "l" child ends the call before any state on the activity is
        // touched.
        if (!snapshot.exists() || !snapshot.hasChild("l")) return
        val lat = "${snapshot.child("l").child("0").value}".toDoubleOrNull() ?: return
        val lng = "${snapshot.child("l").child("1").value}".toDoubleOrNull() ?: return
        val driver = LatLng(lat, lng)

        // ── Skip pings that barely moved ──
        val prev = activity.lastRoutePoint
        // The distance is measured from the last accepted point, not the previous ping, so pings
        // drifting 2 m each are dropped at 2 m and 4 m and accepted at 6 m.
        if (prev != null && activity.distanceMeters(prev, driver) < 5) return
        activity.lastRoutePoint = driver
        activity.driverPoint = driver

        // ── 1. Marker: scales with zoom + bearing + animation ──
        activity.googleMap?.let { map ->
            val currentZoom = map.cameraPosition?.zoom ?: 16f
            // The scale doubles per zoom level around 16: zoom 16 gives 70 px, zoom 15 gives 35,
            // raised to 40, and zoom 17 gives 140, cut to 130.
            val zoomFactor = (2f.pow(currentZoom - 16f))
            val markerSize = (70 * zoomFactor).toInt().coerceIn(40, 130)
            // The icon is decoded and rescaled on every accepted ping, so a zoom change shows up
            // only at the next ping.
            val bmp = BitmapFactory.decodeResource(activity.resources, R.drawable.ic_circle_carro)
            val scaled = Bitmap.createScaledBitmap(bmp, markerSize, markerSize, false)

            // The first ping only places the marker; rotation and movement start with the second
            // accepted ping.
            if (activity.driverMarker == null) {
                activity.driverMarker = map.addMarker(
                    MarkerOptions().position(driver)
                        .icon(BitmapDescriptorFactory.fromBitmap(scaled))
                        .anchor(0.5f, 0.5f).flat(true).zIndex(20f)
                )
            } else {
                // Compute bearing toward destination
                val target = if (activity.chatKey == "started") activity.dropoffPoint else activity.pickupPoint
                // With no target point, the marker keeps its previous rotation.
                target?.let {
                    val bearing = MapTripActivity.computeBearing(driver, it)
                    activity.driverMarker?.rotation = bearing
                }
                val marker = activity.driverMarker!!
                // The start position is read from the marker now, so a ping arriving mid-movement
                // starts from wherever the marker currently sits.
                val startPosition = marker.position
                val startTime = SystemClock.uptimeMillis()
                val handler = Handler(Looper.getMainLooper())
                handler.post(MarkerAnimationTask(startTime, marker, driver, startPosition, handler, 0))
            }
        }

        // ── Trail polyline ──
        val started = activity.chatKey == "started"
        val points = activity.suggestedStops
        // Points are appended only once chatKey is "started", and the list belongs to the
        // activity, so it keeps growing across pings.
        if (started) {
            points.add(driver)
            // A line needs two points, so nothing is drawn until the second started ping.
            if (points.size >= 2) {
                if (activity.trailLine == null) {
                    activity.trailLine = activity.googleMap?.let { map ->
                        BitmapMarkerFactory.addToMap(
                            BitmapMarkerFactory.withRoundCap(
                                PolylineOptions().addAll(points)
                                    .color(Color.parseColor("#8022C55E"))
                                    .width(6f)
                                    .jointType(JointType.ROUND)
                            ),
                            8f,
                            map
                        )
                    }
                } else {
                    // Assigns a fresh copy of the shared list, so later appends reach the line
                    // only through the next assignment here.
                    activity.trailLine!!.points = ArrayList(points)
                }
            }
        }

        // ── 2. Pulsing origin indicator ──
        if (activity.originMarker == null) {
            // The origin marker is created once on the first ping and afterwards only moved.
            activity.originMarker = activity.googleMap?.addMarker(
                MarkerOptions().position(driver)
                    .icon(MapTripActivity.createPulseIcon(1f))
                    .anchor(0.5f, 0.5f).flat(true).zIndex(2f)
            )
        } else {
            activity.originMarker!!.position = driver
        }

        // ── 3. Restart the running callback at the new position ──
        activity.routeCallback?.let {
            // Removes the pending post of the old runnable before a new one is posted, so the old
            // one is not run again from this handler queue.
            activity.delayHandler.removeCallbacks(it)
            val opacity = Ref.FloatRef().apply { element = 1f }
            // This only happens when a callback already exists; a null routeCallback skips the
            // restart entirely.
            activity.routeCallback = TripMarkerRunnable(activity, driver, opacity, Ref.BooleanRef(), 0)
            activity.delayHandler.post(activity.routeCallback!!)
        }

        // ── 4. Traffic light signals ──
        if (activity.driverMarkers.isEmpty() || points.size % 10 == 0) {
            // The previous fetch job is cancelled first, so at most one signal fetch started here
            // is active.
            activity.searchJob?.cancel()
            activity.searchJob = activity.lifecycleScope.launch(Dispatchers.IO) {
                TrafficSignalFetcher(lat, lng, activity).fetch()
            }
        }

        // ── 5. Speed limit sign (throttled: >=100m change) ──
        val lastLat = activity.lastLatLng
        // The throttle compares against lastLatLng, which is updated only here, so the fetch runs
        // on the first ping and then after each 100 m of movement.
        if (lastLat == null || activity.distanceMeters(lastLat, driver) >= 100) {
            activity.lastLatLng = driver
            activity.routeJob?.cancel()
            activity.routeJob = activity.lifecycleScope.launch(Dispatchers.IO) {
                activity.fetchSpeedLimit(driver)
            }
        }

        // ── Route: driver → destination ──
        when (status) {
            "accepted", "accept" -> {
                activity.pickupPoint?.let { activity.requestRoute(driver, it, null) }
            }
            "started" -> {
                // Skips stops up to and including selectedIndex: with stops [A, B, C] and index 0
                // the route keeps [B, C], and index -1 keeps all of them.
                val remainingStops = activity.intermediateStops?.drop(activity.selectedIndex + 1)?.let { ArrayList(it) }
                activity.dropoffPoint?.let { activity.requestRoute(driver, it, remainingStops) }
            }
        }

        // ── Auto-center with 3D tilt ──
        if (activity.autoCenter) {
            // Cleared before moving, so the camera move happens at most once until something sets
            // the flag again.
            activity.autoCenter = false
            val dest = if (status == "started") activity.dropoffPoint else activity.pickupPoint
            dest?.let { target ->
                val boundsBuilder = LatLngBounds.builder().include(driver).include(target)
                activity.intermediateStops?.forEach { stop -> boundsBuilder.include(stop) }
                // If building or starting the tilted animation throws, the catch falls back to a
                // plain zoom-16 move onto the driver.
                try {
                    val tiltOptions = CameraPosition.Builder()
                        .target(driver).zoom(17f).tilt(55f).bearing(0f).build()
                    activity.googleMap?.animateCamera(
                        CameraUpdateFactory.newCameraPosition(tiltOptions), 1400, null
                    )
                } catch (_: Exception) {
                    activity.googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(driver, 16f))
                }
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {
        val msg = "Listener ubicación cancelado: ${error.code}"
        Log.w("DRIVER_LOC", msg)
        // The error is logged with its code and then reported under a fixed tag.
        AppHelper.reportException("subscribeToDriverLocation", error.toException())
    }
}

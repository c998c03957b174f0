/*
 * Adds route state to the map base: an origin, a destination, ordered intermediate stops, their
 * markers and a three-layer route line. calculateRoute requests directions one leg at a time, in
 * the order origin, stops, destination, suspending on each leg. It sums the legs into a
 * RouteResult in kilometres and minutes, whose points drawRoute can then paint. Drawing methods
 * quietly do nothing while map is null, so a subclass must set map or googleMap first.
 */
package com.evbevel.auty.activities

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.listeners.MessageListener
import app.callbacks.RouteResult
import app.helpers.Directions
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.evbevel.auty.R
import app.helpers.RouteResult as DirectionsResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

abstract class BaseRouteSelectionActivity : BaseMapActivity() {
    /**
     * googleMap reads and writes this same field.
     */
    var map: GoogleMap? = null
    var googleMap: GoogleMap?
        get() = map
        set(value) { map = value }
    var routePolylineOuter: Polyline? = null
    var routePolylineMiddle: Polyline? = null
    var routePolylineInner: Polyline? = null
    var followCamera = true
    var nextStopNumber = 1
    var markerOrigen: Marker? = null
    var markerDestino: Marker? = null
    /**
     * mutableMapOf keeps insertion order, so stops are routed in the order they were added;
     * entries whose value is null are skipped.
     */
    val stopsById = mutableMapOf<String, LatLng?>()
    val stopMarkersById = mutableMapOf<String, Marker>()
    @JvmField var originLatLng: LatLng? = null
    @JvmField var destinationLatLng: LatLng? = null

    abstract fun setSelectionMode(enabled: Boolean)

    open fun onRouteCleared() = Unit

    /**
     * Geocoding runs on the IO dispatcher inside lifecycleScope, so it is cancelled with the
     * activity. Any exception or empty result gives null, and the marker then uses label, or "" if
     * label is null.
     */
    fun loadAddressFor(label: String?, latLng: LatLng) {
        lifecycleScope.launch {
            val address = withContext(Dispatchers.IO) {
                runCatching {
                    geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
                        ?.firstOrNull()
                        ?.getAddressLine(0)
                }.getOrNull()
            }
            showOriginMarker(address ?: label.orEmpty(), latLng)
        }
    }

    /**
     * With two stops, ordered holds 4 points and makes 3 requests. Legs of 1200 m and 800 m give
     * 2.0 km, and 300 s plus 420 s give 12.0 minutes. If a leg resumes with an exception, it is
     * thrown here and no result is returned.
     */
    suspend fun calculateRoute(origin: LatLng, destination: LatLng): RouteResult {
        // Origen, paradas intermedias y destino, en ese orden
        val ordered = listOf(origin) + stopsById.values.filterNotNull() + listOf(destination)
        val collectedPoints = mutableListOf<LatLng>()
        var totalDistanceMeters = 0.0
        var totalDurationSeconds = 0.0
        for (index in 0 until ordered.size - 1) {
            val from = ordered[index]
            val to = ordered[index + 1]
            // Espera la respuesta de la ruta de este tramo
            val result = suspendCancellableCoroutine<DirectionsResult> { continuation ->
                Directions.requestRoute(from, to, MessageListener(0, this, continuation))
            }
            // Each leg's step points are appended in order, so the list runs from origin to
            // destination.
            collectedPoints.addAll(result.steps.flatMap { it.polylinePoints })
            totalDistanceMeters += result.distanceMeters
            totalDurationSeconds += result.durationSec
        }
        return RouteResult(
            collectedPoints,
            totalDistanceMeters / 1000.0,
            totalDurationSeconds / 60.0
        )
    }

    /**
     * Old lines are removed first so that redrawing never stacks layers; an empty list just clears
     * the route.
     */
    fun drawRoute(points: List<LatLng>) {
        routePolylineOuter?.remove()
        routePolylineMiddle?.remove()
        routePolylineInner?.remove()
        routePolylineOuter = null
        routePolylineMiddle = null
        routePolylineInner = null
        if (points.isEmpty()) {
            return
        }
        // Without a map, all three polyline fields stay null.
        val googleMap = map ?: return
        // The same points are drawn three times at widths 24, 16 and 5 with zIndex 8, 9 and 10, so
        // the thinnest line sits on top of the wider ones.
        routePolylineOuter = googleMap.addPolyline(
            PolylineOptions()
                .addAll(points)
                .width(24f)
                .color(ContextCompat.getColor(this, R.color.route_blue_outer))
                .geodesic(true)
                .jointType(JointType.ROUND)
        )?.also { line ->
            line.zIndex = 8f
        }
        routePolylineMiddle = googleMap.addPolyline(
            PolylineOptions()
                .addAll(points)
                .width(16f)
                .color(ContextCompat.getColor(this, R.color.route_blue_middle))
                .geodesic(true)
                .jointType(JointType.ROUND)
        )?.also { line ->
            line.zIndex = 9f
        }
        routePolylineInner = googleMap.addPolyline(
            PolylineOptions()
                .addAll(points)
                .width(5f)
                .color(ContextCompat.getColor(this, R.color.route_blue_inner))
                .geodesic(true)
                .jointType(JointType.ROUND)
        )?.also { line ->
            line.zIndex = 10f
        }
    }

    /**
     * Anchor (0.5, 1) places the bottom centre of the icon on the coordinate.
     */
    fun showOriginMarker(titulo: String, latLng: LatLng) {
        markerOrigen?.remove()
        val googleMap = map ?: return
        markerOrigen = googleMap.addMarker(
            MarkerOptions()
                .position(latLng)
                .title(titulo)
                .icon(createOriginIcon())
                .anchor(0.5f, 1f)
        )
    }

    fun showDestinationMarker(titulo: String, latLng: LatLng) {
        markerDestino?.remove()
        val googleMap = map ?: return
        markerDestino = googleMap.addMarker(
            MarkerOptions()
                .position(latLng)
                .title(titulo)
                .icon(createDestinationIcon())
                .anchor(0.5f, 1f)
        )
    }

    /**
     * Open so subclasses can replace the default red origin and azure destination pins.
     */
    open fun createOriginIcon(): BitmapDescriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)

    open fun createDestinationIcon(): BitmapDescriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)
}

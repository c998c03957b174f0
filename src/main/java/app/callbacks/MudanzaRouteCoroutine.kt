/*
 * Computes and draws the moving route on the map, including stop markers, distance and duration
 * texts, and a tilted camera aimed along the trip's bearing. If calculating or drawing fails, the
 * map is redrawn with only two markers, a distance from activity.distanceKm and a duration
 * estimated from it. Both paths call map.clear() first, so overlays from an earlier run are
 * removed before new ones are added.
 */
package app.callbacks

import app.helpers.AppHelper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.evbevel.auty.activities.SolicitudMudanzaActivity

suspend fun runMudanzaRoute(activity: SolicitudMudanzaActivity, origin: LatLng, destination: LatLng, map: GoogleMap) {
    try {
        val info = activity.calculateRoute(origin, destination)
        // Only LatLng entries of the route points are kept, and any other element types are
        // dropped.
        val puntos = info.points.filterIsInstance<LatLng>()

        // Stop markers are numbered by their position among the non-null stops. With stops [A,
        // null, B] they read "Parada 1" and "Parada 2".
        map.clear()

        // ── Dibujar ruta ──────────────────────────────────────────
        activity.drawRoute(puntos)

        // ── Marcador origen ───────────────────────────────────────
        activity.showDestinationMarker("Origen", origin)

        // ── Marcadores de paradas ─────────────────────────────────
        activity.stopsById.values.filterNotNull().forEachIndexed { index, ll ->
            map.addMarker(
                MarkerOptions()
                    .position(ll)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                    .title("Parada ${index + 1}")
            )
        }

        // ── Marcador destino ──────────────────────────────────────
        activity.showOriginMarker("Destino", destination)

        // ── UI ────────────────────────────────────────────────────
        val b = activity.binding.content
        // One decimal place: 12.345 km shows as "12.3 km". The format uses the default locale, so
        // the decimal separator may be a comma.
        b.distanceText.text = "%.1f km".format(info.distanceKm)
        // Minutes are truncated, not rounded: 17.9 becomes 17.
        b.durationText.text = "${info.durationMin.toInt()} min"

        // ── Cámara ────────────────────────────────────────────────
        val heading = activity.bearingBetween(origin, destination)
        // Centers on the origin at zoom 14, tilted 35° and rotated to the computed heading,
        // animating over 1200 ms.
        map.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder().target(origin).zoom(14f).tilt(35f).bearing(heading).build()
            ), 1200, null
        )

    } catch (e: Exception) {
        // Errors from the route calculation or from any drawing step above all land here.
        AppHelper.logger.logError("MudanzaRuta", e)

        // ── Fallback ──────────────────────────────────────────────
        map.clear()
        map.addMarker(MarkerOptions().position(origin).icon(activity.createDestinationIcon()))
        // The origin uses the activity's custom icon and the destination uses a red default
        // marker.
        map.addMarker(MarkerOptions().position(destination).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)))

        val distKm = activity.distanceKm(origin, destination)
        val b = activity.binding.content
        b.distanceText.text = "%.1f km".format(distKm)
        // Assumes an average of 30 km/h. 10 km gives 20 min, while 0.2 km gives 0.4, which
        // truncates to 0 and is raised to 1 min.
        b.durationText.text = "${(distKm / 30.0 * 60).toInt().coerceAtLeast(1)} min"

        // The bounds cover both points so the camera can fit the whole trip.
        val bounds = LatLngBounds.Builder().include(origin).include(destination).build()
        // Fitting the bounds with 120px padding throws if the map has not been laid out yet. In
        // that case the camera falls back to zoom 12 on the origin.
        try { map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120)) }
        catch (ignored: Exception) { map.animateCamera(CameraUpdateFactory.newLatLngZoom(origin, 12f)) }
    }
}

/*
 * Pushes one route and traffic update onto one of four trip map screens. The screen is chosen by
 * kind (0, 1, 2 or any other value), and activity is cast to that screen's class, so a kind that
 * does not match the activity fails with ClassCastException. Each branch first writes the
 * distance, ETA and status texts. It then removes the polylines the activity kept from the
 * previous update and redraws a shadow, main and highlight line from routePoints, overlaying
 * route's steps in a traffic color when trafficRatio is high enough. Finally it shows or hides a
 * traffic banner, starts lookups on the activity's lifecycleScope and animates the camera toward
 * destination. The activity owns every polyline reference and job handle, and run reads and
 * replaces them so the next update can clear what this one drew; since it touches views and the
 * GoogleMap, run must execute on the main thread.
 */
package app.callbacks

import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.helpers.RouteResult
import app.helpers.DirectionsStep
import app.maps.BitmapMarkerFactory
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import com.evbevel.auty.activities.MapTripActivity
import com.evbevel.auty.activities.MapTripGruaActivity
import com.evbevel.auty.activities.MapTripMudanzaActivity
import com.evbevel.auty.activities.MapTripReservaActivity

// Actualiza ruta, tráfico y cámara en la pantalla de viaje indicada por kind
class TripRouteUpdater(
    val activity: AppCompatActivity,
    val distanceKm: Double,
    val eta: String?,
    val heavyTraffic: Boolean,
    val routePoints: ArrayList<LatLng>,
    val route: RouteResult,
    val trafficRatio: Float,
    val destination: LatLng,
    val kind: Int,
) : Runnable {

    /**
     * Secondary constructor that takes eta before distanceKm. It only reorders the arguments and
     * delegates to the primary constructor, so both build identical state. Overload resolution
     * picks it when the second argument is the String? ETA rather than the Double distance.
     */
    constructor(
        activity: AppCompatActivity,
        eta: String?,
        distanceKm: Double,
        heavyTraffic: Boolean,
        routePoints: ArrayList<LatLng>,
        route: RouteResult,
        trafficRatio: Float,
        destination: LatLng,
        kind: Int,
    ) : this(activity, distanceKm, eta, heavyTraffic, routePoints, route, trafficRatio, destination, kind)

    /**
     * Dispatches on kind. The else branch catches every value other than 0, 1 and 2, so any
     * unexpected kind is treated as a MapTripReservaActivity.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val mapTripActivity = activity as MapTripActivity
                // Passing a null eta to setText leaves etaText empty. The arrivalText line below
                // is written only when eta has content, so a null or empty ETA leaves the previous
                // arrival text on screen.
                mapTripActivity.binding.etaText.setText(eta)
                mapTripActivity.binding.distanceText.setText(
                    when {
                        // Distance wording has three ranges. At 1 km or more it shows one decimal,
                        // so 2.345 becomes 2.3, with the default locale's decimal separator
                        // because format uses it. Between 0 and 1 km it shows whole meters
                        // truncated toward zero, so 0.4567 becomes 456 m. Zero, negative or NaN
                        // distances fail both tests and fall to the placeholder text.
                        distanceKm >= 1.0 -> "%.1f km al destino".format(distanceKm)
                        distanceKm > 0.0 -> "${(distanceKm * 1000).toInt()} m al destino"
                        else -> "Calculando ruta..."
                    }
                )
                if (!eta.isNullOrEmpty()) {
                    mapTripActivity.binding.arrivalText.setText("Llega en $eta")
                }
                // heavyTraffic alone picks the amber or green status card and its label;
                // trafficRatio is used only by the segment overlay further down.
                if (heavyTraffic) {
                    mapTripActivity.binding.statusCard.setCardBackgroundColor(Color.parseColor("#FEF3C7"))
                    mapTripActivity.binding.statusText.setTextColor(Color.parseColor("#92400E"))
                    mapTripActivity.binding.statusText.setText("Tráfico")
                } else {
                    mapTripActivity.binding.statusCard.setCardBackgroundColor(Color.parseColor("#DCFCE7"))
                    mapTripActivity.binding.statusText.setTextColor(Color.parseColor("#15803D"))
                    mapTripActivity.binding.statusText.setText("A tiempo")
                }
                // Every line drawn by the previous update is removed from the map and its
                // reference dropped before redrawing; without this each update would stack another
                // full set of polylines. The ?. covers the first run, when no line exists yet.
                mapTripActivity.routeShadowLine?.remove()
                mapTripActivity.routeShadowLine = null
                mapTripActivity.routeLine?.remove()
                mapTripActivity.routeLine = null
                mapTripActivity.routeHighlightLine?.remove()
                mapTripActivity.routeHighlightLine = null
                // polylines holds the per-step traffic segments of the previous run; clearing it
                // after removing them keeps the list matching what is actually on the map.
                mapTripActivity.polylines.forEach { it.remove() }
                mapTripActivity.polylines.clear()
                // googleMap can be null, and every draw below goes through gm?.let. With no map
                // the three route fields are assigned null and nothing is drawn, but the texts
                // above are still updated.
                val gm = mapTripActivity.googleMap
                // Three passes over the same routePoints build an outlined route: a translucent
                // dark shadow, the main colored line and a translucent white highlight.
                // routeOptions receives 22, 16 and 6 and addToMap receives 9, 10 and 11 for these
                // layers. The traffic segments below use an explicit zIndex of 12.
                mapTripActivity.routeShadowLine = gm?.let {
                    BitmapMarkerFactory.addToMap(
                        BitmapMarkerFactory.withRoundCap(
                            BitmapMarkerFactory.withColor("#40000000", BitmapMarkerFactory.routeOptions(routePoints, 22f), 2)
                        ), 9f, it)
                }
                // The main line turns amber when heavyTraffic is true and stays blue otherwise,
                // matching the status card.
                val routeMainColor = if (heavyTraffic) "#F59E0B" else "#0A78F2"
                mapTripActivity.routeLine = gm?.let {
                    BitmapMarkerFactory.addToMap(
                        BitmapMarkerFactory.withRoundCap(
                            BitmapMarkerFactory.withColor(routeMainColor, BitmapMarkerFactory.routeOptions(routePoints, 16f), 2)
                        ), 10f, it)
                }
                mapTripActivity.routeHighlightLine = gm?.let {
                    BitmapMarkerFactory.addToMap(
                        BitmapMarkerFactory.withRoundCap(
                            BitmapMarkerFactory.withColor("#40FFFFFF", BitmapMarkerFactory.routeOptions(routePoints, 6f), 2)
                        ), 11f, it)
                }
                // All steps get the same color, because it is chosen once from the overall
                // trafficRatio and not per step.
                val routeS = route.steps
                // Segments are drawn only when trafficRatio is at least 1.15. From 2.0 up the
                // color is #BF360C, from 1.4 up to 2.0 it is #E65100, and from 1.15 up to 1.4 it
                // is #FF8F00. For example 1.6 gives #E65100 and 1.2 gives #FF8F00.
                if (!(trafficRatio < 1.15f)) {
                    val segColor = when {
                        trafficRatio >= 2.0f -> "#BF360C"
                        trafficRatio >= 1.4f -> "#E65100"
                        else -> "#FF8F00"
                    }
                    // Each step is drawn from its polylinePoints with PolylineOptions at width 10
                    // and zIndex 12, above the three base layers. jointType 2 is JointType.ROUND
                    // and the end cap is a RoundCap. Without a map the add is skipped, and only
                    // polylines actually added go into polylines for the next run to remove.
                    routeS.forEach { step: DirectionsStep ->
                        val poly = gm?.addPolyline(
                            BitmapMarkerFactory.withRoundCap(
                                PolylineOptions()
                                    .addAll(step.polylinePoints)
                                    .width(10f)
                                    .color(Color.parseColor(segColor))
                                    .zIndex(12f)
                                    .jointType(2)
                            ).endCap(RoundCap())
                        )
                        poly?.let { mapTripActivity.polylines.add(it) }
                    }
                }
                // The camera moves only when driverPoint is known; otherwise the view stays where
                // the user or a previous update left it.
                val driverPos = mapTripActivity.driverPoint
                if (driverPos != null) {
                    val heading = MapTripActivity.computeBearing(driverPos, destination)
                    // The camera centers on the driver at zoom 17.5 with a 55 degree tilt, and its
                    // bearing points from the driver toward destination so the way ahead faces up.
                    // The move animates over 1200 ms with no completion callback.
                    val cameraPosition = CameraPosition.Builder()
                        .target(driverPos)
                        .zoom(17.5f)
                        .tilt(55f)
                        .bearing(heading)
                        .build()
                    gm?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1200, null)
                }
            }

            1 -> {
                val mapTripGruaActivity = activity as MapTripGruaActivity
                // From here on, and in the two branches after this one, nothing is written once
                // the activity is finishing. An update posted just before the screen closes
                // therefore leaves its views and map alone.
                if (!mapTripGruaActivity.isFinishing) {
                    mapTripGruaActivity.binding.distanceText.setText(
                        when {
                            distanceKm >= 1.0 -> "%.1f km al destino".format(distanceKm)
                            distanceKm > 0 -> "${(distanceKm * 1000).toInt()} m al destino"
                            else -> "Calculando distancia..."
                        }
                    )
                    if (!eta.isNullOrEmpty()) {
                        mapTripGruaActivity.binding.arrivalText.setText("Llega en $eta")
                    }
                    // Kind 1 keeps a fixed orange status card whatever the traffic. heavyTraffic
                    // only switches the label between Tráfico and En camino.
                    mapTripGruaActivity.binding.statusCard.setCardBackgroundColor(Color.parseColor("#FFF3E0"))
                    mapTripGruaActivity.binding.statusText.setTextColor(Color.parseColor("#E65100"))
                    mapTripGruaActivity.binding.statusText.setText(
                        if (heavyTraffic) "Tráfico" else "En camino"
                    )
                    // Old base lines are removed, but their fields are not nulled here. The
                    // assignments below replace them, with null when there is no map.
                    mapTripGruaActivity.routeLine?.remove()
                    mapTripGruaActivity.routeShadowLine?.remove()
                    mapTripGruaActivity.routeHighlightLine?.remove()
                    val gm = mapTripGruaActivity.googleMap

                    // Same three-layer route as kind 0, with a fixed orange main line.
                    // routeOptions receives 24, 16 and 5 and addToMap receives 8, 9 and 10 for
                    // shadow, main and highlight.
                    mapTripGruaActivity.routeShadowLine = gm?.let {
                        BitmapMarkerFactory.addToMap(
                            BitmapMarkerFactory.withRoundCap(
                                BitmapMarkerFactory.withColor("#50000000", BitmapMarkerFactory.routeOptions(routePoints, 24f), 2)
                            ), 8f, it)
                    }
                    mapTripGruaActivity.routeLine = gm?.let {
                        BitmapMarkerFactory.addToMap(
                            BitmapMarkerFactory.withRoundCap(
                                BitmapMarkerFactory.withColor("#E65100", BitmapMarkerFactory.routeOptions(routePoints, 16f), 2)
                            ), 9f, it)
                    }
                    mapTripGruaActivity.routeHighlightLine = gm?.let {
                        BitmapMarkerFactory.addToMap(
                            BitmapMarkerFactory.withRoundCap(
                                BitmapMarkerFactory.withColor("#50FFFFFF", BitmapMarkerFactory.routeOptions(routePoints, 5f), 2)
                            ), 10f, it)
                    }
                    val rS = route.steps
                    // routePolylines holds the previous run's traffic segments. They are removed
                    // from the map and the list emptied before new segments are added, and these
                    // segments use zIndex 11.
                    mapTripGruaActivity.routePolylines.forEach { it.remove() }
                    mapTripGruaActivity.routePolylines.clear()
                    if (!(trafficRatio < 1.15f)) {
                        val segColor = when {
                            trafficRatio >= 2.0f -> "#BF360C"
                            trafficRatio >= 1.4f -> "#E65100"
                            else -> "#FF8F00"
                        }
                        rS.forEach { step: DirectionsStep ->
                            val poly = gm?.addPolyline(
                                BitmapMarkerFactory.withRoundCap(
                                    PolylineOptions()
                                        .addAll(step.polylinePoints)
                                        .width(10f)
                                        .color(Color.parseColor(segColor))
                                        .zIndex(11f)
                                        .jointType(2)
                                ).endCap(RoundCap()))
                            poly?.let { mapTripGruaActivity.routePolylines.add(it) }
                        }
                    }
                    // The banner uses the same cut points as the segments. Below 1.15 it is hidden
                    // with GONE. Otherwise its background, text color and wording follow the 2.0
                    // and 1.4 bands, so a ratio of 1.5 shows the moderate banner on #FFF3E0.
                    if (trafficRatio >= 1.15f) {
                        val opId: Triple<String, String, String>
                        when {
                            trafficRatio >= 2.0f -> {
                                opId = Triple("#FBE9E7", "#BF360C", "🚛 Tráfico intenso") }
                            trafficRatio >= 1.4f -> {
                                opId = Triple("#FFF3E0", "#E65100", "⚠️ Tráfico moderado") }
                            else -> {
                                opId = Triple("#F9FBE7", "#558B2F", "✅ Tráfico leve") } }
                        // The triple is destructured in the order background, foreground, text.
                        val (bgHex, fgHex, txt) = opId
                        mapTripGruaActivity.binding.trafficBannerText.setText(txt)
                        mapTripGruaActivity.binding.trafficBannerText.setTextColor(Color.parseColor(fgHex))
                        mapTripGruaActivity.binding.trafficBannerCard.setCardBackgroundColor(Color.parseColor(bgHex))
                        // The fade-in runs only when the banner changes from hidden to shown.
                        // Alpha is set to 0 before it becomes visible so it does not appear at
                        // full opacity for a frame. Later updates while it stays visible only
                        // change text and colors and do not restart the animation.
                        if (mapTripGruaActivity.binding.trafficBannerCard.visibility != View.VISIBLE) {
                            mapTripGruaActivity.binding.trafficBannerCard.alpha = 0f
                            mapTripGruaActivity.binding.trafficBannerCard.visibility = View.VISIBLE
                            mapTripGruaActivity.binding.trafficBannerCard.animate()
                                .alpha(1f)
                                .setDuration(300L)
                                .start()
                        }
                    } else {
                        mapTripGruaActivity.binding.trafficBannerCard.visibility = View.GONE
                    }
                    // Every update with a known driver position starts fetchTrafficSignals on
                    // Dispatchers.IO inside lifecycleScope, off the main thread and tied to the
                    // activity's lifecycle. The job is not stored, so each update starts an
                    // independent one.
                    val dPos = mapTripGruaActivity.currentDriverLatLng
                    if (dPos != null) {
                        mapTripGruaActivity.lifecycleScope.launch(
                            Dispatchers.IO
                        ) {
                            mapTripGruaActivity.fetchTrafficSignals(dPos)
                        }
                    }
                    // The speed-limit lookup is throttled by distance: it runs on the first
                    // update, or when the driver is at least 100 m from the position stored at the
                    // last lookup. With the stored point 60 m away nothing happens; at 150 m the
                    // new position is stored and a fresh lookup starts.
                    val dPos2 = mapTripGruaActivity.currentDriverLatLng
                    if (dPos2 != null && (mapTripGruaActivity.previousDriverLatLng == null ||
                                !(MapTripGruaActivity.distanceMeters(mapTripGruaActivity.previousDriverLatLng!!, dPos2) < 100.0))) {
                        mapTripGruaActivity.previousDriverLatLng = dPos2
                        // The previous lookup job is cancelled before a new one starts, so
                        // pickupSubscription only ever refers to the newest job.
                        mapTripGruaActivity.pickupSubscription?.cancel(null)
                        mapTripGruaActivity.pickupSubscription = mapTripGruaActivity.lifecycleScope.launch(
                            Dispatchers.IO
                        ) {
                            RoadSpeedLimitFetcher(dPos2, mapTripGruaActivity).fetch()
                        }
                    }
                    val dPos3 = mapTripGruaActivity.currentDriverLatLng
                    if (dPos3 != null) {
                        // Camera follows the driver with the bearing toward destination, as in
                        // kind 0, but at zoom 17 and with a 1000 ms animation.
                        val heading = MapTripGruaActivity.bearingBetween(dPos3, destination)
                        val cameraPosition = CameraPosition.Builder()
                            .target(dPos3)
                            .zoom(17f)
                            .tilt(55f)
                            .bearing(heading)
                            .build()
                        gm?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null)
                    }
                }

            }

            2 -> {
                val mapTripMudanzaActivity = activity as MapTripMudanzaActivity
                if (!mapTripMudanzaActivity.isFinishing) {
                    // Distance text here omits the destination suffix and shows a dash placeholder
                    // for zero, negative or NaN distances; the ranges are otherwise the same as in
                    // kind 0.
                    mapTripMudanzaActivity.binding.distanceText.setText(
                        when {
                            distanceKm >= 1.0 -> "%.1f km".format(distanceKm)
                            distanceKm > 0 -> "${(distanceKm * 1000).toInt()} m"
                            else -> "— km"
                        }
                    )
                    mapTripMudanzaActivity.binding.arrivalText.setText("Llega en $eta")
                    // Status card color and label both follow heavyTraffic: orange with Tráfico,
                    // or green with Fluido. The card is made VISIBLE on every update.
                    mapTripMudanzaActivity.binding.statusCard.setCardBackgroundColor(Color.parseColor(
                        if (heavyTraffic) "#FFF3E0" else "#E8F5E9"
                    ))
                    mapTripMudanzaActivity.binding.statusText.setTextColor(Color.parseColor(
                        if (heavyTraffic) "#E65100" else "#22C55E"
                    ))
                    mapTripMudanzaActivity.binding.statusText.setText(
                        if (heavyTraffic) "Tráfico" else "Fluido"
                    )
                    mapTripMudanzaActivity.binding.statusCard.visibility = View.VISIBLE
                    // Previous base lines are removed and then replaced by the three new layers,
                    // which use the same values as kind 1.
                    mapTripMudanzaActivity.routePolyline?.remove()
                    mapTripMudanzaActivity.routeShadowPolyline?.remove()
                    mapTripMudanzaActivity.routeGlowPolyline?.remove()
                    val gm = mapTripMudanzaActivity.googleMap
                    mapTripMudanzaActivity.routeShadowPolyline = gm?.let {
                        BitmapMarkerFactory.addToMap(
                            BitmapMarkerFactory.withRoundCap(
                                BitmapMarkerFactory.withColor("#50000000", BitmapMarkerFactory.routeOptions(routePoints, 24f), 2)
                            ), 8f, it)
                    }
                    mapTripMudanzaActivity.routePolyline = gm?.let {
                        BitmapMarkerFactory.addToMap(
                            BitmapMarkerFactory.withRoundCap(
                                BitmapMarkerFactory.withColor("#E65100", BitmapMarkerFactory.routeOptions(routePoints, 16f), 2)
                            ), 9f, it)
                    }
                    mapTripMudanzaActivity.routeGlowPolyline = gm?.let {
                        BitmapMarkerFactory.addToMap(
                            BitmapMarkerFactory.withRoundCap(
                                BitmapMarkerFactory.withColor("#50FFFFFF", BitmapMarkerFactory.routeOptions(routePoints, 5f), 2)
                            ), 10f, it)
                    }
                    val mS = route.steps
                    // alternateRoutes is the list this branch uses for the per-step traffic
                    // segments. They are removed from the map and the list emptied before drawing
                    // under the same 1.15, 1.4 and 2.0 bands at zIndex 11.
                    mapTripMudanzaActivity.alternateRoutes.forEach { it.remove() }
                    mapTripMudanzaActivity.alternateRoutes.clear()
                    if (!(trafficRatio < 1.15f)) {
                        val segColor = when {
                            trafficRatio >= 2.0f -> "#BF360C"
                            trafficRatio >= 1.4f -> "#E65100"
                            else -> "#FF8F00"
                        }
                        mS.forEach { st: DirectionsStep ->
                            val poly = gm?.addPolyline(
                                BitmapMarkerFactory.withRoundCap(
                                    PolylineOptions()
                                        .addAll(st.polylinePoints)
                                        .width(10f)
                                        .color(Color.parseColor(segColor))
                                        .zIndex(11f)
                                        .jointType(2)
                                ).endCap(RoundCap()))
                            poly?.let { mapTripMudanzaActivity.alternateRoutes.add(it) }
                        }
                    }
                    // Banner thresholds, colors and fade-in match kind 1; only the icon in the
                    // intense wording differs.
                    if (trafficRatio >= 1.15f) {
                        val opId: Triple<String, String, String>
                        when {
                            trafficRatio >= 2.0f -> { opId = Triple("#FBE9E7", "#BF360C", "📦 Tráfico intenso") }
                            trafficRatio >= 1.4f -> {
                                opId = Triple("#FFF3E0", "#E65100", "⚠️ Tráfico moderado")
                                }
                            else -> { opId = Triple("#F9FBE7", "#558B2F", "✅ Tráfico leve") } }
                        val (bgHex, fgHex, txt) = opId
                        mapTripMudanzaActivity.binding.trafficBannerText.setText(txt)
                        mapTripMudanzaActivity.binding.trafficBannerText.setTextColor(Color.parseColor(fgHex))
                        mapTripMudanzaActivity.binding.trafficBannerCard.setCardBackgroundColor(Color.parseColor(bgHex))
                        if (mapTripMudanzaActivity.binding.trafficBannerCard.visibility != View.VISIBLE) {
                            mapTripMudanzaActivity.binding.trafficBannerCard.alpha = 0f
                            mapTripMudanzaActivity.binding.trafficBannerCard.visibility = View.VISIBLE
                            mapTripMudanzaActivity.binding.trafficBannerCard.animate()
                                .alpha(1f)
                                .setDuration(300L)
                                .start()
                        }
                    } else {
                        mapTripMudanzaActivity.binding.trafficBannerCard.visibility = View.GONE
                    }
                    // In this branch the traffic-signal load, the throttled speed-limit lookup and
                    // the camera all anchor on pickupLatLng. With no pickup point all three are
                    // skipped.
                    val pUL = mapTripMudanzaActivity.pickupLatLng
                    if (pUL != null) {
                        mapTripMudanzaActivity.lifecycleScope.launch(
                            Dispatchers.IO
                        ) {
                            TrafficSignalLoader(pUL, mapTripMudanzaActivity).load()
                        }
                    }
                    val pUL2 = mapTripMudanzaActivity.pickupLatLng
                    // lastCameraTarget is the anchor for the 100 m throttle here. It changes only
                    // when a new MaxSpeedFetcher starts, not when the camera moves below.
                    if (pUL2 != null && (mapTripMudanzaActivity.lastCameraTarget == null ||
                                !(MapTripMudanzaActivity.distanceMeters(mapTripMudanzaActivity.lastCameraTarget!!, pUL2) < 100.0))) {
                        mapTripMudanzaActivity.lastCameraTarget = pUL2
                        // paymentSubscription keeps the latest MaxSpeedFetcher job, and the older
                        // one is cancelled first so only one is held.
                        mapTripMudanzaActivity.paymentSubscription?.cancel(null)
                        mapTripMudanzaActivity.paymentSubscription = mapTripMudanzaActivity.lifecycleScope.launch(
                            Dispatchers.IO
                        ) {
                            MaxSpeedFetcher(pUL2, mapTripMudanzaActivity).fetch()
                        }
                    }
                    val pUL3 = mapTripMudanzaActivity.pickupLatLng
                    if (pUL3 != null) {
                        // Camera is placed on pickupLatLng, zoom 17, tilt 55, bearing toward
                        // destination, animated over 1000 ms.
                        val heading = MapTripMudanzaActivity.bearingBetween(pUL3, destination)
                        val cameraPosition = CameraPosition.Builder()
                            .target(pUL3)
                            .zoom(17f)
                            .tilt(55f)
                            .bearing(heading)
                            .build()
                        gm?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null)
                    }
                }

            }

            else -> {
                // Reached for any kind other than 0, 1 and 2; the cast fails unless activity is a
                // MapTripReservaActivity.
                val mapTripReservaActivity = activity as MapTripReservaActivity
                if (!mapTripReservaActivity.isFinishing) {
                    mapTripReservaActivity.binding.etaText.setText(eta)
                    mapTripReservaActivity.binding.distanceText.setText(
                        when {
                            distanceKm >= 1.0 -> "%.1f km al destino".format(distanceKm)
                            distanceKm > 0.0 -> "${(distanceKm * 1000).toInt()} m al destino"
                            else -> "Calculando ruta..."
                        }
                    )
                    if (!eta.isNullOrEmpty()) {
                        mapTripReservaActivity.binding.arrivalText.setText("Llega en $eta")
                    }
                    // As in kind 0, heavyTraffic alone picks the amber Tráfico card or the green A
                    // tiempo card.
                    if (heavyTraffic) {
                        mapTripReservaActivity.binding.statusCard.setCardBackgroundColor(Color.parseColor("#FEF3C7"))
                        mapTripReservaActivity.binding.statusText.setTextColor(Color.parseColor("#92400E"))
                        mapTripReservaActivity.binding.statusText.setText("Tráfico")
                    } else {
                        mapTripReservaActivity.binding.statusCard.setCardBackgroundColor(Color.parseColor("#DCFCE7"))
                        mapTripReservaActivity.binding.statusText.setTextColor(Color.parseColor("#15803D"))
                        mapTripReservaActivity.binding.statusText.setText("A tiempo")
                    }
                    // Old base lines are removed; the three assignments below replace them, with
                    // null when googleMap is null.
                    mapTripReservaActivity.routePolyline?.remove()
                    mapTripReservaActivity.shadowPolyline?.remove()
                    mapTripReservaActivity.highlightPolyline?.remove()
                    val gm = mapTripReservaActivity.googleMap
                    mapTripReservaActivity.shadowPolyline = gm?.let {
                        BitmapMarkerFactory.addToMap(
                            BitmapMarkerFactory.withRoundCap(
                                BitmapMarkerFactory.withColor("#50000000", BitmapMarkerFactory.routeOptions(routePoints, 22f), 2)
                            ), 8f, it)
                    }
                    // The main line is amber when heavyTraffic is true and blue otherwise, drawn
                    // between the shadow and highlight layers.
                    mapTripReservaActivity.routePolyline = gm?.let {
                        BitmapMarkerFactory.addToMap(
                            BitmapMarkerFactory.withRoundCap(
                                BitmapMarkerFactory.withColor(
                                    if (heavyTraffic) "#F59E0B" else "#0A78F2",
                                    BitmapMarkerFactory.routeOptions(routePoints, 16f),
                                    2
                                )
                            ), 9f, it)
                    }
                    mapTripReservaActivity.highlightPolyline = gm?.let {
                        BitmapMarkerFactory.addToMap(
                            BitmapMarkerFactory.withRoundCap(
                                BitmapMarkerFactory.withColor("#50FFFFFF", BitmapMarkerFactory.routeOptions(routePoints, 5f), 2)
                            ), 10f, it)
                    }
                    // Previous traffic segments are removed and the list emptied before any new
                    // segment is added.
                    mapTripReservaActivity.polylines.forEach { it.remove() }
                    mapTripReservaActivity.polylines.clear()
                    val steps = route.steps
                    // The color is worked out inside the loop, and a step is skipped when the
                    // ratio is below 1.15. These segments are 18 wide and go through addToMap with
                    // 11, and only those actually added are stored in polylines.
                    steps.forEach { st: DirectionsStep ->
                        val tr = trafficRatio
                        val colorHex = when {
                            tr >= 2.0f -> "#BF360C"
                            tr >= 1.4f -> "#E65100"
                            tr >= 1.15f -> "#FF8F00"
                            else -> null
                        }
                        if (colorHex != null) {
                            gm?.let {
                                BitmapMarkerFactory.addToMap(
                                    BitmapMarkerFactory.withRoundCap(
                                        BitmapMarkerFactory.withColor(
                                            colorHex,
                                            PolylineOptions()
                                                .addAll(st.polylinePoints)
                                                .width(18f),
                                            2
                                        )
                                    ), 11f, it)
                            }?.let { mapTripReservaActivity.polylines.add(it) }
                        }
                    }
                    // The banner here uses its own cut points, 1.2 and 1.5, instead of the segment
                    // bands. With a ratio of 1.17 the segments are drawn in #FF8F00 but the banner
                    // stays hidden. With 1.6 the segments are #E65100 while the banner already
                    // reads Tráfico intenso.
                    if (trafficRatio >= 1.2f) {
                        val opId: Triple<String, String, String>
                        when {
                            trafficRatio >= 1.5f -> {
                                opId = Triple("#FBE9E7", "#BF360C", "🚨 Tráfico intenso") }
                            else -> {
                                opId = Triple("#FFF3E0", "#E65100", "⚠️ Tráfico moderado") } }
                        val (bgHex, fgHex, txt) = opId
                        mapTripReservaActivity.binding.trafficBannerText.setText(txt)
                        mapTripReservaActivity.binding.trafficBannerText.setTextColor(Color.parseColor(fgHex))
                        mapTripReservaActivity.binding.trafficBannerCard.setCardBackgroundColor(Color.parseColor(bgHex))
                        if (mapTripReservaActivity.binding.trafficBannerCard.visibility != View.VISIBLE) {
                            mapTripReservaActivity.binding.trafficBannerCard.alpha = 0f
                            mapTripReservaActivity.binding.trafficBannerCard.visibility = View.VISIBLE
                            mapTripReservaActivity.binding.trafficBannerCard.animate()
                                .alpha(1f)
                                .setDuration(300L)
                                .start()
                        }
                    } else {
                        mapTripReservaActivity.binding.trafficBannerCard.visibility = View.GONE
                    }
                    // Every update with a known driverLocation starts fetchTrafficOverpass on
                    // Dispatchers.IO in lifecycleScope. The job is not stored or cancelled here.
                    val dLoc = mapTripReservaActivity.driverLocation
                    if (dLoc != null) {
                        mapTripReservaActivity.lifecycleScope.launch(
                            Dispatchers.IO
                        ) {
                            fetchTrafficOverpass(dLoc, mapTripReservaActivity)
                        }
                    }
                    val dLoc2 = mapTripReservaActivity.driverLocation
                    // Same 100 m throttle as kind 1, measured with haversineDistance from
                    // lastCameraPosition. lastCameraPosition is updated only when a new lookup
                    // starts.
                    if (dLoc2 != null && (mapTripReservaActivity.lastCameraPosition == null ||
                                !(MapTripReservaActivity.haversineDistance(mapTripReservaActivity.lastCameraPosition!!, dLoc2) < 100.0))) {
                        mapTripReservaActivity.lastCameraPosition = dLoc2
                        // locationJob holds the newest lookup; the previous one is cancelled
                        // before it is replaced.
                        mapTripReservaActivity.locationJob?.cancel(null)
                        mapTripReservaActivity.locationJob = mapTripReservaActivity.lifecycleScope.launch(
                            Dispatchers.IO
                        ) {
                            // SpeedLimitFetcher2 is called through its invoke operator.
                            SpeedLimitFetcher2(dLoc2, mapTripReservaActivity)()
                        }
                    }
                    val dLoc3 = mapTripReservaActivity.driverLocation
                    if (dLoc3 != null) {
                        // Camera follows driverLocation at zoom 17.5 and tilt 55 with the bearing
                        // toward destination. This branch animates over 1000 ms, unlike kind 0's
                        // 1200 ms.
                        val heading = MapTripReservaActivity.computeBearing(dLoc3, destination)
                        val cameraPosition = CameraPosition.Builder()
                            .target(dLoc3)
                            .zoom(17.5f)
                            .tilt(55f)
                            .bearing(heading)
                            .build()
                        gm?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null)
                    }
                }

            }
        }
    }
}

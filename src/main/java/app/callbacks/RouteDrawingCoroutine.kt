/*
 * Adds a MapSelectionActivity extension that finishes showing a route. It animates the price text
 * from its current number toward `distKm` over 600 ms and writes a summary that depends on
 * intermediates and stops. It then decodes the encoded polyline into points and draws them. Next
 * it fits the camera to the origin, destination and stops, falling back to zoom 14 on the origin.
 * Finally it ends the loading state, slides the action button's container into view and refreshes
 * hints.
 */
package app.callbacks

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.OvershootInterpolator
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.evbevel.auty.activities.MapSelectionActivity
import kotlin.jvm.internal.Ref

/**
 * Dibuja la ruta codificada en el mapa, anima el precio y actualiza el resumen de distancia/duración.
 */
suspend fun MapSelectionActivity.drawRoute(
    distKm: Double,
    hasIntermediates: Ref.BooleanRef,
    finalAryPoly: Ref.ObjectRef<String?>,
    totalDistance2: Ref.DoubleRef,
    encodedPolyline: String
) {
    // --- PRECIO (Animación) ---
    val currentText = binding.priceView.text.toString().replace("[$ ,.]".toRegex(), "")
    // Removing "$", spaces, commas and dots turns "$12,500" into 12500. Any text that doesn't
    // parse starts the animation from 0.
    val currentValue = currentText.toDoubleOrNull()?.toFloat() ?: 0f

    ValueAnimator.ofFloat(currentValue, distKm.toFloat()).apply {
        duration = 600
        addUpdateListener(SwitchAnimatorUpdateListener(this@drawRoute, 0))
        start()
    }

    // --- RESUMEN ---
    binding.summaryView.text = if (hasIntermediates.element) {
        "Tarifa fija · ${finalAryPoly.element} · ${"%.1f".format(totalDistance2.element)} km"
    } else if (stops.isNotEmpty()) {
        "Mixto ${finalAryPoly.element} · ${"%.1f".format(totalDistance2.element)} km"
    } else {
        "${"%.1f".format(distanceKm)} km · ${durationMinutes.toInt()} min"
    }


    // --- DECODIFICAR LA POLILÍNEA ---
    val points = mutableListOf<LatLng>()
    var index = 0
    var lat = 0
    var lng = 0

    // The string is the standard encoded polyline format. Each point is a latitude delta followed
    // by a longitude delta, each made of 5-bit chunks offset by 63, with 0x20 set on every chunk
    // except the last.
    while(index < encodedPolyline.length) {
        var b: Int
        var shift = 0
        var result = 0
        do {
            b = encodedPolyline[index++].code - 63
            result = result or (b and 0x1f shl shift)
            shift += 5
        } while (b >= 0x20)
        // The low bit carries the sign. A result of 4 gives +2, while 3 gives `(1).inv()`, which
        // is -2.
        lat += if (result and 1 != 0) (result shr 1).inv() else result shr 1

        shift = 0
        result = 0
        do {
            b = encodedPolyline[index++].code - 63
            result = result or (b and 0x1f shl shift)
            shift += 5
        } while (b >= 0x20)
        lng += if (result and 1 != 0) (result shr 1).inv() else result shr 1

        // The deltas accumulate, and dividing by 1E5 turns them into degrees.
        points.add(LatLng(lat / 1E5, lng / 1E5))
    }

    // Dibujar
    drawPolyline(points)

    // --- ENCUADRE (BOUNDS) ---
    val builder = LatLngBounds.builder()
    // The bounds cover only the origin, destination and non-null stops, not the decoded points.
    origin?.let { builder.include(it) }
    destination?.let { builder.include(it) }
    stops.values.filterNotNull().forEach { builder.include(it) }

    // `build()` throws when no point was included, and the bounds update can throw before the map
    // is laid out. In either case the catch zooms to the origin, if there is one.
    try {
        googleMap?.animateCamera(
            CameraUpdateFactory.newLatLngBounds(builder.build(), 160),
            1000,
            null
        )
    } catch (e: Exception) {

        origin?.let {
            googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(it, 14f))
        }
    }


    // --- FINALIZAR ---
    setRouteLoading(false)

    // Mostrar botón de acción
    val actionContainer = binding.actionButton.parent.parent as? View
    // The container is two levels above the button. If that parent isn't a View, no animation
    // runs.
    actionContainer?.animate()
        ?.translationY(0f)
        ?.alpha(1f)
        ?.setDuration(400)
        ?.setInterpolator(OvershootInterpolator(0.6f))
        ?.start()

    // Hints are refreshed after loading ends and the button is shown.
    updateHints()

}

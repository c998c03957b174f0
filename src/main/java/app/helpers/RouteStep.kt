package app.helpers

import com.google.android.gms.maps.model.LatLng

/**
 * One candidate route of the safe-route comparison: its points, length in km, time in minutes and
 * risk, and whether it was picked as the fastest or the safest.
 */
data class RouteStep(
    val polyline: List<LatLng>,
    val distanciaKm: Double,
    val tiempoMin: Double,
    val riskScore: Double,
    val riskLabel: String,
    val esRapida: Boolean,
    val esSegura: Boolean
)

/*
 * One route step: polyline points, duration, length, start point, instructions, optional maneuver.
 */
package app.helpers

import com.google.android.gms.maps.model.LatLng

data class DirectionsStep(
    val polylinePoints: List<LatLng>,
    val durationSec: Long,
    val distanceMeters: Long,
    val startLat: Double,
    val startLng: Double,
    val htmlInstructions: String,
    val maneuver: String?
)

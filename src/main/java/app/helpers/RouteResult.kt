package app.helpers

/**
 * A route from the directions call. Durations are in seconds, without traffic (normalDurationSec)
 * and with it (durationSec); distance is in metres; overviewPolyline is the encoded whole route.
 */
data class RouteResult(
    val normalDurationSec: Long,
    val durationSec: Long,
    val distanceMeters: Long,
    val steps: List<DirectionsStep>,
    val overviewPolyline: String,
    val legs: List<LegInfo>
)

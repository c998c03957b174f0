package app.helpers

/**
 * One route leg: distance, durations with and without traffic, addresses.
 */
data class LegInfo(
    val distanceMeters: Long,
    val durationSec: Long,
    val durationTrafficSec: Long,
    val startAddress: String,
    val endAddress: String
)

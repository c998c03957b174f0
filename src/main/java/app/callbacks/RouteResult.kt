/*
 * Holds route points with distance in kilometres and duration in minutes.
 */
package app.callbacks

data class RouteResult(val points: List<*>, val distanceKm: Double, val durationMin: Double)

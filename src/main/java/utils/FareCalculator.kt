package utils

import app.helpers.TariffCalculator
import kotlin.math.ceil

/**
 * The demand fare of a trip in Bogotá's dynamic zone: the city fare, raised when few drivers are
 * near (up to [calculate]'s maxSurgePct with none, nothing from five up). Quotes are kept by
 * route and driver count, and trimCache bounds how many.
 */
object FareCalculator {
    data class Estimate(val fare: Double, val duration: Double, val multiplier: Double, val demandLevel: String)

    private const val MAX_CACHED = 20
    private val cache = LinkedHashMap<String, Estimate>()

    @JvmStatic
    fun calculate(distanceKm: Double, durationMin: Double, nearbyDrivers: Int, maxSurgePct: Int): Estimate {
        // Distance is keyed to one decimal and duration to whole minutes, so 3.04 and 3.0 km share
        // a quote. The format follows the default locale.
        val key = "%.1f|%.0f|%d|%d".format(distanceKm, durationMin, nearbyDrivers, maxSurgePct)
        return cache.getOrPut(key) {
            // For example, 2 drivers give 3/5 = 0.6 and a 50 % cap gives 1.3. Negative counts
            // still cap scarcity at 1.
            val scarcity = (5 - nearbyDrivers).coerceIn(0, 5) / 5.0
            val multiplier = 1.0 + maxSurgePct / 100.0 * scarcity
            // The trip screen's banner reads "alta" (and "extrema") as demand; any other level there
            // is the night rate.
            val level = if (scarcity > 0.0) "alta" else "normal"
            Estimate(ceil(TariffCalculator.bogotaFare(distanceKm, durationMin) * multiplier / 100.0) * 100.0, durationMin, multiplier, level)
        }
    }

    @JvmStatic
    fun trimCache() {
        val it = cache.keys.iterator()
        // LinkedHashMap keeps insertion order, so the oldest quotes go first. Between calls to
        // trimCache the cache keeps growing.
        while (cache.size > MAX_CACHED && it.hasNext()) { it.next(); it.remove() }
    }
}

/*
 * Packs a duration into one Long: the low bit picks nanoseconds or milliseconds, and the upper
 * bits hold the signed count. Two reserved values stand for positive and negative infinity.
 * Comparison, equality and hashing work on the raw Long. toString unpacks it through the
 * companion's unit conversion into text such as "1d 2h 3m 4.5s".
 */
package app.time

import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

/**
 * Represents the duration of time between points in time or the length
 * of a time interval.
 */
class Duration(@JvmField val value: Long) : Comparable<Duration> {

    /**
     * When both values have the same sign but different unit bits, the millisecond one ranks
     * higher, flipped for negatives. For example, 3 (1 ms) against 2 (1 ns) gives 1 - 0 = 1.
     */
    override fun compareTo(other: Duration): Int {
        val otherValue = other.value
        val mixed = value xor otherValue

        // Same sign but different units: the unit bit decides the order
        if (mixed >= 0 && (mixed and ONE_BIT) != 0L) {
            val result = (value and ONE_BIT).toInt() - (otherValue and ONE_BIT).toInt()
            return if (value < 0) -result else result
        }
        return value.compareTo(otherValue)
    }

    override fun equals(other: Any?) = other is Duration && value == other.value

    override fun hashCode() = value.hashCode()


    override fun toString(): String {
        // Zero and the two infinities return fixed text before any unit decoding.
        if (value == 0L) return "0s"
        if (value == INFINITE) return "Infinity"
        if (value == NEG_INFINITE) return "-Infinity"

        val isNegative = value < 0
        val sb = StringBuilder()
        if (isNegative) sb.append('-')

        // Absolute value, keeping the unit bit
        var valueV = value
        if (valueV < 0)
            // Negates the count while keeping the unit bit: -5 (-3 ms) becomes 0x1 + (3 shl 1) =
            // 7, which is 3 ms.
            valueV = valueV.and(ONE_BIT).plus((-(valueV shr 1)).shl(1))

        val days = valueV.inUnit(DurationUnit.DAYS)
        val hours = if (valueV.isInfinite) 0 else (valueV.inUnit(DurationUnit.HOURS) % 24).toInt()
        val minutes = if (valueV.isInfinite) 0 else (valueV.inUnit(DurationUnit.MINUTES) % 60).toInt()
        val seconds = if (valueV.isInfinite) 0 else (valueV.inUnit(DurationUnit.SECONDS) % 60).toInt()
        val nanoseconds =
            if (valueV.isInfinite) 0
            else {
                // A millisecond encoding has no sub-millisecond digits, so only (ms % 1000) is
                // scaled to nanoseconds; a nanosecond encoding keeps ns % 1e9.
                if (valueV.and(ONE_BIT) == 1L)
                    ((valueV shr 1) % 1_000 * 1_000_000).toInt()
                else
                    ((valueV shr 1) % 1_000_000_000).toInt()
            }

        val hasDays = days != 0L
        val hasHours = hours != 0
        val hasMinutes = minutes != 0
        val hasSeconds = seconds != 0 || nanoseconds != 0

        var components = 0
        if (hasDays) {
            sb.append(days).append('d')
            components++
        }
        // Hours print as 0 when days and a smaller unit are both present, giving "1d 0h 5m" rather
        // than "1d 5m".
        if (hasHours || (hasDays && (hasMinutes || hasSeconds))) {
            if (components++ > 0) sb.append(' ')
            sb.append(hours).append('h')
        }
        if (hasMinutes || (hasSeconds && (hasHours || hasDays))) {
            if (components++ > 0) sb.append(' ')
            sb.append(minutes).append('m')
        }
        if (hasSeconds) {
            if (components++ > 0) sb.append(' ')
            // With any larger part, seconds carry up to 9 fraction digits; otherwise the largest
            // fitting unit is used, so 1_500_000 ns gives "1.5ms".
            if (seconds != 0 || hasDays || hasHours || hasMinutes) {
                sb.appendFraction(seconds, nanoseconds, 9, "s")
            } else if (nanoseconds >= 1_000_000) {
                sb.appendFraction(nanoseconds / 1_000_000, nanoseconds % 1_000_000, 6, "ms")
            } else if (nanoseconds >= 1_000) {
                sb.appendFraction(nanoseconds / 1_000, nanoseconds % 1_000, 3, "us")
            } else {
                sb.append(nanoseconds).append("ns")
            }
        }
        // A negative value with several parts is wrapped after the sign, as in "-(1h 30m)".
        if (isNegative && components > 1) {
            sb.insert(1, '(').append(')')
        }
        return sb.toString()
    }


    companion object {
        const val ZERO = 0
        const val INFINITE = Long.MAX_VALUE
        const val NEG_INFINITE = -9223372036854775805L

        @JvmStatic
        fun StringBuilder.appendFraction(whole: Int, fractional: Int, fractionLength: Int, unit: String) {
            append(whole)
            if (fractional != 0) {
                append('.')
                val fracString = fractional.toString().padStart(fractionLength, '0')
                val nonZeroDigits = fracString.indexOfLast { it != '0' } + 1
                if (nonZeroDigits < 3) {
                    for (i in 0 until nonZeroDigits) append(fracString[i])
                } else {
                    val groups = (nonZeroDigits + 2) / 3
                    for (i in 0 until groups * 3) append(fracString[i])
                }
            }
            append(unit)
        }

        @JvmStatic
        val Long.isInfinite
            get() = this == INFINITE || this == NEG_INFINITE

        // The lowest bit tells whether the rest holds nanoseconds (0) or milliseconds (1)
        @JvmStatic
        fun Long.inUnit(unit: DurationUnit): Long =
            when {
                // The infinities map to the Long limits in every unit.
                this == INFINITE -> Long.MAX_VALUE
                this == NEG_INFINITE -> Long.MIN_VALUE
                else -> {
                    val sourceUnit =
                        if ((this and ONE_BIT) == 0L) DurationUnit.NANOSECONDS else DurationUnit.MILLISECONDS
                    // The count is the value shifted right by one; TimeUnit.convert truncates
                    // toward zero and clamps at the Long limits on overflow.
                    unit.toTimeUnit().convert(shr(1), sourceUnit.toTimeUnit())
                }
            }
    }
}

private const val ONE_BIT = 0x1L

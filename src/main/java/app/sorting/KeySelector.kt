package app.sorting

import com.evbevel.auty.models.BookingReserva
import com.evbevel.auty.models.Service

/** The lists' orders: kinds 10 and 12 services by priority, kind 17 closed reservas newest first. */
class KeySelector(private val kind: Int) : Comparator<Any> {
    /**
     * Services go by ascending priority, with nulls first.
     */
    override fun compare(a: Any, b: Any): Int = when (kind) {
        // Reversed arguments sort newest first, with a null timestamp last.
        17 -> compareValues((b as BookingReserva).timestamp, (a as BookingReserva).timestamp)
        else -> compareValues((a as Service).priority, (b as Service).priority)
    }
}

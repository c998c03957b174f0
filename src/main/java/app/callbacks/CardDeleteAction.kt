package app.callbacks

import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.ReservasActivasFragment

/**
 * A card's action. Kind 2: the home map's active-trip card opens its trip again. Kind 5: the
 * accepted reserva's trip has started, so its trip map is opened.
 */
class CardDeleteAction(private val kind: Int, private val owner: Any, private val payload: Any) : () -> Unit {
    override fun invoke() {
        // Every kind other than 2 is taken as the reserva case. Its payload must be the reserva id
        // String.
        when (kind) {
            // The payload is the active trip, and its intent reopens that trip's screen.
            2 -> (owner as MapaActivity).startActivity((payload as ViajeActivo).intentBuilder())
            else -> {
                // The list listener opens a started trip too; offerIds keeps it to one opening.
                val fragment = owner as ReservasActivasFragment
                if (fragment.offerIds.add(payload as String)) fragment.openTripMap(payload)
            }
        }
    }
}

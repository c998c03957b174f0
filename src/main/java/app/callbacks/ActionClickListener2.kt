/*
 * Handles a click in one of two ways chosen at construction. For a trip row it either opens the
 * reservations screen or opens the given trip on the map. For a payment card it either reports
 * that the card is already the default or shows an options sheet whose choice goes to
 * FirestoreResultHandler. The private constructor stores its arguments in untyped slots whose
 * meaning depends on mode, and each public constructor fixes which type sits in each slot.
 */
package app.callbacks

import android.content.Intent
import android.view.View
import app.helpers.AppHelper
import app.helpers.Messages
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.MetodosPagoActivity
import com.evbevel.auty.activities.MisReservasActivity

class ActionClickListener2 private constructor(private val mode: Int, private val flag: Boolean, private val target: Any?, private val data: Any?, private val owner: Any?) : View.OnClickListener {

    /**
     * Mode 0: target holds the name compared with "accepted", data holds the trip id and owner
     * holds the map activity.
     */
    constructor(name: String, isFullyBooked: Boolean, activity: MapaActivity, tripId: String) : this(0, isFullyBooked, name, tripId, activity)

    /**
     * Mode 1: target holds the activity, data holds the card and owner holds the adapter.
     */
    constructor(isDefault: Boolean, activity: MetodosPagoActivity, card: TarjetaItem, adapter: RideAdapter) : this(1, isDefault, activity, card, adapter)

    override fun onClick(view: View?) {
        // The casts below hold only because each mode comes from its own constructor; any mode
        // other than 0 falls into the card branch.
        when (mode) {
            0 -> {
                val isAccepted = (target as String) == "accepted"
                val mapActivity = owner as MapaActivity
                // Only a row that is neither "accepted" nor fully booked goes to the reservations
                // list; a name of "accepted" with flag false still opens the trip.
                if (!isAccepted && !flag) {
                    mapActivity.startActivity(Intent(mapActivity, MisReservasActivity::class.java))
                } else {
                    mapActivity.openTripReserva(data as String)
                }
                return
            }
            else -> {
                val activity = target as MetodosPagoActivity
                if (flag) {
                    Messages.showInfo("Esta tarjeta ya es tu método predeterminado", activity)
                    return
                }
                val card = data as TarjetaItem
                val title = "${card.franquicia} ···· ${card.ultimosDigitos}"
                val options = listOf(Pair("\u2b50", "Usar como predeterminado"), Pair("\ud83d\uddd1\ufe0f", "Eliminar tarjeta"))
                // A new handler is built on each click with this card and adapter, and it receives
                // whichever option the sheet reports.
                val strategy = FirestoreResultHandler(activity, card, owner as RideAdapter, 9)
                AppHelper.showOptionsSheet(activity, title, options) { strategy(it) }
                return
            }
        }
    }
}

/*
 * Runs one of the reservations fragment's handlers, chosen by mode. Mode 0 logs an exception and
 * shows an error, mode 1 shows a cancel-failure snackbar and mode 3 says editing is not available
 * yet. Mode 2 opens the cancel dialog and any mode above 3 opens the offers dialog for the
 * BookingReserva argument. Each branch returns Unit, and the argument must have the type its
 * branch casts to.
 */
package app.callbacks

import app.helpers.AppHelper
import com.evbevel.auty.activities.ReservasActivasFragment
import com.evbevel.auty.models.BookingReserva

/** Unified callback consolidating all ReservasActivasFragment inner lambdas (modes 0-4). */
class ReservasCallback(private val fragment: ReservasActivasFragment, private val mode: Int) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        val f = fragment
        when (mode) {
            0 -> {
                val err = p1 as Exception
                AppHelper.logger.logError("MisReservas", err)
                app.helpers.Messages.showError("Algo salió mal. Intenta de nuevo.", f.requireActivity())
                return Unit
            }
            1 -> {
                ReservasActivasFragment.showSnackbar(f, "Error al cancelar")
                return Unit
            }
            2 -> {
                val r = p1 as BookingReserva
                f.showCancelDialog(r)
                return Unit
            }
            3 -> {
                app.helpers.Messages.showInfo("Edicion proximamente", f.requireActivity())
                return Unit
            }
            else -> {
                val r = p1 as BookingReserva
                f.showOffersDialog(r)
                return Unit
            }
        }
    }
}

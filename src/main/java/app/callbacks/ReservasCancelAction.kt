/*
 * Runs after a reserva is cancelled: mode 0 shows a snackbar, and any other mode also detaches the
 * offers listener before a success message.
 */
package app.callbacks

import com.evbevel.auty.activities.ReservasActivasFragment

/** Callbacks run after a reserva of [ReservasActivasFragment] has been cancelled. */
class ReservasCancelAction(private val fragment: ReservasActivasFragment, private val mode: Int) :
    () -> Any {
    override fun invoke(): Any {
        when (mode) {
            0 -> {
                ReservasActivasFragment.showSnackbar(fragment, "Reserva cancelada")
                return Unit
            }
            else -> {
                // The safe call skips removal when no offers listener is set.
                fragment.ofertasListener?.remove()
                app.helpers.Messages.showSuccess("La reserva fue cancelada.", fragment.requireActivity())
                return Unit
            }
        }
    }
}

package app.callbacks

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.evbevel.auty.activities.ReservasActivasFragment
import com.evbevel.auty.models.BookingReserva

/**
 * Click listener for the options dialog of a reserva, selected by a mode parameter.
 * Modes:
 *   0 = Open the cancel dialog (params: dialog, fragment, reserva)
 *   1 = Cancel the booking in a transaction (params: dialog, reserva, fragment)
 */
class ReservaClickListener2 : View.OnClickListener {

    /**
     * Set only by the constructors: 0 opens the cancel dialog, 1 runs the cancel transaction; any
     * other value behaves as 1.
     */
    private val mode: Int
    private val dialog: BottomSheetDialog
    private val reserva: BookingReserva
    private val fragment: ReservasActivasFragment

    /** Mode 0: Show cancel confirmation dialog. */
    constructor(dialog: BottomSheetDialog, fragment: ReservasActivasFragment, reserva: BookingReserva) {
        this.mode = 0
        this.dialog = dialog
        this.fragment = fragment
        this.reserva = reserva
    }

    /** Mode 1: Execute cancel booking transaction. */
    constructor(dialog: BottomSheetDialog, reserva: BookingReserva, fragment: ReservasActivasFragment) {
        this.mode = 1
        this.dialog = dialog
        this.reserva = reserva
        this.fragment = fragment
    }

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                dialog.dismiss()
                fragment.showCancelDialog(reserva)
            }
            else -> {
                // The options dialog is dismissed before the id check, so a reserva without id
                // just closes it and nothing is written.
                dialog.dismiss()
                val bookingId = reserva.id ?: return
                val provider = fragment.provider
                // Only these states may be cancelled; a missing status reads as empty and so is
                // never cancellable.
                val activeStatuses = listOf("programada", "pending", "accepted")
                // Transaction to cancel booking only if it's in an active state
                val task = Firebase.firestore.runTransaction { transaction ->
                    val ref = provider.getDocument(bookingId)
                    // Reading inside the transaction makes the status check and the update atomic;
                    // if the document changes concurrently Firestore retries the block.
                    val snap = transaction.get(ref)
                    val currentStatus = snap.getString("status") ?: ""
                    // Throwing aborts the transaction, so the failure listener runs instead of the
                    // success one.
                    if (currentStatus !in activeStatuses) throw Exception("No se puede cancelar")
                    transaction.update(ref, "status", "cancelled")
                }
                // Built before the listeners so the success path carries the booking id along with
                // the fragment.
                val onCancelled = ActivityCallback(14, fragment, bookingId)
                task.addOnSuccessListener { onCancelled.invoke(it) }
                    .addOnFailureListener(FailureHandler(fragment, 7))
            }
        }
    }
}

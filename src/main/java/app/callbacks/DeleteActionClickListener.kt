/*
 * Handles a delete or cancel tap whose action is picked by mode. Mode 0 dismisses the bottom
 * sheet, then fetches the booking from "BookingsReservas" and passes the snapshot through
 * SuccessCallbackListener to FirestoreResultHandler. Any other mode removes a stop from
 * ProgramandoActivity in three steps: its name key from attributes, then the stops entries a
 * predicate matches, then its row view.
 */
package app.callbacks

import android.view.View
import android.widget.LinearLayout
import com.google.firebase.firestore.FirebaseFirestore
import com.evbevel.auty.activities.MapTripReservaActivity
import com.evbevel.auty.activities.ProgramandoActivity
import com.evbevel.auty.models.ParadaCompleta
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * owner, item and payload are cast for each mode, so types that do not fit the mode throw
 * ClassCastException on click.
 */
class DeleteActionClickListener(
    private val owner: Any,
    private val item: Any,
    private val payload: Any,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                (owner as BottomSheetDialog).dismiss()
                val activity = item as MapTripReservaActivity
                val db = FirebaseFirestore.getInstance()
                val bookingId = payload as String
                // Load the booking and hand the snapshot to the stop handler
                db.collection("BookingsReservas").document(bookingId).get()
                    .addOnSuccessListener(SuccessCallbackListener(3, FirestoreResultHandler(db, bookingId, activity, 6)))
            }
            else -> {
                (owner as ProgramandoActivity).attributes.remove((item as ParadaCompleta).nombre); owner.stops.removeIf(FunctionPredicate(ActionHandler(item, 8))); owner.layoutDynamicStops.removeView(payload as LinearLayout)
            }
        }
    }
}

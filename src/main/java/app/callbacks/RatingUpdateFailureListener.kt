/*
 * Firestore failure callback that writes the rating to the booking's calificationToDriver field,
 * then dismisses the dialog and runs MapTripReservaRunnable whether or not that write succeeds.
 */
package app.callbacks

import android.app.Dialog
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.firestore.FirebaseFirestore
import com.evbevel.auty.activities.MapTripReservaActivity

class RatingUpdateFailureListener(
    private val firestore: FirebaseFirestore,
    private val bookingId: String,
    private val rating: Float,
    private val dialog: Dialog,
    private val activity: MapTripReservaActivity
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        firestore.collection("BookingsReservas").document(bookingId).update("calificationToDriver", rating)
            .addOnCompleteListener { dialog.dismiss(); MapTripReservaRunnable(activity, 0).run() }
    }
}

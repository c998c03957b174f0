/*
 * Handles three button actions on MapTripMudanzaActivity, picked by the type code. Code 0 opens
 * chat for the current booking. Code 1 shows a bottom-sheet confirmation for cancelling. Any other
 * value leaves for the main map once payment allows it. Leaving first removes the booking's
 * location listener and the Firestore snapshot listener held on the activity, and clears their
 * fields, so no updates for this trip keep arriving after navigation.
 */
package app.callbacks

import android.content.Intent
import android.view.View
import com.google.android.material.button.MaterialButton
import com.evbevel.auty.R
import com.evbevel.auty.activities.ChatActivity
import com.evbevel.auty.activities.MapTripMudanzaActivity

class MapTripClickListener(
    private val activity: MapTripMudanzaActivity,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                // An empty bookingId leaves nothing to chat about, so the tap does nothing.
                if (activity.bookingId.isNotEmpty()) {
                    val intent = Intent(activity, ChatActivity::class.java).apply {
                        putExtra("idBooking", activity.bookingId)
                        val nombre = activity.binding.tvDriverName.text.toString()
                        // Uses "Conductor" while the driver name label is still empty.
                        putExtra("nombreOtro", if (nombre.isNotEmpty()) nombre else "Conductor")
                    }
                    activity.startActivity(intent)
                }
            }
            1 -> {
                // Skips the dialog while the activity is finishing, to avoid attaching a window to
                // a closing screen.
                if (!activity.isFinishing) {
                    val dialogView = activity.layoutInflater.inflate(2131558486, null)
                    val dialog = com.google.android.material.bottomsheet.BottomSheetDialog(activity, 2132017480)
                    dialog.setContentView(dialogView)

                    // The sheet content fades in from fully transparent over 300 ms.
                    dialogView.alpha = 0f
                    dialogView.animate().alpha(1f).setDuration(300).start()

                    // The confirm button hands the dialog and activity to
                    // DialogActionClickListener with code 6. The back button only dismisses the
                    // sheet.
                    dialogView.findViewById<MaterialButton>(R.id.btnConfirmarCancelarConductor)?.setOnClickListener(DialogActionClickListener(6, dialog, activity))
                    dialogView.findViewById<MaterialButton>(R.id.btnVolverAtrasCancelarBooking)?.setOnClickListener {
                        dialog.dismiss()
                    }
                    dialog.show()
                }
            }
            else -> {
                // Leaving is blocked only while a positive total is unpaid. A total of 0.0 lets
                // the user leave before payment is processed.
                if (!activity.isPaymentProcessed && activity.totalPrice > 0.0) {
                    app.helpers.Messages.showWarning("Espera, procesando el pago...", activity)
                } else {
                    val geo = activity.bookingPath
                    if (geo != null) {
                        val eventListener = activity.bookingListener
                        if (eventListener != null) {
                            // The listener has to be removed from the same location reference that
                            // bookingPath gives, so this runs before bookingPath is cleared.
                            activity.geoProvider.getWorkingLocationRef(geo).removeEventListener(eventListener)
                        }
                        activity.bookingListener = null
                        activity.bookingPath = null
                    }
                    activity.snapshotListener?.remove()
                    activity.snapshotListener = null
                    activity.goToMapa()
                }
            }
        }
    }
}

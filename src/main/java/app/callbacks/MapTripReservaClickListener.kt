/*
 * Handles three kinds of click on MapTripReservaActivity, chosen by action code. Code 0 dismisses
 * the offers dialog, code 1 opens the calification card bottom sheet, and any other code opens
 * ChatActivity. Unlike the MapTripActivity listener, the chat intent also carries the driver id
 * and the signed-in client id, and the sheet's buttons are wired with different action codes.
 */
package app.callbacks

import android.content.Intent
import android.view.View
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.evbevel.auty.R
import com.evbevel.auty.activities.ChatActivity
import com.evbevel.auty.activities.MapTripReservaActivity

/**
 * Listener de clics para MapTripReservaActivity.
 * Cubre el cierre del diálogo, el diálogo de acciones y el botón de chat.
 */
internal class MapTripReservaClickListener(
    private val activity: MapTripReservaActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            // Does nothing when offersDialog is null.
            0 -> activity.offersDialog?.dismiss()

            1 -> {
                // No dialog is created once the activity is finishing.
                if (activity.isFinishing) return
                val dialogView = activity.layoutInflater.inflate(R.layout.dialog_card_calification, null)
                val sheet = com.google.android.material.bottomsheet.BottomSheetDialog(activity, R.style.BottomSheetStyle)
                sheet.setContentView(dialogView)
                dialogView.findViewById<MaterialButton>(R.id.inputDialog)?.setOnClickListener(
                    DialogActionClickListener(7, sheet, activity)
                )
                dialogView.findViewById<MaterialButton>(R.id.dismissDialog)?.setOnClickListener(
                    DismissClickListener(sheet, 4)
                )
                dialogView.alpha = 0f
                dialogView.animate().alpha(1f).setDuration(300).start()
                sheet.show()
            }

            else -> {
                // Without a booking id the click is ignored.
                val currentBookingId = activity.bookingId ?: return
                val intent = Intent(activity, ChatActivity::class.java).apply {
                    putExtra("idBooking", currentBookingId)
                    val driverName = activity.binding.driverNameText.text.toString()
                    putExtra("nombreOtro", driverName.ifEmpty { "Conductor" })
                    // A missing driver id or signed-in user is sent as an empty string, so both
                    // extras are always present in the intent.
                    putExtra("idDriver", activity.driverId ?: "")
                    putExtra("idClient", FirebaseAuth.getInstance().currentUser?.uid ?: "")
                }
                activity.startActivity(intent)
            }
        }
    }
}

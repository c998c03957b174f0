/*
 * Handles two kinds of click on MapTripActivity, chosen by action code. Code 0 opens a bottom
 * sheet built from the calification card layout. Any other code opens ChatActivity for the current
 * booking. The sheet's two buttons get listeners bound to this sheet instance, so their handlers
 * act on the dialog created here.
 */
package app.callbacks

import android.content.Intent
import android.view.View
import com.google.android.material.button.MaterialButton
import com.evbevel.auty.R
import com.evbevel.auty.activities.ChatActivity
import com.evbevel.auty.activities.MapTripActivity

/**
 * Listener de clics para MapTripActivity.
 * Cubre el diálogo de acciones y el botón de chat.
 */
internal class MapTripClickListener2(
    private val activity: MapTripActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // No dialog is created once the activity is finishing.
                if (activity.isFinishing) return
                val dialogView = activity.layoutInflater.inflate(R.layout.dialog_card_calification, null)
                val sheet = com.google.android.material.bottomsheet.BottomSheetDialog(activity, R.style.BottomSheetStyle)
                sheet.setContentView(dialogView)
                dialogView.findViewById<MaterialButton>(R.id.inputDialog)?.setOnClickListener(
                    DialogActionClickListener(4, sheet, activity)
                )
                dialogView.findViewById<MaterialButton>(R.id.dismissDialog)?.setOnClickListener(
                    DismissClickListener(sheet, 0)
                )
                // Starting at alpha 0 and animating to 1 over 300 ms fades the content in as the
                // sheet appears.
                dialogView.alpha = 0f
                dialogView.animate().alpha(1f).setDuration(300).start()
                sheet.show()
            }
            else -> {
                // Without a booking id there is no chat to open, so the click does nothing.
                val id = activity.bookingId ?: return
                val intent = Intent(activity, ChatActivity::class.java).apply {
                    putExtra("idBooking", id)
                    val driverName = activity.binding.driverNameText.text.toString()
                    // Falls back to "Conductor" when the driver name view shows no text.
                    putExtra("nombreOtro", driverName.ifEmpty { "Conductor" })
                }
                activity.startActivity(intent)
            }
        }
    }
}

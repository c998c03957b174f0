/*
 * Handles clicks on MapTripGruaActivity's trip actions, with the behaviour picked by kind. Kind 0
 * builds and fades in a bottom sheet whose two buttons get their own listeners; any other kind
 * opens ChatActivity for the booking in progress.
 */
package app.callbacks

import android.content.Intent
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.evbevel.auty.R
import com.evbevel.auty.activities.ChatActivity
import com.evbevel.auty.activities.MapTripGruaActivity

/**
 * kind 0 opens the sheet that cancels the service; any other kind opens the chat for the current booking.
 */
class TripActionClickListener(
    val activity: MapTripGruaActivity,
    val kind: Int,
) : android.view.View.OnClickListener {

    override fun onClick(view: android.view.View) {
        when (kind) {
            0 -> {
                // No sheet is shown once the activity is finishing, since a dialog needs a live
                // activity window.
                if (activity.isFinishing) return

                val sheetView = activity.layoutInflater.inflate(R.layout.bottom_sheet_calificar, null)
                val dialog = BottomSheetDialog(activity, R.style.BottomSheetDialogTheme)
                dialog.setContentView(sheetView)

                // The sheet starts fully transparent and fades to opaque over 300 ms.
                sheetView.alpha = 0f
                sheetView.animate().alpha(1f).setDuration(300).start()

                sheetView.findViewById<MaterialButton>(R.id.btnGuardar)?.setOnClickListener(
                    DialogActionClickListener(5, dialog, activity)
                )
                sheetView.findViewById<MaterialButton>(R.id.btnCancelar)?.setOnClickListener(
                    DismissClickListener(dialog, 1)
                )

                dialog.show()
            }
            else -> {
                // Without a booking id there is no chat to open, so the click does nothing.
                val bookingId = activity.bookingId ?: return
                val intent = Intent(activity, ChatActivity::class.java)
                intent.putExtra("idBooking", bookingId)
                val nombre = activity.binding.nameText.text.toString()
                // A blank name text falls back to a generic label for the other party.
                intent.putExtra("nombreOtro", nombre.ifEmpty { "Operador de grúa" })
                activity.startActivity(intent)
            }
        }
    }
}

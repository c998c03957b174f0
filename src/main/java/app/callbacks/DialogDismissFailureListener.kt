/*
 * On a failed task, it closes the given dialog and sends the moving-trip screen back to the map.
 * The mode value does not change what happens.
 */
package app.callbacks

import android.app.Dialog
import com.google.android.gms.tasks.OnFailureListener
import com.evbevel.auty.activities.MapTripMudanzaActivity

class DialogDismissFailureListener(
    private val dialog: Dialog,
    private val activity: MapTripMudanzaActivity,
    private val mode: Int,  // both modes behave the same
) : OnFailureListener {

    override fun onFailure(e: Exception) {
        when (mode) {
            0 -> {
                // The dialog is dismissed before goToMapa runs, so the dialog is already closed
                // when the screen moves on.
                dialog.dismiss()
                activity.goToMapa()
            }
            else -> {
                dialog.dismiss()
                activity.goToMapa()
            }
        }
    }
}

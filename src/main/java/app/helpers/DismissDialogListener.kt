package app.helpers

import android.app.Dialog
import android.view.View

/** A dialog button that closes its dialog, then runs the action. */
class DismissDialogListener(private val dialog: Dialog, private val action: () -> Unit, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // The dialog is dismissed first, so the action runs with it already closed.
        dialog.dismiss()
        action()
    }
}

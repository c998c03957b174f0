/*
 * Clears the payment manager's dialog state when a bottom sheet closes by stopping any pending
 * poll callback and dropping the status view and dialog references.
 */
package app.payment

import android.content.DialogInterface
import com.google.android.material.bottomsheet.BottomSheetDialog

class PaymentDialogDismissListener(
    @JvmField val manager: WompiPaymentManager,
    @JvmField val dialog: BottomSheetDialog
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface) {
        // Acts only if the closed sheet is still the current one, so a stale sheet cannot wipe the
        // state of a newer sheet.
        if (manager.dialog == dialog) {
            manager.pollRunnable?.let { manager.timeoutHandler.removeCallbacks(it) }
            manager.pollRunnable = null
            manager.statusView   = null
            manager.dialog       = null
        }
    }
}

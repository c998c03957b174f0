package app.callbacks

import android.view.View
import com.evbevel.auty.fragments.MetodoPagoBottomSheet

/** A payment option of the sheet: it becomes the selection, the screen hears of it and the sheet closes. */
class PaymentClickListener(
    val methodName: String,
    val fragment: MetodoPagoBottomSheet,
    val container: View,
    val containerId: Int,
    val emoji: String,
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.selectedMethod = methodName
        // No cost centre and no company: a personal method.
        fragment.listener("", methodName, emoji, "")
        // The sheet closes after the listener, so the listener runs while the sheet is still
        // attached.
        fragment.dismiss()
    }
}

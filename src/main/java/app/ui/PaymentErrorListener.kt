/*
 * Reacts to a failed task for the payment-method sheet, with the action chosen by mode.
 */
package app.ui

import com.google.firebase.firestore.SetOptions
import com.evbevel.auty.fragments.MetodoPagoBottomSheet

class PaymentErrorListener(val sheet: MetodoPagoBottomSheet, val method: String, val mode: Int) : com.google.android.gms.tasks.OnFailureListener {

    override fun onFailure(e: Exception) {
        when (mode) {
            0 -> {
                // Mode 0 reports the empresa option with the given method to the sheet's listener,
                // but only while the sheet is still added.
                if (sheet.isAdded) {
                    sheet.listener("", "empresa", "🏢", method)
                    sheet.dismiss()
                }
            }
            else -> {
                val ref = sheet.firestore.collection("Clients").document(sheet.userId)
                // Any other mode stores the method as the client's default, and merge keeps the
                // document's other fields.
                ref.set(
                    mapOf(
                        "metodosPago" to mapOf("predeterminado" to method)
                    ),
                    SetOptions.merge()
                )
            }
        }
    }
}

/*
 * Handles a failed Firestore write of a payment method by writing it again into the client's
 * document under Clients/userId. The card is stored under metodosPago, keyed by the masked number,
 * with the full number as numero. On success it hands off to PaymentLinkedCallback through
 * SuccessDispatcher mode 3.
 */
package app.callbacks

import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.firestore.SetOptions
import com.evbevel.auty.activities.MetodosPagoActivity

class PaymentMethodSaveFailure(
    private val index: Int,
    private val activity: MetodosPagoActivity,
    private val maskedNumber: String,
    private val cardNumber: String,
    private val cardType: String
) : com.google.android.gms.tasks.OnFailureListener {

        // Writes the payment method again, merged into the client's document
        override fun onFailure(e: Exception) {
            // SetOptions.merge keeps the document's other fields and other metodosPago entries, so
            // only this card's entry is written.
            activity.firestore
            .collection("Clients")
            .document(activity.userId)
            .set(
            mapOf(
                Pair("metodosPago", mapOf(
                    Pair(maskedNumber, mapOf(
                        Pair("numero", cardNumber)
                    ))
                ))
            ), SetOptions.merge()
        )
            .addOnSuccessListener(SuccessDispatcher(3, PaymentLinkedCallback(activity, index, cardNumber, cardType)))
        }
}

package app.callbacks

import com.google.firebase.auth.FirebaseAuth
import com.evbevel.auty.activities.AgregarTarjetaActivity

class PaymentSourceCreator(private val activity: AgregarTarjetaActivity) : (Any?, Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val paymentMethodId = p1 as String
        val displayNumber   = p2 as String
        val cardBrand       = p3 as String?

        // The number is cleared once the link answers: the saved card's type is read from it.
        activity.etCvc.text?.clear()
        activity.setLoading("Vinculando tarjeta...", true)

        // Fall back to a generated address when the user has no e-mail
        val email = FirebaseAuth.getInstance().currentUser?.email ?: "${activity.userId}@users.example"

        // Mode 1 sends failures to the linking branch, which logs the error and shows the generic
        // retry message.
        activity.functions.getHttpsCallable("crearFuenteDePago")
            .call(mapOf("token" to paymentMethodId, "customerEmail" to email))
            .addOnSuccessListener(TaskResultDispatcher(1, FirestoreResultHandler(activity, displayNumber, cardBrand, 0)))
            .addOnFailureListener(CardLinkFailureListener(activity, 1))

        return Unit
    }
}

/*
 * Acts as a failure listener whose operation code picks one of six follow-ups, several of which
 * continue the normal flow. These are saving a card, starting a tow booking, reloading a tow trip,
 * saving a Daviplata account, reporting a Wompi charge failure and retrying a payment status
 * check. The untyped context and extra are cast per branch, so pairing a code with the wrong
 * objects throws ClassCastException inside onFailure.
 */
package app.callbacks

import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.evbevel.auty.activities.AgregarTarjetaActivity
import com.evbevel.auty.activities.EsperaGruaActivity
import com.evbevel.auty.activities.MapTripGruaActivity
import com.evbevel.auty.activities.MetodosPagoActivity
import app.helpers.AppHelper
import app.payment.PagoConfig
import app.payment.WompiPaymentManager

/**
 * Shared OnFailureListener; `operation` selects which failure handling runs.
 */
class SwitchFailureListener : OnFailureListener {
    val operation: Int
    val context: Any
    val extra: Any
    val value: String

    constructor(context: Any, extra: Any, value: String, operation: Int) {
        this.operation = operation
        this.context = context
        this.extra = extra
        this.value = value
    }

    /**
     * Sets the same fields as the first constructor but takes value and extra in swapped order.
     * Callers choose between them by argument types.
     */
    constructor(context: Any, value: String, extra: Any, operation: Int) {
        this.operation = operation
        this.context = context
        this.value = value
        this.extra = extra
    }

    /**
     * Always runs branch 3. Context carries the string saved under cedula, and extra is the
     * payment-methods screen.
     */
    constructor(value: String, context: String, extra: MetodosPagoActivity) {
        this.operation = 3
        this.value = value
        this.context = context
        this.extra = extra
    }

    @Suppress("UNCHECKED_CAST")
    override fun onFailure(e: Exception) {
        when (operation) {
            0 -> {
                // Store the card list and make its token the default payment method
                val activity = context as AgregarTarjetaActivity
                val reference = activity.db.collection("Clients").document(activity.userId)
                val metodosPago = mapOf(
                    "tarjetas" to listOf(extra),
                    "tokenPredeterminado" to value,
                    "predeterminado" to "Tarjeta déb/créd"
                )
                // Merge keeps other metodosPago entries, but tarjetas is written as a one-element
                // list holding extra.
                reference.set(mapOf("metodosPago" to metodosPago), SetOptions.merge())
                    .addOnSuccessListener(TaskResultDispatcher(0, CardLinkCallback(activity, 0)))
                    .addOnFailureListener(CardLinkFailureListener(activity, 0))
            }
            1 -> {
                // Proceed with the user's first name, or "Cliente" when none is known
                val currentUser = FirebaseAuth.getInstance().currentUser
                // Example: "  Ana María " gives "Ana". A blank display name gives an empty string
                // rather than "Cliente", because split always returns at least one element.
                val firstName = currentUser?.displayName?.trim()?.split(Regex("\\s+"))?.firstOrNull()
                    ?: "Cliente"
                (context as EsperaGruaActivity).createBooking(value, extra as List<String>, firstName)
            }
            2 -> {
                val detail = extra as String
                val activity = context as MapTripGruaActivity
                // Reloads the tow trip document whose id is value and hands it, with detail, to
                // TripSnapshotHandler in mode 1. No failure listener is attached.
                FirebaseFirestore.getInstance().collection("HistoriesGrua").document(value).get()
                    .addOnSuccessListener(
                        TaskResultDispatcher(21, TripSnapshotHandler(activity, value, detail, 1))
                    )
            }
            3 -> {
                // Value is stored as the account number. Merge leaves the card entries under
                // metodosPago in place.
                val daviplata = mapOf("numero" to value, "cedula" to (context as String))
                val metodosPago = mapOf("daviplata" to daviplata)
                val update = mapOf("metodosPago" to metodosPago)
                val activity = extra as MetodosPagoActivity
                activity.db.collection("Clients").document(activity.userId).set(update, SetOptions.merge())
                    .addOnSuccessListener(SuccessDispatcher(4, PaymentUpdateCallback(activity, value, 3)))
            }
            4 -> {
                val manager = context as WompiPaymentManager
                manager.dismissDialog()
                AppHelper.logger.logError("PagoWompiManager", e)
                val config = extra as PagoConfig
                // An empty value falls back to config.metodo, both here and in the dialog below.
                AppHelper.recordToCrashlytics(
                    e,
                    "cobrarAlFinalizar",
                    mapOf(
                        "idViaje" to config.idViaje,
                        "servicio" to config.servicio.orEmpty(),
                        "metodo" to value.ifEmpty { config.metodo }
                    )
                )
                manager.showFailureDialog(
                    value.ifEmpty { config.metodo },
                    "ERROR"
                )
            }
            else -> {
                // Retry the status check every 3 seconds until 40 attempts were made
                val manager = context as WompiPaymentManager
                // This branch reads attempts but never increases it, so the count must advance
                // elsewhere for polling to stop.
                if (manager.attempts >= 40) {
                    manager.cancelTimeout()
                    manager.dismissDialog()
                    manager.showFailureDialog(value, "TIMEOUT")
                } else {
                    // Extra must be a TripMarkerRunnable, which is reposted on the manager's
                    // handler after 3 seconds.
                    manager.mHandler.postDelayed(extra as TripMarkerRunnable, 3_000L)
                }
            }
        }
    }
}

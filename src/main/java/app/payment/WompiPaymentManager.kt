/*
 * Runs one end-of-trip charge at a time, with its state held in this object's fields. begin stores
 * the trip's PagoConfig and the screen's PaymentCallback, then chains into handlers that read the
 * client and charge the trip. Two main-looper handlers carry the timed work: mHandler carries the
 * gateway poll in timeoutRunnable, and timeoutHandler carries the sheet's seconds counter in
 * pollRunnable. beginRedirect parks the approval in pendingResult until the screen is resumed, and
 * showFailureDialog clears inProgress so its retry button can call begin again. reset removes the
 * listeners, the queued runnables and the sheet.
 */
package app.payment

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import app.callbacks.DialogActionClickListener
import app.callbacks.DialogFailureListener2
import app.callbacks.DispatchRunnable
import app.callbacks.ErrorLogListener
import app.callbacks.SnapshotEventHandler
import app.callbacks.SuccessDispatcher2
import app.callbacks.SwitchFailureListener
import app.callbacks.TripMarkerRunnable
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.functions.FirebaseFunctions

/**
 * The end-of-trip charge. begin reads the client's saved methods, then the "cobrarAlFinalizar"
 * callable charges the trip (PaymentResultHandler); a pending gateway charge is polled with
 * "consultarTransaccion" every 3 s and watched on the booking document, a manual one waits for
 * the driver's "pagoConfirmado". The approval reaches the screen's PaymentCallback once it is in
 * front again.
 */
class WompiPaymentManager(@JvmField val activity: AppCompatActivity) {
    @JvmField val functions: FirebaseFunctions = FirebaseFunctions.getInstance()
    @JvmField val db: FirebaseFirestore = FirebaseFirestore.getInstance()
    /**
     * Holds only the gateway poll (timeoutRunnable).
     */
    @JvmField val mHandler = Handler(Looper.getMainLooper())
    /**
     * Holds only the sheet's counter (pollRunnable), which TaggedTask reposts to itself each
     * second.
     */
    @JvmField val timeoutHandler = Handler(Looper.getMainLooper())

    /**
     * Set by begin; while it is null, chargeOnFinish, the listeners and the booking writes do
     * nothing.
     */
    @JvmField var request: PagoConfig? = null
    /**
     * Cleared by reset, so any later delivery through callback?. is dropped.
     */
    @JvmField var callback: PaymentCallback? = null
    @JvmField var statusListener: ListenerRegistration? = null
    @JvmField var paymentListener: ListenerRegistration? = null
    @JvmField var dialog: BottomSheetDialog? = null
    @JvmField var statusView: TextView? = null
    /**
     * TaggedTask keeps running only while it is the object stored here, so replacing or clearing
     * this field stops the count.
     */
    @JvmField var pollRunnable: Runnable? = null
    @JvmField var timeoutRunnable: Runnable? = null
    @JvmField var wompiId = ""
    @JvmField var redirectRef = ""
    @JvmField var attempts = 0
    @JvmField var inProgress = false
    /**
     * Stops a second beginRedirect from delivering again; begin sets it back to false.
     */
    @JvmField var awaitingReturn = false
    /**
     * The approval (method, reference) waiting for the screen to be in front.
     */
    @JvmField var pendingResult: Pair<String, String>? = null

    fun begin(config: PagoConfig, gate: PaymentCallback) {
        // One charge per trip: a second call while one runs is ignored.
        if (inProgress) return
        inProgress = true
        awaitingReturn = false
        request = config
        callback = gate
        // The pending sheet opens before the client read, so the wait shows at once.
        showPendingDialog(config.metodo, fromGateway = false)
        db.collection("Clients").document(config.idCliente ?: "").get()
            .addOnSuccessListener(SuccessDispatcher2(PaymentResultHandler(1, this, config.metodo), 15))
            .addOnFailureListener(DialogFailureListener2(10, this, config.metodo))
    }

    /**
     * metodo is what the callable charges, while metodoUsado goes to the result handler, so the
     * two can differ.
     */
    fun chargeOnFinish(metodo: String, metodoUsado: String) {
        val cfg = request ?: return
        functions.getHttpsCallable("cobrarAlFinalizar").call(
            mapOf(
                "idViaje" to cfg.idViaje, "idCliente" to cfg.idCliente, "idConductor" to cfg.idConductor,
                "precio" to cfg.precio, "metodo" to metodo, "servicio" to cfg.servicio,
                "coleccion" to cfg.coleccion, "desgloseTarifa" to cfg.desgloseTarifa
            )
        )
            .addOnSuccessListener(SuccessDispatcher2(PaymentResultHandler(0, this, metodoUsado), 16))
            .addOnFailureListener(SwitchFailureListener(this, metodo, cfg, 4))
    }

    /**
     * Callers may be on any thread; the sheet is always built on the UI thread.
     */
    fun showPendingDialog(metodo: String, fromGateway: Boolean) =
        activity.runOnUiThread(PaymentDialogShower(this, metodo, fromGateway))

    fun dismissDialog() {
        dialog?.dismiss()
    }

    /** Polls the gateway for wompiId every 3 s; ResultCallback kind 4 reposts it until a final answer or 40 attempts. */
    fun scheduleTimeout(metodo: String, wompiId: String) {
        // Clears any queued poll first, so at most one poll sits in mHandler and the attempt count
        // starts again at 0.
        cancelTimeout()
        attempts = 0
        timeoutRunnable = TripMarkerRunnable(metodo, this, wompiId, request, 4).also { mHandler.postDelayed(it, 3000L) }
    }

    fun cancelTimeout() {
        timeoutRunnable?.let(mHandler::removeCallbacks)
        timeoutRunnable = null
    }

    /** Watches the booking for the gateway's result while the charge is pending. */
    fun listenForResult(metodo: String) {
        // Removes the old registration before adding a new one, so repeated calls don't stack
        // listeners.
        statusListener?.remove()
        val handler = SnapshotEventHandler(SnapshotEventHandler.KIND_WOMPI_STATUS, this, metodo)
        // With no request, bookingRef is null and no listener is kept.
        statusListener = bookingRef()?.addSnapshotListener { snapshot, error -> handler.onEvent(snapshot, error) }
    }

    /** Watches the booking for the driver's confirmation of a manual payment. */
    fun listenForPaymentUpdates() {
        val cfg = request ?: return
        paymentListener?.remove()
        val handler = SnapshotEventHandler(SnapshotEventHandler.KIND_WOMPI_PAYMENT, this, cfg)
        paymentListener = bookingRef()?.addSnapshotListener { snapshot, error -> handler.onEvent(snapshot, error) }
    }

    /**
     * The trailing number (1, 2 or 3) only labels the write in ErrorLogListener when it fails.
     */
    fun saveWompiResult(status: String, metodo: String) =
        save(mapOf("resultadoWompi" to status, "metodoPagoFinal" to metodo), 1)

    fun markPaymentConfirmed(metodo: String, wompiId: String) =
        save(mapOf("pagoConfirmado" to true, "metodoPagoFinal" to metodo, "wompiId" to wompiId), 2)

    /**
     * pagoConfirmado starts as false here; listenForPaymentUpdates watches for the driver to
     * change it.
     */
    fun saveManualPayment(metodo: String) =
        save(mapOf("pagoConfirmado" to false, "metodoPagoFinal" to metodo), 3)

    /** The payment is done: the approval goes to the screen now, or when it is in front again. */
    fun beginRedirect(metodo: String, referencia: String) {
        if (awaitingReturn) return
        awaitingReturn = true
        // Stops the poll before the approval goes out, so a late poll answer meets a finished
        // charge.
        cancelTimeout()
        dismissDialog()
        pendingResult = metodo to referencia
        // When the screen is not resumed, the result stays in pendingResult until
        // resumeAfterReturn is called.
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) resumeAfterReturn()
    }

    fun resumeAfterReturn() {
        val (metodo, referencia) = pendingResult ?: return
        // Cleared before dispatch, so a second call finds nothing and doesn't deliver twice.
        pendingResult = null
        activity.runOnUiThread(DispatchRunnable(this, metodo, referencia, 2))
    }

    fun showFailureDialog(metodo: String, status: String) = activity.runOnUiThread {
        // Cleared before the isFinishing check, so a new begin is allowed even when no sheet is
        // shown.
        inProgress = false
        if (activity.isFinishing) return@runOnUiThread
        dismissDialog()
        // Example: "VOIDED" gets the same "rejected" text as "DECLINED"; any status not listed
        // gets the generic text.
        val message = when (status) {
            "SIN_DATOS" -> "No tienes datos de $metodo guardados. Agrégalos en Métodos de pago o paga directo al conductor."
            "TIMEOUT" -> "No recibimos la confirmación del pago con $metodo."
            "DECLINED", "VOIDED" -> "El pago con $metodo fue rechazado."
            else -> "No pudimos procesar el pago con $metodo."
        }
        // The screen stops its own wait (and its "payment is slow" notice) as the sheet takes over.
        callback?.onPaymentError(message)
        val sheet = BottomSheetDialog(activity)
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.parseColor("#1E2C3D"))
            setPadding(48, 48, 48, 48)
        }
        for ((text, size) in listOf("Pago no completado" to 20f, message to 14f)) root.addView(TextView(activity).apply {
            this.text = text; textSize = size; gravity = Gravity.CENTER; setTextColor(Color.WHITE); setPadding(0, 0, 0, 24)
        })
        root.addView(MaterialButton(activity).apply {
            text = "Reintentar"
            // Retry starts over with the stored request and callback; after reset has cleared
            // callback, the tap only closes the sheet.
            setOnClickListener { sheet.dismiss(); request?.let { cfg -> callback?.let { begin(cfg, it) } } }
        })
        root.addView(MaterialButton(activity).apply {
            text = "Pagar directo al conductor"
            setOnClickListener(DialogActionClickListener(14, sheet, this@WompiPaymentManager))
        })
        sheet.setOnDismissListener(PaymentDialogDismissListener(this, sheet))
        sheet.setContentView(root)
        sheet.show()
        // Kept in dialog, so dismissDialog and reset close this sheet too.
        dialog = sheet
    }

    /** Stops every poll, listener and sheet; the screen is going away. */
    fun reset() {
        cancelTimeout()
        // Removes the counter from the handler it was posted on.
        pollRunnable?.let(timeoutHandler::removeCallbacks)
        statusListener?.remove()
        statusListener = null
        paymentListener?.remove()
        paymentListener = null
        dismissDialog()
        callback = null
        inProgress = false
    }

    /**
     * Falls back to the "Bookings" collection when coleccion is null, and returns null when there
     * is no request.
     */
    private fun bookingRef() = request?.let { db.collection(it.coleccion ?: "Bookings").document(it.idViaje) }

    private fun save(fields: Map<String, Any>, logKind: Int) {
        // Only a failed write is observed, and it is logged under logKind; success is not
        // reported.
        bookingRef()?.update(fields)?.addOnFailureListener(ErrorLogListener(logKind))
    }
}

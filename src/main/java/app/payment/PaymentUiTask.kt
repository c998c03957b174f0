package app.payment

/** Tells the screen, on the UI thread: kind 0 the method has no saved data, kind 1 a manual payment waits for the driver. */
class PaymentUiTask(private val kind: Int, private val manager: WompiPaymentManager, private val metodo: String) : Runnable {
    override fun run() {
        when (kind) {
            // Any kind but 0 reports pending. Once reset clears the callback, nothing is told.
            0 -> manager.callback?.onPaymentError("Sin datos guardados para $metodo")
            else -> manager.callback?.onPaymentPending(metodo)
        }
    }
}

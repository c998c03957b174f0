package app.payment

/** What a trip screen hears of its payment: approved (method, reference), waiting for the driver, or failed. */
interface PaymentCallback {
    fun onPaymentApproved(metodo: String, referencia: String)

    /**
     * A manual method: the driver has yet to confirm.
     */
    fun onPaymentPending(metodo: String)

    fun onPaymentError(mensaje: String)
}

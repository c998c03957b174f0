/*
 * Immutable holder for four payment-source strings, whose toString prints each field by name.
 */
package app.callbacks

data class TarjetaItem(
    val paymentSourceId: String,
    val ultimosDigitos: String,
    val franquicia: String,
    val tipo: String
) {
    override fun toString(): String = "TarjetaItem(paymentSourceId=$paymentSourceId, ultimosDigitos=$ultimosDigitos, franquicia=$franquicia, tipo=$tipo)"
}

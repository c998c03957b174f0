/*
 * Holds the data for one trip payment, and lets a caller get a copy in which only the payment
 * method is swapped.
 */
package app.payment

data class PagoConfig(
    val idViaje:       String,
    val idCliente:     String?,
    val idConductor:   String,
    val precio:        Double,
    val metodo:        String,
    val servicio:      String?,
    val coleccion:     String?,
    val colorAccent:   String?,
    val desgloseTarifa: Map<*, *>?,
)

/**
 * Builds a new instance field by field, so every value except the method carries over and the
 * receiver stays unchanged.
 */
fun PagoConfig.withMethod(newMethod: String): PagoConfig {
    return PagoConfig(
        idViaje, idCliente, idConductor, precio,
        newMethod,
        servicio, coleccion, colorAccent, desgloseTarifa
    )
}

/*
 * Holds a price range, its multiplier, two reason texts and demand level.
 */
package app.helpers

data class ResultadoPrecio(
    val precioMin:     Double,
    val precioMax:     Double,
    val multiplicador: Double,
    val razon:         String,
    val razonIA:       String,
    val nivelDemanda:  String
)

/*
 * Groups header texts, the total, two stats items, payment label and icon, two default messages,
 * and a confirm callback taking a Float and a Dialog.
 */
package app.helpers

import android.app.Dialog

data class Config(
    val header: HeaderTexts,
    val total: Double,
    val tipoServicio: String,
    val statsPrimero: StatsItem,
    val statsSegundo: StatsItem,
    val metodoPagoTexto: String,
    val metodoPagoIconRes: Int,
    val ratingValidationMessage: String = "Por favor califica a tu autypp",
    val confirmText: String = "FINALIZAR VIAJE",
    val onConfirm: (Float, Dialog) -> Unit
)

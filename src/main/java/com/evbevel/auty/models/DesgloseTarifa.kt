/*
 * Holds one fare breakdown as totals plus itemised lines, and flattens it into string-keyed maps.
 */
package com.evbevel.auty.models

/**
 * Desglose de tarifa para una mudanza.
 */
data class DesgloseTarifa(
    val tarifaBase: Double,
    val recargos: Double,
    val comisionApp: Double,
    val totalUsuario: Double,
    val pagoConductor: Double,
    val detalles: List<LineaDesglose>
) {
    /**
     * Keys repeat the property names. Each LineaDesglose becomes a nested map of concepto, valor
     * and esSumar, in list order.
     */
    fun toMap(): Map<String, Any> = mapOf(
        "tarifaBase" to tarifaBase,
        "recargos" to recargos,
        "comisionApp" to comisionApp,
        "totalUsuario" to totalUsuario,
        "pagoConductor" to pagoConductor,
        "detalles" to detalles.map { linea -> mapOf(
            "concepto" to linea.concepto,
            "valor" to linea.valor,
            "esSumar" to linea.esSumar
        ) }
    )
}

package com.evbevel.auty.models

/**
 * Tarifas para el modo Carga.
 */
data class TarifaCarga(
    val tipoVehiculo: String = "camioneta",

    // Tarifa mínima de transporte
    val tarifaMinimaMinTransporte: Double = 350000.0,

    // Comisión de la app
    val comisionApp: Double = 0.001
)

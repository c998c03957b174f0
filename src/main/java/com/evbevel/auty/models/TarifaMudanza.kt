/*
 * Holds one moving-job rate category; comisionApp is a fraction, so 0.13 means 13%.
 */
package com.evbevel.auty.models

data class TarifaMudanza(
    val categoria: String = "mediana",
    val descripcion: String = "2–3 habitaciones",
    val tarifaBase: Double = 120000.0,
    val precioPorKm: Double = 1800.0,
    val comisionApp: Double = 0.13   // 13%
)

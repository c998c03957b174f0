package com.evbevel.auty.models

// ─── Modelos de Tarifa ────────────────────────────────────────────────────────

data class TarifaGrua(
    val tipoVehiculo: String = "sedan",
    val tarifaBase: Double = 45000.0,
    val precioPorKm: Double = 2800.0,
    val comisionApp: Double = 0.12  // 12%
)

package com.evbevel.auty.models

// ─── Tarifa por Ciudad ────────────────────────────────────────────────────────

data class TarifaCiudad(
    val ciudadId           : String = "bogota",
    val ciudadNombre       : String = "Bogotá",

    // ── Tarifas base ──────────────────────────────────────────────────────────
    val banderazo          : Double = 4_600.0,
    val precioPorKm        : Double = 1_600.0,
    val precioPorMinuto    : Double = 398.0,
    val carreraMinima      : Double = 8_000.0,

    // ── Cargo Seguridad Vial ──────────────────────────────────────────────────
    val seguridadVial      : Double = 500.0,

    // ── Recargos ──────────────────────────────────────────────────────────────
    val recargoNocturno    : Double = 3_800.0,
    val recargoFestivo     : Double = 3_800.0,
    val recargoAeropuerto  : Double = 8_000.0,
    val recargoPuerta      : Double = 1_400.0,

    // ── Trancón ───────────────────────────────────────────────────────────────
    val tarifaMinTrancon   : Double = 60.0,
    val umbralVelocidadTrancon: Double = 15.0    // velocidad bajo la cual se considera trancón
)

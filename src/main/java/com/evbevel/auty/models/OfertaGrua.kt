package com.evbevel.auty.models

/**
 * Representa la oferta de un conductor de servicio de grúa.
 */
data class OfertaGrua(

    // ── Conductor ─────────────────────────────────────────────
    var idDriver: String = "",
    var nombreDriver: String = "",
    var fotoDriver: String = "",
    var calificacion: Double = 5.0,

    // ── Oferta ────────────────────────────────────────────────
    var precio: Double = 0.0,
    var distanciaKm: Double = 0.0,
    var timestamp: Long = System.currentTimeMillis()
)

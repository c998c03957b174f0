/*
 * Holds one booking record in which several pieces of data come under two field names (client and
 * driver ids, date and time, coordinates), with a default on every property. The helper methods
 * only read these fields. Each resolves a pair by taking the first-declared field, then the other,
 * and then an empty or placeholder value, so callers get one answer without checking both names.
 * Plain status strings drive the state checks.
 */
package com.evbevel.auty.models

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/**
 * Modelo de reserva, programada o directa.
 */
data class BookingReserva(
    var id: String? = null,

    // Cliente (soporta ambos formatos de campo)
    val idCliente: String? = null,
    val idClient: String? = null,

    // Conductor
    var idConductor: String? = null,
    var idDriver: String? = null,

    // Estado
    var status: String? = "programada",
    var isDirectBooking: Boolean = false,

    // Fechas
    val fecha: String? = null,
    val hora: String? = null,
    val fechaViaje: String? = null,
    val horaViaje: String? = null,
    val fechaCompleta: String? = null,
    val timestamp: Long? = null,
    val timestampViaje: Long? = null,

    // Ruta
    val origin: String? = null,
    val destination: String? = null,
    val origin_lat: Double? = 0.0,
    val origin_lng: Double? = 0.0,
    val dest_lat: Double? = 0.0,
    val dest_lng: Double? = 0.0,
    val originLat: Double? = 0.0,
    val originLng: Double? = 0.0,
    val destinationLat: Double? = 0.0,
    val destinationLng: Double? = 0.0,
    val distance_km: Double? = 0.0,
    val duration_minutes: Long? = 0,

    // Precios
    val precio: Double? = 0.0,
    val precioAcordado: Double? = null,
    val minprice: Double? = 0.0,
    val maxprice: Double? = 0.0,

    // Servicio
    val servicio: String? = "Taxi",
    val metodoPago: String? = "Efectivo",
    val atributos: List<String>? = null,
    val paradas: List<Map<String, Any>>? = null,

    // Info cliente
    val notas: String? = null,
    val nombreCliente: String? = null,
    val telefonoCliente: String? = null,
    val correoCliente: String? = null,

    // Info conductor
    val nombreConductor: String? = null,
    val nombreDriverDirigido: String? = null,
    val placaConductor: String? = null,
    val urlFotoConductor: String? = null,
    val urlVehiculoConductor: String? = null,
    val marcaVehiculo: String? = null,
    val modeloVehiculo: String? = null,
    val ratingConductor: Double? = 0.0,

    // Negociación
    val ofertas: List<Map<String, Any>>? = null,
    val tieneofertas: Boolean? = false,
    val conductorElegido: String? = null,
    val estadoNegociacion: String? = null,

    // Metadatos
    val version: String? = "2.0",
    @ServerTimestamp val createdAt: Date? = null
) {
    // ── Helpers ──────────────────────────────────────────────────────────

    fun clienteUid(): String = idCliente ?: idClient ?: ""

    // Returns an empty string rather than null when neither id is set, and esperandoConfirmacion
    // reads that emptiness as no driver assigned.
    fun conductorUid(): String = idConductor ?: idDriver ?: ""

    // Any other status, including null, counts as inactive, and the match is case-sensitive.
    fun estaActiva(): Boolean =
        status in listOf("programada", "pending", "accepted", "started")

    // For example, idDriver "x" with status "pending" gives true, while the same status with no
    // driver id gives false.
    fun esperandoConfirmacion(): Boolean =
        conductorUid().isNotEmpty() && (status == "programada" || status == "pending")

    fun conductorConfirmado(): Boolean = status == "accepted"

    // "--" appears only when both date fields are null, and an empty but non-null fecha is
    // returned as is.
    fun fechaMostrar(): String = fecha ?: fechaViaje ?: "--"

    fun horaMostrar(): String = hora ?: horaViaje ?: "--"

    fun nombreConductorCorto(): String {
        // If both name fields are null, the elvis returns "" from the whole method.
        val raw = nombreConductor ?: nombreDriverDirigido ?: return ""
        // Trimming and splitting on runs of whitespace turns "  ana  maria " into ["ana",
        // "maria"], so the result is "Ana", and a blank name gives "".
        val partes = raw.trim().split("\\s+".toRegex())
        return partes.firstOrNull()
            ?.replaceFirstChar { it.uppercase() } ?: ""
    }

    // Inicial del primer nombre del conductor
    fun inicialesConductor(): String {
        // This uses the same name choice but keeps one letter, so "luis perez" gives "L".
        val raw = nombreConductor ?: nombreDriverDirigido ?: return ""
        return raw.trim().split("\\s+".toRegex())
            .firstOrNull()
            ?.firstOrNull()?.toString()?.uppercase() ?: ""
    }

    fun detalleVehiculo(): String = when {
        // Branch order decides the text: plate and brand give "marca modelo · PLATE", a plate
        // alone gives the uppercased plate, a brand alone gives brand and model, and neither gives
        // "".
        placaConductor.isNullOrEmpty().not() && marcaVehiculo.isNullOrEmpty().not() ->
            "$marcaVehiculo $modeloVehiculo · ${placaConductor?.uppercase()}"
        placaConductor.isNullOrEmpty().not() ->
            placaConductor?.uppercase() ?: ""
        marcaVehiculo.isNullOrEmpty().not() ->
            "$marcaVehiculo $modeloVehiculo"
        else -> ""
    }

    // The agreed price wins over precio, and 0.0 comes back only when both are null.
    fun precioFinal(): Double = precioAcordado ?: precio ?: 0.0

    // Agreed 12.0 against precio 10.0 gives true, while an agreed price equal to precio, or 0.0,
    // gives false.
    fun tienePrecioAcordado(): Boolean =
        precioAcordado != null && precioAcordado > 0 && precioAcordado != precio
}

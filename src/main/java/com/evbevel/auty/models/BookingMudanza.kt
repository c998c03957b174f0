/*
 * Holds one booking record: origin and destination addresses with coordinates, floor and elevator
 * flags, service details, fees, stops, offers and client or company data. String constants give
 * the values the text fields are compared against, and Klaxon converts a record to and from JSON.
 */
package com.evbevel.auty.models

import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import java.io.StringReader

/**
 * Every property is nullable and defaults to null, so an instance can be built from any subset of
 * fields.
 */
data class BookingMudanza(
    var id: String? = null,
    var idClient: String? = null,
    var idDriver: String? = null,
    var status: String? = null,

    // Origen
    var originAddress: String? = null,
    var originLat: Double? = null,
    var originLng: Double? = null,
    var originTipoInmueble: String? = null, // "apartamento" | "casa"
    var originPiso: Int? = null,
    var originTieneAscensor: Boolean? = null,

    // Destino
    var destAddress: String? = null,
    var destLat: Double? = null,
    var destLng: Double? = null,
    var destTipoInmueble: String? = null,
    var destPiso: Int? = null,
    var destTieneAscensor: Boolean? = null,

    // Detalles mudanza
    var tipoMudanza: String? = null, // "muebles" | "completa" | "trasteo"
    var ayudantesSolicitados: Int? = null,
    var requiereEmbalaje: Boolean? = null,
    var objetosEspeciales: String? = null,
    var notasAdicionales: String? = null,

    // Tarifas
    var tarifaBase: Double? = null,
    var tarifaAyudantes: Double? = null,
    var tarifaEmbalaje: Double? = null,
    var tarifaTotal: Double? = null,
    var distanciaKm: Double? = null,

    var paradas: List<Map<String, Any>>? = null,
    var metodoPago: String? = null,
    var nombreCliente: String? = null,
    var conductoresNotificados: List<String>? = null,
    var precioFinal: Double? = null,
    var ofertas: List<Map<String, Any>>? = null,
    var createdAt: Long? = null,
    var empresaId: String? = null,
    var centroCosto: String? = null
) {
    companion object {
        /**
         * These values go into the plain `status` string; nothing in this class enforces that
         * `status` holds one of them.
         */
        const val STATUS_CREATE = "create"
        const val STATUS_WAITING_LIST = "waiting_list"
        const val STATUS_ACCEPTED = "accepted"
        const val STATUS_ON_WAY = "on_way"
        const val STATUS_LOADING = "loading"
        const val STATUS_IN_TRANSIT = "in_transit"
        const val STATUS_UNLOADING = "unloading"
        const val STATUS_FINISHED = "finished"
        const val STATUS_CANCELLED = "cancelled"

        const val TIPO_MUEBLES = "muebles"
        const val TIPO_COMPLETA = "completa"
        const val TIPO_TRASTEO = "trasteo"

        /**
         * Values shared by `originTipoInmueble` and `destTipoInmueble`.
         */
        const val INMUEBLE_APARTAMENTO = "apartamento"
        const val INMUEBLE_CASA = "casa"

        /**
         * A new Klaxon instance is made on each call, and parse errors are not caught here.
         */
        fun fromJson(json: String): BookingMudanza? =
            Klaxon().parse<BookingMudanza>(json)
    }

    /**
     * Uses a default Klaxon, as `fromJson` does, so the two work as a pair.
     */
    fun toJson(): String = Klaxon().toJsonString(this)
}

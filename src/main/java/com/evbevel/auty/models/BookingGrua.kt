/*
 * Holds one booking as a flat set of nullable fields and converts it to and from a JSON string
 * with Klaxon, where fromJson reads back the shape that toJson writes.
 */
package com.evbevel.auty.models

import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import java.io.StringReader

/**
 * Every property defaults to null, so an empty BookingGrua() can be built without arguments.
 */
data class BookingGrua(
    var id: String? = null,
    var idClient: String? = null,
    var idDriver: String? = null,
    var status: String? = null,
    var origin: String? = null,
    var destination: String? = null,
    var originLat: Double? = null,
    var originLng: Double? = null,
    var destinationLat: Double? = null,
    var destinationLng: Double? = null,
    var time: Double? = null,
    var km: Double? = null,
    var servicio: String? = null,
    var minprice: Double? = null,
    var maxprice: Double? = null,
    var precioFinal: Double? = null,
    var tipoVehiculo: String? = null,
    var placa: String? = null,
    var motivo: String? = null,
    var metodoPago: String? = null,
    var nombreCliente: String? = null,
    var timestamp: Long? = null,
    var conductoresNotificados: List<String>? = null,
    var ofertas: List<Map<String, Any>>? = null,
    var tieneofertas: Boolean? = null,
    var pagoConfirmado: Boolean? = null,
    var resultadoWompi: String? = null,
    var empresaId: String? = null,
    var centroCosto: String? = null
) {
    /**
     * Klaxon builds the string by reflecting over the properties, and a new Klaxon instance is
     * created on each call.
     */
    fun toJson() = Klaxon().toJsonString(this)

    companion object {
        fun fromJson(json: String): BookingGrua {
            val klaxon = Klaxon()
            // The parser returns Any, so the cast on the next line throws ClassCastException when
            // the top-level JSON value is not an object, such as an array.
            val parsed = klaxon.parser(BookingGrua::class).parse(StringReader(json))
            // The double-bang turns a null mapping result into a NullPointerException, so callers
            // get either a non-null BookingGrua or an exception.
            return (klaxon.fromJsonObject(parsed as JsonObject, BookingGrua::class.java, BookingGrua::class) as BookingGrua?)!!
        }
    }
}

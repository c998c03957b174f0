/*
 * Holds a trip booking with route, stops, pricing and payment details, and converts it to and from
 * JSON through one shared Klaxon instance. Missing fields fall back to defaults: status "create",
 * payment "Efectivo", zero coordinates, time and distance.
 */
package com.evbevel.auty.models

import com.beust.klaxon.Klaxon

/**
 * Shared file-private Klaxon parser, created once so each conversion reuses it instead of building
 * a new instance.
 */
// Shared serializer for Booking JSON conversion
private val klaxon = Klaxon()

data class Booking(
    var id: String? = null,
    var servicio: String? = null,
    val idClient: String? = null,
    val idDriver: String? = null,
    val status: String? = "create",
    val timestamp: Long? = null,
    val origin: String? = null,
    val destination: String? = null,
    val originLat: Double? = 0.0,
    val originLng: Double? = 0.0,
    val destinationLat: Double? = 0.0,
    val destinationLng: Double? = 0.0,
    val stopPoints: List<Map<String,Double>>? = null,
    val stopNames: List<String>? = null,
    val time: Double? = 0.0,
    val km: Double? = 0.0,
    val minprice: Double? = null,
    val maxprice: Double? = null,
    val nivelDemanda: String? = null,
    val multiplicadorPrecio: Double? = null,
    val precioDinamico: Boolean? = null,
    val metodoPago: String? = "Efectivo",
    val empresaId: String? = null,
    val centroCosto: String? = null
){
    // Declared outside the primary constructor, so the data-class equals, hashCode, copy and
    // toString ignore it.
    var finalPrice: Double? = null
    fun toJson() = klaxon.toJsonString(this)
    companion object {
        // Klaxon's parse returns a nullable Booking, so callers must handle a null result.
        fun fromJson(json: String) = klaxon.parse<Booking>(json)
    }
}

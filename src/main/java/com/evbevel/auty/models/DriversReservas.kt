/*
 * Holds one driver's profile, approval flag, services and current vehicle as an immutable record,
 * and converts it to and from JSON text through one file-private Klaxon instance.
 */
package com.evbevel.auty.models

import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

data class DriversReservas (
    val id: String? = null,
    val nombre_completo: String? = null,
    val email: String? = null,
    val telefono: String? = null,
    val url_foto: String? = null,
    val token: String? = null,
    val aprobado: Boolean = false,
    val tipo_servicio: String? = null,
    val servicios_ofrecidos: List<String>? = null,
    val current_vehicle_details: VehicleDetails? = null
) {
    public fun toJson() = klaxon.toJsonString(this)

    companion object {
        // Klaxon's parse returns a nullable result, so callers must handle a null DriversReservas.
        public fun fromJson(json: String) = klaxon.parse<DriversReservas>(json)
    }
}

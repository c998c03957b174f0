/*
 * Holds vehicle details; each field is nullable and defaults to null, so calling the constructor
 * with no arguments builds an empty record.
 */
package com.evbevel.auty.models

data class VehicleDetails(
    val marca        : String? = null,
    val linea        : String? = null,
    val color        : String? = null,
    val placa        : String? = null,
    val url_vehiculo : String? = null,
    val modelo       : String? = null,
    val status       : String? = null
)

/*
 * Mutable registration record whose fields all start null, serialized to and from JSON through a
 * file-private Klaxon instance.
 */
package com.evbevel.auty.models

import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

data class Modelo_Registro (
    var id: String? = null,
    var nombre_completo: String? = null,
    var telefono: String? = null,
    var correo: String? = null
) {
    public fun toJson() = klaxon.toJsonString(this)

    companion object {
        // Returns null when the text yields no object.
        public fun fromJson(json: String) = klaxon.parse<Modelo_Registro>(json)
    }
}

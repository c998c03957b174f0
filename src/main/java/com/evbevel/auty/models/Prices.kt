/*
 * Fare parameters mapped to and from Firestore documents, with preset defaults for the minimum
 * value, unit value and included units.
 */
package com.evbevel.auty.models

import com.google.firebase.firestore.PropertyName

data class Prices(
    val km: Double = 0.0,
    val min: Double = 0.0,
    val minValue: Double = 7400.0,
    val unitValue: Double = 147.0,
    val difference: Double = 0.0,
    val unitsIncluded: Double = 50.0,
    // Nombre fijo del campo en la BD: "iconUrl".
    @get:PropertyName("iconUrl")
    @set:PropertyName("iconUrl")
    var iconUrl: String? = ""
) {
    /**
     * Explicit no-argument constructor reusing the primary defaults; iconUrl takes its declared
     * default.
     */
    constructor() : this(0.0, 0.0, 7400.0, 147.0, 0.0, 50.0)
}

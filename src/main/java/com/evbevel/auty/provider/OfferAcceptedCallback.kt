/*
 * Success callback for an accepted offer: logs the driver id and price under the Reservas debug
 * tag, then runs onAccepted.
 */
package com.evbevel.auty.provider

import android.util.Log

class OfferAcceptedCallback(private val idDriver: String, private val precio: Double, private val onAccepted: () -> Unit) : (Void?) -> Unit {
    override fun invoke(p1: Void?) {
        // The first $ is literal, so a precio of 25.0 logs as $25.0.
        log("✅ Oferta aceptada — $idDriver — $$precio")
        onAccepted()
    }
}

internal fun log(message: String) {
    Log.d("Reservas", message)
}

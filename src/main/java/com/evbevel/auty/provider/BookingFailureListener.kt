/*
 * Passes a failed Firestore task's exception to the callback; kind 1 only forwards it, and every
 * other kind first logs it under BOOKING_RESERVA.
 */
package com.evbevel.auty.provider

import com.google.android.gms.tasks.OnFailureListener
import app.helpers.AppHelper

class BookingFailureListener(private val kind: Int, private val callback: (Exception) -> Any?) : OnFailureListener {
    override fun onFailure(e: Exception) {
        when (kind) {
            1 -> { callback(e) }
            2 -> { AppHelper.logger.logError("BOOKING_RESERVA", e); callback(e) }
            else -> { AppHelper.logger.logError("BOOKING_RESERVA", e); callback(e) }
        }
    }
}

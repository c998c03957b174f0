/*
 * Holds an active trip's booking id, its status and an Intent factory.
 */
package app.callbacks

import android.content.Intent

data class ViajeActivo(val idBooking: String, val status: String, val intentBuilder: () -> Intent)

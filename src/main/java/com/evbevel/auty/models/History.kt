/*
 * Past trip record; defaults on every field give it a no-argument constructor.
 */
package com.evbevel.auty.models

import com.google.firebase.Timestamp

data class History(
    val destination: String = "",
    val origin: String = "",
    val price: Double = 0.0,
    val servicio: String = "",
    val timestamp: Timestamp? = null
)

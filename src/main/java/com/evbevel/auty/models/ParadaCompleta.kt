/*
 * A named map stop with coordinates and an order index, passable as a Parcelable.
 */
package com.evbevel.auty.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ParadaCompleta(
    val nombre: String = "",
    val latitud: Double = 0.0,
    val longitud: Double = 0.0,
    val orden: Int = 0
) : Parcelable

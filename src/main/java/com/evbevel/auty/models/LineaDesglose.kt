/*
 * A labelled numeric amount with an esSumar flag that defaults to true.
 */
package com.evbevel.auty.models

data class LineaDesglose(
    val concepto: String,
    val valor: Double,
    val esSumar: Boolean = true
)

/*
 * Card fields for a tokenize request; each SerializedName fixes the snake_case JSON key Gson
 * writes, so renaming a property keeps the wire format.
 */
package com.evbevel.auty.provider

import com.google.gson.annotations.SerializedName

data class TokenizarRequest(
    @SerializedName("number")      val number: String,
    @SerializedName("exp_month")   val exp_month: String,
    @SerializedName("exp_year")    val exp_year: String,
    @SerializedName("cvc")         val cvc: String,
    @SerializedName("card_holder") val card_holder: String
)

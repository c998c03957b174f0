package com.evbevel.auty.provider

import com.google.gson.annotations.SerializedName

/**
 * The card token of a tokenization answer: its id, the card brand and the last four digits.
 */
data class TokenizarData(
    @SerializedName("id")        val id: String,
    @SerializedName("brand")     val brand: String?,
    @SerializedName("last_four") val last_four: String?
)

/*
 * Gson model of a tokenize reply; data is null when the JSON lacks it.
 */
package com.evbevel.auty.provider

import com.google.gson.annotations.SerializedName

data class TokenizarResponse(@SerializedName("data") val data: TokenizarData?)

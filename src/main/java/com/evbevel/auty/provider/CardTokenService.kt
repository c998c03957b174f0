/*
 * Retrofit interface that POSTs a TokenizarRequest to tokens/cards with the given Authorization
 * header and returns a Call for a TokenizarResponse.
 */
package com.evbevel.auty.provider

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface CardTokenService {
    @POST("tokens/cards")
    fun createCardToken(
        @Header("Authorization") authorization: String,
        @Body request: TokenizarRequest
    ): Call<TokenizarResponse>
}

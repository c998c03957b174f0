package com.evbevel.auty.provider

import app.callbacks.DependencyFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Card tokenization with the payment gateway: the card goes to "tokens/cards" under the public
 * key, and the token's id, last four digits and brand come back to onSuccess.
 */
class CardProvider {
    /**
     * Built on the first verifyCard call, not when the provider is created.
     */
    private val api by lazy { DependencyFactory(7).invoke() as CardTokenService }

    fun verifyCard(
        number: String, month: String, year: String, cvc: String, holder: String,
        onSuccess: (String, String, String?) -> Any?,
        onError: (Exception) -> Unit
    ) {
        // The public key travels as a bearer token.
        api.createCardToken("Bearer $PUBLIC_KEY", TokenizarRequest(number, month, year, cvc, holder))
            .enqueue(object : Callback<TokenizarResponse> {
                override fun onResponse(call: Call<TokenizarResponse>, response: Response<TokenizarResponse>) {
                    // Retrofit gives a null body for non-2xx answers, so any rejected card or
                    // missing data reaches onError with the HTTP code.
                    val data = response.body()?.data
                    if (data == null) onError(Exception("La tarjeta no pudo verificarse (${response.code()})"))
                    else onSuccess(data.id, data.last_four.orEmpty(), data.brand)
                }

                // Network and parsing failures arrive here wrapped in an Exception.
                override fun onFailure(call: Call<TokenizarResponse>, t: Throwable) = onError(Exception(t))
            })
    }

    companion object {
        /** The gateway's public key (the merchant's "pub_" key). */
        @JvmField var PUBLIC_KEY = "pub_YOUR_WOMPI_PUBLIC_KEY"
    }
}

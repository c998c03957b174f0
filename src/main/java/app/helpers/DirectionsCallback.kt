package app.helpers

/**
 * Receives the answer of the directions call (com.bumptech.glide.d_2.A): the route, or the error
 * that stopped it.
 */
interface DirectionsCallback {
    fun onSuccess(result: RouteResult)
    fun onFailure(e: Exception)
}

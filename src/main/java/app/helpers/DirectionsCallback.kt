package app.helpers

/**
 * Receives the answer of the directions call (app.helpers.Directions.requestRoute): the route, or the error
 * that stopped it.
 */
interface DirectionsCallback {
    fun onSuccess(result: RouteResult)
    /**
     * MessageListener uses this to resume a waiting coroutine with the exception.
     */
    fun onFailure(e: Exception)
}

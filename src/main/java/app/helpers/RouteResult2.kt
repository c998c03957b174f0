package app.helpers

/**
 * The safe-route comparison: every candidate route, with the indexes of the fastest and the safest.
 */
data class RouteResult2(val rutas: List<RouteStep>, val elegidaRapidaIdx: Int, val elegidaSeguraIdx: Int)

package app.callbacks

import app.helpers.RouteResult
import com.evbevel.auty.activities.MapSelectionActivity
import org.json.JSONArray

/**
 * The selection is not stored here; it only requests a route summary, labelled with the route's end
 * address, or the chosen destination when the route names none, and hands on the route to draw.
 */
internal suspend fun saveMapSelection(activity: MapSelectionActivity, array: JSONArray, request: RouteResult) {
    activity.fetchRouteSummary(array, request.legs.lastOrNull()?.endAddress.orEmpty().ifEmpty { activity.destinationText }, request.overviewPolyline)
}

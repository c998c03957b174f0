package app.callbacks

import app.core.PlaceResult
import com.evbevel.auty.activities.MapSelectionActivity
import org.json.JSONArray

/**
 * The selection is not stored here; it only requests a route summary for the request's address.
 */
internal suspend fun saveMapSelection(activity: MapSelectionActivity, array: JSONArray, request: PlaceResult) {
    activity.fetchRouteSummary(array, request.address)
}

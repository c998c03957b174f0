/*
 * Resolves the query to at most one geocoder result, then switches to the main dispatcher to pass
 * the results and label to SolicitudLoadCoroutine. Any exception is logged under GEO and not
 * rethrown.
 */
package app.callbacks

import app.helpers.AppHelper
import com.evbevel.auty.activities.SolicitudActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun geocodeAddressJob(activity: SolicitudActivity, query: String, label: String) {
    try {
        val results = activity.geocoder.getFromLocationName(query, 1)
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.Main, SolicitudLoadCoroutine(activity, results, label, null) as suspend CoroutineScope.() -> Any?)
    } catch (e: Exception) {
        AppHelper.logger.logError("GEO", e)
    }
}

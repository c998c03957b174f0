/*
 * Suspends until the route provider's fixed-fare task for the query completes, then returns its
 * result.
 */
package app.callbacks

import com.evbevel.auty.activities.MapSelectionActivity
import kotlinx.coroutines.tasks.await

internal suspend fun awaitTaskCoroutine(activity: MapSelectionActivity, query: String): Any? {
    val task = activity.routeProvider.getFixedFare(query)
    return task.await()
}

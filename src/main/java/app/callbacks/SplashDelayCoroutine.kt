/*
 * Waits four seconds, then fades the request card on the main thread. Cancelling the scope before
 * then skips the fade.
 */
package app.callbacks

import com.evbevel.auty.activities.SolicitudActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.splashDelay(activity: SolicitudActivity) {
    delay(4000)
    withContext(Dispatchers.Main) { fadeSolicitudCard(activity) }
}

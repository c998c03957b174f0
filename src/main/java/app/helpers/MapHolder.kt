/*
 * Holds the current GoogleMap; attaching posts a deferred update to the main thread, and detaching
 * cancels a still-pending post and drops the map.
 */
package app.helpers

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.GoogleMap
import app.ui.DeferredMapUpdate

class MapHolder(private val context: Context) {

    var map: GoogleMap? = null
    private val handler = Handler(Looper.getMainLooper())

    private val setupMapTask = DeferredMapUpdate(this, 7)

    fun attachMap(map: GoogleMap) {
        this.map = map
        handler.post(setupMapTask)
    }

    fun detachMap() {
        handler.removeCallbacks(setupMapTask)
        map = null
    }
}

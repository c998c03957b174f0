/*
 * Handles a toggle on the ride request screen in mode 0 and ignores it in any other mode. When a
 * route is pending, the checked state picks which stored route result to redraw and which pair of
 * stored values becomes the fare fields. It then rebuilds the trip info line with an ETA bucket
 * from the nearby driver count. The target, typed as KeyEvent.Callback, is cast to
 * SolicitudActivity.
 */
package app.callbacks

import android.view.KeyEvent
import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import com.evbevel.auty.activities.SolicitudActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CheckedChangeHandler(
    private val target: KeyEvent.Callback,
    private val mode: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> {
                val activity = target as SolicitudActivity
                // Toggles made before any route is pending change nothing, not even isFareReady.
                if (!activity.hasPendingRoute) return
                activity.isFareReady = isChecked
                // Checked redraws pendingResult, unchecked redraws emptyList; an empty pick leaves
                // the drawn route as it is.
                val newResult = if (isChecked) activity.pendingResult else activity.emptyList
                if (newResult.isNotEmpty()) activity.drawRoute2(newResult)
                // Checked takes the end pair, unchecked the start pair; the first value is shown
                // as km and the second as minutes.
                val km = if (isChecked) activity.endLatitude else activity.startLatitude
                val min = if (isChecked) activity.endLongitude else activity.startLongitude
                activity.perKmFare = km
                activity.baseFare = min
                val drivers = activity.nearbyDriverCount
                // Buckets are checked from high to low, e.g. 3 drivers fails >= 5 and matches >=
                // 2, giving "llega en ~4-6 min".
                val eta = when {
                    drivers >= 5 -> "llega en ~2-4 min"
                    drivers >= 2 -> "llega en ~4-6 min"
                    drivers >= 1 -> "llega en ~5-10 min"
                    else         -> "buscando disponibilidad"
                }
                // Minutes are truncated and km rounded to one decimal, e.g. min 12.7 and km 3.456
                // give "12 min · 3.5 km"; String.format uses the default locale, so the decimal
                // separator can be a comma.
                activity.binding.requestPanel.apply { tripInfoText.text = "$eta · Viaje: ${min.toInt()} min · ${String.format("%.1f", km)} km" }
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    delay(1500L)
                }
            }
            else -> Unit
        }
    }
}

/*
 * Recomputes the fare for SolicitudActivity in a coroutine tied to its lifecycle and drops any
 * exception calculateFare throws.
 */
package app.callbacks

import androidx.lifecycle.lifecycleScope
import com.evbevel.auty.activities.SolicitudActivity
import kotlinx.coroutines.launch

internal fun SolicitudActivity.updateFare(ida: Double, vuelta: Double) {
    lifecycleScope.launch {
        try {
            calculateFare(ida, vuelta)
        } catch (e: Exception) {
            // los errores se ignoran
        }
    }
}

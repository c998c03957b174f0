/*
 * Runnable that, when it runs later, offers a snackbar to go back to a saved address; tapping its
 * action passes the coordinates and address to AddressSelectListener.
 */
package app.callbacks

import com.evbevel.auty.activities.SolicitudActivity
import com.google.android.material.snackbar.Snackbar

class CoverageRetryTask(val latitude: Double, val longitude: Double, val activity: SolicitudActivity, val address: String) : Runnable {
    override fun run() {
        // Nothing is shown if the activity is finishing or destroyed, or if a route is already
        // pending.
        if (!activity.isFinishing && !activity.isDestroyed && activity.pendingRoute == null) {
            val snackbar = Snackbar.make(
                activity.binding.coordinator,
                "¿Volver a ${address}?",
                0
            )
            snackbar.setAction("IR", AddressSelectListener(latitude, longitude, activity, address))
            snackbar.show()
        }
    }
}

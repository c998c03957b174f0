package app.ui

import app.helpers.Messages
import com.evbevel.auty.activities.MapTripMudanzaActivity

/** Kind 2: the moving trip's route could not be had; the client is told. */
class ActivityRunnable(private val activity: MapTripMudanzaActivity, private val kind: Int) : Runnable {
    override fun run() {
        // Skipped once the screen is finishing, so a closing screen shows no toast.
        if (!activity.isFinishing) Messages.showWarning("No pudimos calcular la ruta del viaje.", activity)
    }
}

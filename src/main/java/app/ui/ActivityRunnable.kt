package app.ui

import com.bumptech.glide.c_2
import com.evbevel.auty.activities.MapTripMudanzaActivity

/** Kind 2: the moving trip's route could not be had; the client is told. */
class ActivityRunnable(private val activity: MapTripMudanzaActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (!activity.isFinishing) c_2.r0("No pudimos calcular la ruta del viaje.", activity)
    }
}

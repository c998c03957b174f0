/*
 * Each kind is one step of the taxi search screen: the no-taxis message, a request timeout, the
 * resumed search look, a fresh read of the booking, the current radius, or a match notice. The
 * branches touch the activity's views directly, so the runnable has to run on the UI thread.
 */
package app.callbacks

import android.view.View
import com.evbevel.auty.activities.ServicioActivity

/** Search-state UI and request updates run for ServicioActivity, selected by kind. */
class ServiceCancelTask(val activity: ServicioActivity, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                activity.binding.pbBusqueda.visibility = View.GONE
                activity.binding.tvInstruccion.visibility = View.GONE
                activity.binding.tvEstadoBusqueda.text = "Sin Taxis cercanos"
                activity.binding.cardMensajeBusqueda.visibility = View.VISIBLE
                // Alpha is set to 0 first so the card fades in over 500 ms instead of appearing at
                // once.
                activity.binding.cardMensajeBusqueda.alpha = 0f
                activity.binding.cardMensajeBusqueda.animate().alpha(1f).setDuration(500).start()
            }
            1 -> {
                // The current status goes into pendingStops before the booking is marked
                // "timeout". Without a bookingId the update is skipped, but the search is still
                // reset.
                activity.pendingStops.add(activity.status)
                activity.bookingId?.let { activity.bookingRepository.updateStatus(it, "timeout") }
                activity.resetSearch()
            }
            2 -> {
                activity.binding.cardMensajeBusqueda.visibility = View.GONE
                activity.binding.tvEstadoBusqueda.text = "Buscando otro Taxi..."
                activity.binding.pbBusqueda.visibility = View.VISIBLE
            }
            3 -> {
                // Without a booking id nothing is fetched. Otherwise the snapshot goes to
                // ServiceStatusCallback through SuccessDispatcher code 25.
                val bId = activity.bookingId ?: return
                activity.bookingRepository.getDocument(bId)
                    .get()
                    .addOnSuccessListener(SuccessDispatcher(25, ServiceStatusCallback(activity, 1)))
            }
            4 -> {
                // For a radius of 2.5 the text shows "2 km" because toInt truncates, the progress
                // becomes 25, and the radar label becomes "2.5 km", or "2,5 km" under a
                // comma-decimal locale because format uses the default locale.
                activity.binding.tvEstadoBusqueda.text = "Buscando en ${activity.searchRadius.toInt()} km..."
                activity.binding.pbBusqueda.progress = (activity.searchRadius * 10).toInt()
                activity.binding.tvRadioRadar?.text = "%.1f".format(activity.searchRadius) + " km"
            }
            else -> {
                activity.binding.tvEstadoBusqueda.text = "Autypp encontrado!\nEnviando solicitud..."
                activity.binding.tvRadioRadar?.text = "%.1f".format(activity.searchRadius) + " km"
            }
        }
    }
}

/*
 * Waits in a suspended state until a directions request from origin to destination finishes
 * through a MessageListener. It then draws the returned points on the tow-service activity, stores
 * the distance and time on it, and fills its distance and duration labels. Any exception is logged
 * and shown to the user as an error message.
 */
package app.callbacks

import app.databinding.ServicioGruaLayoutBinding
import app.helpers.AppHelper
import app.listeners.MessageListener
import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.ServicioGruaActivity
import kotlinx.coroutines.suspendCancellableCoroutine

class RouteCoroutine(val activity: ServicioGruaActivity, val origin: LatLng, val destination: LatLng) {

    suspend fun run() {
        try {
            val result = suspendCancellableCoroutine<Triple<List<LatLng>, Double, Double>> { continuation ->
                app.helpers.Directions.requestRoute(origin, destination, MessageListener(10, activity, continuation))
            }
            // The triple is read as route points, distance and time. For example, 12.34 is shown
            // as "12.3 km" and 17.9 is shown as "17 min".
            activity.drawRoute(result.first)
            activity.distance = result.second
            activity.time = result.third
            (activity.binding.content as ServicioGruaLayoutBinding).distanceText
                .setText("${"%.1f".format(result.second)} km")
            (activity.binding.content as ServicioGruaLayoutBinding).durationText
                .setText("${(result.third).toInt()} min")
        } catch (e: Exception) {
            AppHelper.logger.logError("ServicioGruaActivity", e)
            app.helpers.Messages.showError("Error al calcular ruta", activity)
        }
    }
}

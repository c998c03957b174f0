package app.callbacks

import android.view.View
import com.evbevel.auty.activities.SolicitudActivity
import kotlinx.coroutines.CoroutineScope

/** Shows the "calculating" state of the fare panel while a new price is computed. */
class CalculatingFareCoroutine(
    private val activity: SolicitudActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.binding.tripInfo.tvPrice.text = "Calculando..."
        activity.binding.tripInfo.tvPriceDetail.visibility = View.GONE
        // Example: serviceType "Mudanza" shows "Autypp (Mudanza)".
        activity.binding.tripInfo.tvServiceName.text = "Autypp (" + activity.serviceType + ")"
    }
}

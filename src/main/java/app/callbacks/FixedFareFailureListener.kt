/*
 * If the Firestore task fails, the quick places are still rendered on the map activity, using the
 * stored views and fare maps with a null last argument.
 */
package app.callbacks

import android.view.View
import android.widget.LinearLayout
import com.google.android.gms.tasks.OnFailureListener
import com.evbevel.auty.activities.MapaActivity

class FixedFareFailureListener(
    val activity: MapaActivity,
    val peliculasDeAfuera: LinearLayout,
    val confirmar: View,
    val tarifaFija: Map<*, *>?,
    val extraValues: Map<*, *>?
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        activity.renderQuickPlaces(peliculasDeAfuera, confirmar, tarifaFija, extraValues, null)
    }
}

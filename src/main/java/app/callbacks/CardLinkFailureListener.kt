/*
 * Handles a failed card task on the add-card screen. Both modes return the screen to its
 * processing state and show an error. Mode 0 puts the exception message in the error. Any other
 * mode logs the exception, clears the card-number field and shows a fixed retry message.
 */
package app.callbacks

import app.helpers.AppHelper
import com.google.android.gms.tasks.OnFailureListener
import com.evbevel.auty.activities.AgregarTarjetaActivity

class CardLinkFailureListener(
    private val activity: AgregarTarjetaActivity,
    private val mode: Int,  // 0 = saving failed, otherwise linking failed
) : OnFailureListener {

    override fun onFailure(e: Exception) {
        when (mode) {
            // saving the card
            0 -> {
                activity.showProcessingState()
                activity.showError("Error guardando: ${e.message}")
            }
            // linking the card
            else -> {
                activity.showProcessingState()
                // The logging and the clearing of the number field happen only on the linking
                // path.
                AppHelper.logger.logError("TARJETA", e)
                activity.etNumero.text?.clear()
                activity.showError("No se pudo vincular la tarjeta. Intenta de nuevo.")
            }
        }
    }
}

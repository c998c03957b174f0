/*
 * Finishes the add-card flow. In mode 0, it shows success, returns RESULT_OK and closes the
 * screen. In any other mode, it casts the argument to Exception and shows its message as an
 * invalid-card error, so that mode suits failure callbacks only.
 */
package app.callbacks

import android.app.Activity
import com.evbevel.auty.activities.AgregarTarjetaActivity

class CardLinkCallback(
    private val activity: AgregarTarjetaActivity,
    private val type: Int
) : Function1<Any?, Unit> {

    override fun invoke(param1: Any?) {
        when (type) {
            0 -> {
                AgregarTarjetaActivity.showProcessingState(activity)
                app.helpers.Messages.showSuccess("Tarjeta vinculada", activity)
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
            else -> {
                val e = param1 as Exception
                AgregarTarjetaActivity.showProcessingState(activity)
                activity.showError("Tarjeta inválida: " + e.message)
            }
        }
    }
}

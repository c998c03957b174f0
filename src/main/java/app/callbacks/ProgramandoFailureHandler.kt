/*
 * Handles a failed save on the scheduling screen. For any operation value, it logs the error,
 * clears the direct-booking flag, ends the saving state and then shows the save error to the user.
 */
package app.callbacks

import com.google.android.gms.tasks.OnFailureListener
import com.evbevel.auty.activities.ProgramandoActivity
import app.helpers.AppHelper

class ProgramandoFailureHandler(
    val activity: ProgramandoActivity,
    val operation: Int
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        val act = activity
        when (operation) {
            0 -> {
                AppHelper.logger.logError("ProgramandoActivity", e)
                act.isDirectBooking = false
                act.setSavingState(false)
                AppHelper.logger.showSaveError(e, act)
            }
            else -> {
                AppHelper.logger.logError("ProgramandoActivity", e)
                act.isDirectBooking = false
                act.setSavingState(false)
                AppHelper.logger.showSaveError(e, act)
            }
        }
    }
}

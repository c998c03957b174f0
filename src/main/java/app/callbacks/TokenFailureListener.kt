/*
 * Reacts to a failed task on VerificarCorreoActivity by kind. Kind 1 and any unlisted kind report
 * save or resend errors, and kind 2 calls navigateToMap despite the failure.
 */
package app.callbacks

import android.view.View
import com.google.android.gms.tasks.OnFailureListener
import com.evbevel.auty.activities.VerificarCorreoActivity

class TokenFailureListener(val activity: VerificarCorreoActivity, val kind: Int) : OnFailureListener {
        override fun onFailure(e: Exception) {
            when (kind) {
                0 -> {
                    // The progress bar is hidden and the button made clickable again so
                    // verification can be retried. A null localizedMessage leaves only the prefix.
                    activity.binding.progressBar.visibility = View.GONE
                    activity.binding.btnVerificarEmail.isClickable = true
                    app.helpers.Messages.showError("Error verificando: ${e.localizedMessage ?: ""}", activity)
                }
                1 -> app.helpers.Messages.showError("Error guardando datos: ${e.localizedMessage ?: ""}", activity)
                2 -> activity.navigateToMap()
                else -> app.helpers.Messages.showError("Error reenviando: ${e.localizedMessage ?: ""}", activity)
            }
        }
    }

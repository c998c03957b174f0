package app.callbacks

import android.view.View
import com.google.android.gms.tasks.OnFailureListener
import com.evbevel.auty.activities.VerificarCorreoActivity

/**
 * Failure handling for VerificarCorreoActivity. Kind 0 re-enables the verify button, and kind 2
 * still navigates to the map.
 */
class TokenFailureListener(val activity: VerificarCorreoActivity, val kind: Int) : OnFailureListener {
        override fun onFailure(e: Exception) {
            when (kind) {
                0 -> {
                    activity.binding.progressBar.visibility = View.GONE
                    activity.binding.btnVerificarEmail.isClickable = true
                    // A null localized message shows as an empty suffix instead of "null".
                    com.bumptech.glide.c_2.r("Error verificando: ${e.localizedMessage ?: ""}", activity)
                }
                1 -> com.bumptech.glide.c_2.r("Error guardando datos: ${e.localizedMessage ?: ""}", activity)
                2 -> activity.navigateToMap()
                else -> com.bumptech.glide.c_2.r("Error reenviando: ${e.localizedMessage ?: ""}", activity)
            }
        }
    }

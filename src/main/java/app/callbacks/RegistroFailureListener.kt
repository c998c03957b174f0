/*
 * Turns a failed task into a user message after clearing the loading state. Mode 0 covers account
 * creation; any other mode covers a failed verification send, which is also logged.
 */
package app.callbacks

import app.helpers.AppHelper
import app.helpers.Messages
import com.google.android.gms.tasks.OnFailureListener
import com.evbevel.auty.activities.RegistroActivity

class RegistroFailureListener(private val activity: RegistroActivity, private val mode: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        when (mode) {
            0 -> {
                activity.setLoading(false)
                Messages.showError(
                    when {
                        e.message?.contains("already in use", ignoreCase = true) == true -> "Ya existe una cuenta con este correo"
                        e.message?.contains("badly formatted", ignoreCase = true) == true -> "Correo con formato inválido"
                        e.message?.contains("password", ignoreCase = true) == true -> "Contraseña débil. Usa al menos 6 caracteres"
                        else -> e.localizedMessage ?: "Error creando cuenta"
                    },
                    activity,
                )
            }
            else -> {
                activity.setLoading(false)
                AppHelper.logger.logError("RegistroActivity", e)
                Messages.showError("No pudimos enviar la verificación. Revisa tu conexión.", activity)
            }
        }
    }

}

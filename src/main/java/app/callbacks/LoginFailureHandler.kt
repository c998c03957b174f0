/*
 * Turns a failed task into a message on the login screen. Mode 0 ends the loading state and maps a
 * sign-in error to Spanish text. Any other mode logs the error and reports that the recovery email
 * could not be sent.
 */
package app.callbacks

import app.helpers.AppHelper
import app.helpers.Messages
import com.google.android.gms.tasks.OnFailureListener
import com.evbevel.auty.activities.LogueoActivity

class LoginFailureHandler(private val activity: LogueoActivity, private val mode: Int) : OnFailureListener {
    public override fun onFailure(exception: Exception) {
        when (mode) {
            0 -> {
                activity.setLoading(false)
                // Texts are matched case-insensitively and in order, so a message containing both
                // "no user record" and "network" gives the missing-account text; a null message
                // skips every check.
                val message = if (exception.message?.contains("no user record", ignoreCase = true) == true || exception.message?.contains("no such user", ignoreCase = true) == true) {
                    "No existe una cuenta con este correo"
                } else if (exception.message?.contains("password is invalid", ignoreCase = true) == true || exception.message?.contains("INVALID_LOGIN_CREDENTIALS", ignoreCase = true) == true) {
                    "Correo o contraseña incorrectos"
                } else if (exception.message?.contains("network", ignoreCase = true) == true) {
                    "Sin conexión a internet"
                } else {
                    // When nothing matches, the exception's own localized text is shown, or a
                    // generic text if that is null.
                    exception.localizedMessage ?: "Error al iniciar sesión"
                }
                Messages.showError(message, activity)
                return
            }
            else -> {
                AppHelper.logger.logError("LogueoActivity", exception)
                Messages.showError("No pudimos enviar el correo de recuperación. Intenta de nuevo.", activity)
                return
            }
        }
    }
}

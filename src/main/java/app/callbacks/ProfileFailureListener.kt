/*
 * Handles failures of profile tasks. Action 0 treats the failure as a photo upload error, logging
 * it and showing a message. Any other action treats it as a failed account-deletion request,
 * reporting it and showing an error.
 */
package app.callbacks

import app.helpers.AppHelper
import com.google.android.gms.tasks.OnFailureListener
import com.evbevel.auty.activities.PerfilUsuarioActivity

class ProfileFailureListener(
    val activity: PerfilUsuarioActivity,
    val action: Int
) : OnFailureListener {
	override fun onFailure(e: Exception) {
		when (action) {
			0 -> {
				val y = PerfilUsuarioActivity.noValue
				AppHelper.logger.logError("PerfilUsuario", e)
				app.helpers.Messages.showError("No pudimos subir la foto. Revisa tu conexión.", activity)
				return
			}
			else -> {
				val y = PerfilUsuarioActivity.noValue
				AppHelper.reportException("eliminarCuenta", e)
				app.helpers.Messages.showError("No se pudo registrar la solicitud. Intenta de nuevo o escribe a soporte@empresa.example.", activity)
				return
			}
		}
	}
}

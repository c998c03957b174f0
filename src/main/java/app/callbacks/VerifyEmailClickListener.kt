/*
 * Handles the buttons on the email-verification screen. `pagina` 0 reloads the signed-in user and
 * moves on through `activateAndGo` once the email shows as verified. `pagina` 1 resends the
 * verification email, limited to once per 30 seconds through the activity's `lastResendMs`. Any
 * other value clears the session and goes back to login. Page 0 shows the progress bar and
 * disables the verify button, and every outcome except a verified email turns them back.
 */
package app.callbacks

import android.content.Intent
import android.view.View
import app.helpers.showMessage
import app.helpers.showToast
import com.evbevel.auty.activities.LogueoActivity
import com.evbevel.auty.activities.VerificarCorreoActivity
import com.evbevel.auty.provider.AuthManager

class VerifyEmailClickListener(private val activity: VerificarCorreoActivity, private val pagina: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (pagina) {
            0 -> {
                activity.binding.progressBar.visibility = View.VISIBLE
                // Blocking the button keeps a second tap from starting another reload while one is
                // still pending.
                activity.binding.verifyButton.isClickable = false
                val user = activity.authLazy.value.currentUser
                if (user == null) {
                    activity.binding.progressBar.visibility = View.GONE
                    activity.binding.verifyButton.isClickable = true
                    showToast("Sesión expirada, vuelve a registrarte", activity)
                    // These flags clear the task, so login becomes the only activity and Back
                    // cannot reach this screen.
                    activity.startActivity(Intent(activity, LogueoActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    activity.finish()
                    return
                }
                user.reload()
                    .addOnSuccessListener {
                        // The verified flag is read from `currentUser` again after the reload
                        // finishes, so it reflects the refreshed state.
                        if (activity.authLazy.value.currentUser?.isEmailVerified == true) {
                            activity.activateAndGo()
                        } else {
                            activity.binding.progressBar.visibility = View.GONE
                            activity.binding.verifyButton.isClickable = true
                            showToast(
                                "Correo no verificado aún ✗\n" +
                                        "Verifica que hayas hecho clic en el enlace de tu correo",
                                activity
                            )
                        }
                    }
                    .addOnFailureListener {
                        activity.binding.progressBar.visibility = View.GONE
                        activity.binding.verifyButton.isClickable = true
                        showToast("Error de conexión. Verifica tu red e intenta de nuevo", activity)
                    }
            }
            1 -> { // Btn reenviar
                val nowMs = System.currentTimeMillis()
                val elapsed = nowMs - activity.lastResendMs
                if (elapsed < 30000L) {
                    // Integer division truncates. With 12,500 ms elapsed, 17,500 ms remain, which
                    // shows as "Espera 17s".
                    val secondsLeft = ((30000L - elapsed) / 1000).toInt()
                    showMessage("Espera ${secondsLeft}s antes de reenviar", activity)
                    return
                }

                val user = activity.authLazy.value.currentUser
                if (user == null) { showToast("Sesión expirada", activity); return }

                // The timestamp is stored before the send completes, so a failed send still starts
                // the 30-second wait.
                activity.lastResendMs = nowMs
                user.sendEmailVerification()
                    .addOnSuccessListener { showToast("Correo reenviado ✓", activity) }
                    .addOnFailureListener { showToast("No se pudo reenviar. Intenta más tarde.", activity) }
            }
            else -> {
                // Navigation waits for the callback, so login opens only after `clearSession`
                // reports back.
                AuthManager().clearSession {
                    activity.startActivity(Intent(activity, LogueoActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    activity.finish()
                }
            }
        }
    }
}

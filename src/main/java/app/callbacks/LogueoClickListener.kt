/*
 * Handles the three clickable actions of the login screen, chosen by the action number given at
 * construction. Action 0 validates the email and password fields and starts Firebase email
 * sign-in, 1 switches to registration, and any other value opens a password-reset dialog. Sign-in
 * results go to other callbacks and are not handled here.
 */
package app.callbacks

import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.evbevel.auty.activities.LogueoActivity
import com.evbevel.auty.activities.RegistroActivity

class LogueoClickListener(private val activity: LogueoActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val b = activity
        when (action) {
            0 -> {
                val email = (b.binding.emailInput as EditText).text.toString().trim()
                val password = (b.binding.passwordInput as EditText).text.toString()
    
                when {
                    // The email is trimmed and must match Android's email pattern; the password is
                    // only checked for emptiness and is not trimmed.
                    email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches() -> {
                        app.helpers.Messages.showWarning("Correo inválido", b)
                    }
                    password.isEmpty() -> {
                        app.helpers.Messages.showWarning("Ingresa tu contraseña", b)
                    }
                    else -> {
                        // Loading is turned on before the asynchronous call. Success goes through
                        // TaskResultDispatcher wrapping AuthResultCallback, and failure goes to
                        // LoginFailureHandler.
                        b.setLoading(true)
                        b.auth.signInWithEmailAndPassword(email, password)
                            .addOnSuccessListener(TaskResultDispatcher(12, AuthResultCallback(b, email, 0)))
                            .addOnFailureListener(LoginFailureHandler(b, 0))
                    }
                }
            }
            1 -> {
                b.startActivity(Intent(b, RegistroActivity::class.java))
                // Finishing the login screen means Back from registration does not return here.
                b.finish()
            }
            else -> {
                val resetInput = EditText(b)
                resetInput.hint = "Tu correo"
                resetInput.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                // Prefills the dialog with the trimmed address already typed. The input view is
                // handed to DialogClickListener for sending, and the padding values are in pixels.
                resetInput.setText((b.binding.emailInput as EditText).text.toString().trim())
                resetInput.setPadding(40, 30, 40, 30)
    
                AlertDialog.Builder(b)
                    .setTitle("Recuperar contraseña")
                    .setMessage("Te enviaremos un correo con instrucciones para restablecer tu contraseña.")
                    .setView(resetInput)
                    .setPositiveButton("Enviar", DialogClickListener(0, resetInput, b))
                    .setNegativeButton("Cancelar", null)
                    .create()
                    .show()
            }
        }
    }
}

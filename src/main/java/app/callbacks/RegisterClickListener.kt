/*
 * Handles two registration-screen actions chosen by type code. Code 0 validates the form and
 * creates a Firebase email account; any other code opens the login screen and closes registration.
 * After a successful sign-up, SuccessDispatcher passes the name, prefixed phone and email to
 * RegistroCallback, and failures go to RegistroFailureListener.
 */
package app.callbacks

import android.content.Intent
import android.util.Patterns
import android.view.View
import app.helpers.Messages
import com.google.firebase.auth.FirebaseAuth
import com.evbevel.auty.activities.LogueoActivity
import com.evbevel.auty.activities.RegistroActivity

internal class RegisterClickListener(private val activity: RegistroActivity, private val type: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val b = activity.binding
                val nombre = b.nameInput.text.toString().trim()
                val phone = b.phoneInput.text.toString().trim()
                val email = b.emailInput.text.toString().trim()
                // The password is not trimmed, so spaces count toward the 6-character minimum.
                val pass = b.passwordInput.text.toString()
                // The checks run in order, and only the first failing one shows a warning.
                when {
                    nombre.isEmpty() ->
                        Messages.showWarning("Ingresa tu nombre completo", activity)

                    // Accepts a 10-character number starting with 3, e.g. 3001234567.
                    !(phone.length == 10 && phone.startsWith("3")) ->
                        Messages.showWarning("Ingresa un celular válido de 10 dígitos (ej: 3001234567)", activity)

                    email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches() ->
                        Messages.showWarning("Correo inválido", activity)

                    pass.length < 6 ->
                        Messages.showWarning("Contraseña mínima de 6 caracteres", activity)

                    !b.termsCheck.isChecked ->
                        Messages.showWarning("Debes aceptar los Términos y la Política de Datos.", activity)

                    else -> {
                        // The country code is added only after validation, so 3001234567 becomes
                        // +573001234567.
                        val telefonoCompleto = "+57$phone"
                        activity.setLoading(true)
                        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, pass)
                            .addOnSuccessListener(SuccessDispatcher(22, RegistroCallback(activity, nombre, telefonoCompleto, email, 0)))
                            .addOnFailureListener(RegistroFailureListener(activity, 0))
                    }
                }
            }

            else -> {
                activity.startActivity(Intent(activity, LogueoActivity::class.java))
                activity.finish()
            }
        }
    }
}

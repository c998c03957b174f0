/*
 * Keeps a signed-in user on an e-mail verification screen until the address is confirmed. Continue
 * reloads the Firebase user and, once it is verified, goes to the map; in login mode it first
 * checks that a client document exists. Resend is throttled to once a minute. Change e-mail either
 * goes back or, outside login mode, deletes the account first. goToMapa is the shared exit to the
 * map: it writes any pending registration data to Firestore, then starts MapaActivity in a fresh
 * task.
 */
package com.evbevel.auty.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.evbevel.auty.databinding.ActivityVerificarCorreoBinding
import es.dmoral.toasty.Toasty

class VerificarCorreoActivity : AppCompatActivity(){

    lateinit var binding: ActivityVerificarCorreoBinding
    private var modoLogin = false
    /**
     * auth delegates to authLazy, so both resolve the same FirebaseAuth instance.
     */
    val authLazy = lazy {
        FirebaseAuth.getInstance()
    }
    private val auth by authLazy
    private val db by lazy {
        FirebaseFirestore.getInstance()
    }
    private var tiempoUltimoReenvio: Long = 0
    /**
     * lastResendMs reads and writes the same field as tiempoUltimoReenvio through a property
     * reference.
     */
    var lastResendMs by ::tiempoUltimoReenvio

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityVerificarCorreoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The address shown comes from the "correo" extra, else the signed-in user's e-mail, else
        // an empty string.
        val correo = intent.getStringExtra("correo")
            ?: auth.currentUser?.email
            ?: ""

        modoLogin = intent.getBooleanExtra("modo_login", false)
        binding.emailText.text = correo

        binding.continueButton.setOnClickListener {
            val user = auth.currentUser
            // With no signed-in user the tap does nothing.
            if (user != null) {
                // reload refreshes the user from the server. The listener reads isEmailVerified
                // whether or not the reload succeeded, so a failed reload leaves the cached value
                // in place.
                user.reload().addOnCompleteListener {
                    if (user.isEmailVerified) {

                        // En modo login, si no hay datos del usuario, lo enviamos al registro
                        if (modoLogin) {
                            // In login mode a verified user with no document in "Clients" has not
                            // finished registration and is sent there; if the lookup fails the
                            // user goes to the map anyway.
                            db.collection("Clients").document(user.uid).get().addOnSuccessListener { doc ->
                                if (doc == null || !doc.exists()) {
                                    Intent(this, RegistroActivity::class.java).also { i ->
                                        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                                        startActivity(i)
                                    }
                                    finish()
                                } else {
                                    goToMapa()
                                }
                            }.addOnFailureListener {
                                goToMapa()
                            }
                        } else {
                            goToMapa()
                        }

                    } else {
                        Toasty.error(this, "Aún no verificaste tu correo", Toast.LENGTH_SHORT, false).show()
                    }
                }
            }
        }

        binding.resendButton.setOnClickListener {
            val ahora = System.currentTimeMillis()
            // tiempoUltimoReenvio starts at 0, so the first tap always passes. A second tap 30000
            // ms later gives 30000 < 60000 and is refused.
            if (ahora - tiempoUltimoReenvio < 60000) {
                Toasty.error(this, "Espera antes de reenviar", Toast.LENGTH_SHORT, false).show()
                return@setOnClickListener
            }
            // The time is stored before sending, so a failed send still starts the one-minute
            // wait.
            tiempoUltimoReenvio = ahora
            binding.loader.visibility = View.VISIBLE

            auth.currentUser?.sendEmailVerification()?.addOnCompleteListener {
                binding.loader.visibility = View.GONE
                if (it.isSuccessful) {
                    Toasty.success(this, "Correo reenviado", Toast.LENGTH_SHORT, false).show()
                } else {
                    Toasty.error(this, "Error al enviar el correo", Toast.LENGTH_SHORT, false).show()
                }
            }
        }

        binding.changeEmail.setOnClickListener {
            if (modoLogin) {
                // onSupportNavigateUp returns false when there is no parent to navigate up to, and
                // the back dispatcher is used instead.
                if (!onSupportNavigateUp()) onBackPressedDispatcher.onBackPressed()
            } else {
                // Navigates up once the deletion completes, whether or not it succeeded. With no
                // current user nothing happens.
                auth.currentUser?.delete()?.addOnCompleteListener { onSupportNavigateUp() }
            }
        }
    }

    /**
     * Both activateAndGo and navigateToMap just delegate to goToMapa.
     */
    fun activateAndGo() = goToMapa()
    fun navigateToMap() = goToMapa()

    private fun goToMapa() {
        // The name and phone kept at registration become the client's document once the e-mail is verified.
        val pendiente = getSharedPreferences("registro_pendiente", MODE_PRIVATE)
        val user = auth.currentUser
        // Only a registration left in the "registro_pendiente" preferences with a "nombre" key is
        // written. The merge option keeps fields already in the document.
        if (user != null && pendiente.contains("nombre")) {
            db.collection("Clients").document(user.uid).set(mapOf(
                "id" to user.uid, "nombre_completo" to pendiente.getString("nombre", ""),
                "telefono" to pendiente.getString("telefono", ""), "telefono_verificado" to false,
                "correo" to user.email, "proveedor" to "email", "terminos_aceptados" to true,
                "fecha_registro" to FieldValue.serverTimestamp()
            ), SetOptions.merge())
            // The preferences are cleared right after set is called, so a later call finds no
            // "nombre" and writes nothing again.
            pendiente.edit().clear().apply()
        }
        app.helpers.Messages.showSuccess("¡Bienvenido a Autypp!", this)
        // NEW_TASK together with CLEAR_TASK leaves MapaActivity as the only activity, so back
        // doesn't return here.
        Intent(this, MapaActivity::class.java).also { i ->
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(i)
        }
        finish()
    }

    companion object {
        const val START_INDEX = 0
    }
}

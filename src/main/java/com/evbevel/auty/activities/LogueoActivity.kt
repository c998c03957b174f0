/*
 * Login screen that routes its three tappable views to one shared click listener and, on every
 * start, sends an already signed-in user elsewhere. onStart reads the FirebaseAuth current user. A
 * verified email opens the map. Otherwise the email verification screen opens in login mode with
 * the address attached. Both redirects clear the task and finish this activity, so Back cannot
 * return to login.
 */
package com.evbevel.auty.activities

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.LogueoClickListener
import com.google.firebase.auth.FirebaseAuth
import screens.ScreenBinding

class LogueoActivity : AppCompatActivity() {
    lateinit var binding: ScreenBinding
    @JvmField
    val auth = FirebaseAuth.getInstance()

    // FUNCIÓN para activar o desactivar botón de carga Y evitar que pueda presionarse más veces.
    fun setLoading(loading: Boolean) { 
        // Only clickability and alpha change, so every caller must later call setLoading(false),
        // or the button stays dimmed at 0.6 and ignores taps.
        binding.loginButton.isClickable = !loading
        binding.loginButton.alpha = if (loading) 0.6f else 1f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // FLAG_LAYOUT_NO_LIMITS lets the window's content extend beyond the screen decorations,
        // such as under the system bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        // The int tells the shared listener which action to run: 0 login, 1 register, 2 forgot
        // password.
        binding.loginButton.setOnClickListener(LogueoClickListener(this, 0))
        binding.forgotText.setOnClickListener(LogueoClickListener(this, 2))
        binding.registerText.setOnClickListener(LogueoClickListener(this, 1))
    }

    // REVISIÓN de sesión activa y redirección
    override fun onStart() {
        super.onStart()
        // With no signed-in user nothing happens, and the login form stays on screen.
        auth.currentUser?.let { user ->
            if (user.isEmailVerified) {
                startActivity(Intent(this, MapaActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
                finish()
            } else {
                startActivity(Intent(this, VerificarCorreoActivity::class.java).apply {
                    // An account without an email gets an empty string here rather than a null
                    // extra.
                    putExtra("correo", user.email ?: "")
                    putExtra("modo_login", true)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
                finish()
            }
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}

/*
 * Plays the launch animation: the system splash is installed, content is drawn edge to edge, and a
 * timed sequence fades in the logo, title, glow and a progress line while three images crossfade
 * behind them. Timing comes from view animators plus delayed posts on the shared main-thread
 * handler. onDestroy clears that handler, so its pending posts don't run on a finished activity.
 * Once the logo settles, DelayedAnimationRunnable is posted to the title view with this activity
 * and its binding.
 */
package com.evbevel.auty.activities

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import com.google.firebase.auth.FirebaseAuth
import com.evbevel.auty.R
import com.evbevel.auty.provider.AuthManager
import app.dispatch2.DelayedAnimationRunnable
import com.evbevel.auty.databinding.ActivitySplashBinding

class SplashActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySplashBinding
    private val auth by lazy {
        FirebaseAuth.getInstance()
    }
    // Read by SplashNavigationAction to choose the next screen.
    @JvmField val lazyInitializer = lazy { AuthManager() }

    private val imageIds = listOf(
        R.drawable.pasajero4,
        R.drawable.pasajero2,
        R.drawable.pasajero3
    )

    private var currentIndex = 0
    @JvmField val handler = Handler(Looper.getMainLooper())

    /**
     * Crossfades two stacked views. The view that is more than half opaque counts as on screen,
     * and the other one gets the next drawable, fades in over 3000 ms and zooms to 1.15 while the
     * old one fades out over 1500 ms. On the first call both views are at alpha 0, so imageA
     * receives the first image.
     */
    fun showNextImage() {
        if (currentIndex >= imageIds.size) return

        val currentImage = if (binding.imageA.alpha > 0.5f) binding.imageA else binding.imageB
        val nextImage = if (binding.imageA.alpha > 0.5f) binding.imageB else binding.imageA

        nextImage.setImageResource(imageIds[currentIndex])
        // The reused view still has its 1.15 zoom from its previous turn, so the scale is reset
        // first.
        nextImage.scaleX = 1f
        nextImage.scaleY = 1f

        nextImage.animate()
            .alpha(1f)
            .scaleX(1.15f)
            .scaleY(1.15f)
            .setDuration(3000)
            .start()

        currentImage.animate()
            .alpha(0f)
            .setDuration(1500)
            .start()

        // Trace: calls at 0, 2000 and 4000 ms show indexes 0, 1 and 2. After that currentIndex is
        // 3, nothing more is posted, and the guard at the top stops any extra call.
        currentIndex++
        if (currentIndex < imageIds.size) {
            handler.postDelayed({ showNextImage() }, 2000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen has to run before super.onCreate so the system splash hands over to
        // this activity.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // Decor fitting is turned off and the bars are transparent, so the content draws behind
        // the status and navigation bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT



        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Estado inicial
        binding.logo.alpha = 0f
        binding.logo.scaleX = 0.8f
        binding.logo.scaleY = 0.8f

        binding.glow.alpha = 0f
        binding.glow.scaleX = 0f

        binding.title.alpha = 0f
        binding.title.text = ""

        binding.imageA.alpha = 0f
        binding.imageB.alpha = 0f


        showNextImage()

        // 1. Logo aparece primero
        binding.logo.animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(1200)
            .setStartDelay(500)
            .setInterpolator(DecelerateInterpolator(1.2f))
            .withEndAction {
                // 2. El título aparece cuando el logo ya está visible
                binding.title.animate()
                    .alpha(1f)
                    .setDuration(800)
                    .start()
                // The title is typed in, then the next screen opens.
                binding.title.post(DelayedAnimationRunnable(9, binding, this))
            }
            .start()

        // 3. Glow se activa un poco después del logo
        binding.glow.animate()
            .alpha(0.4f)
            .scaleX(1f)
            .setDuration(900)
            .setStartDelay(1500)
            .start()



        // 4. Texto por defecto si el título sigue vacío
        handler.postDelayed({
            // This runs at 2200 ms, after the logo finishes at 1700 ms. Because the title started
            // as an empty string, the default text is used only if nothing has written to it by
            // then.
            if (binding.title.text.isEmpty()) {
                binding.title.text = "Tu viaje te espera con autoproxY"
                binding.title.animate()
                    .alpha(1f)
                    .setDuration(800)
                    .start()
            }
        }, 2200)

        // 5. Línea de carga
        binding.progressLine.animate()
            .scaleX(1f)
            .setDuration(5600)
            .setInterpolator(LinearInterpolator())
            .start()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Drops every pending post on this handler, including the next image step and the default
        // title, so none of them touches the views after destruction.
        handler.removeCallbacksAndMessages(null)
    }
}

/*
 * Welcome screen with two navigation buttons, a legal notice whose key words open external pages,
 * and a staggered entrance animation. Each button gets a press-feedback touch listener wrapping a
 * navigation action, selected by index 0 or 1. The legal string becomes a SpannableString, and
 * addLink marks the ranges of the exact words found in it. LinkMovementMethod is what lets those
 * spans react to taps.
 */
package com.evbevel.auty.activities

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.callbacks.MainNavigationAction
import app.callbacks.PressFeedbackTouchListener
import app.callbacks.UrlClickableSpan
import com.evbevel.auty.R
import screens.ActivityMainBinding

class MainActivity : AppCompatActivity() {
    lateinit var binding: ActivityMainBinding

    // FUNCIÓN para convertir una url simple en un hipervinculo con textos clicleables.
    
    fun addLink(spannable: SpannableString, start: Int, end: Int, url: String) {
        spannable.setSpan(
            UrlClickableSpan(this, url),
            start, end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            UnderlineSpan(),
            start, end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.azul_claro)),
            start, end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // LISTENER para el botón principal.
        binding.primaryButton.setOnTouchListener(
            PressFeedbackTouchListener(MainNavigationAction(this, 0), 0)
        )

        // LISTENER para el botón secundario.
        binding.secondaryButton.setOnTouchListener(
            PressFeedbackTouchListener(MainNavigationAction(this, 1), 0)
        )

       ///Función del hipervinculo para "TÉRMINOS Y CONDICIONES y POLÍTICA DE PRIVACIDAD".
        val text = getString(R.string.main_legal_text)
        val spannable = SpannableString(text)

        // Matching is exact and case-sensitive, and only the first occurrence is linked. If the
        // resource text lacks the word, indexOf returns -1 and that link is skipped.
        text.indexOf("Términos").takeIf { it >= 0 }?.let { start ->
            addLink(
                spannable,
                start, start + "Términos".length,
                getString(R.string.url_terminos)
            )
        }
        text.indexOf("Política de privacidad").takeIf { it >= 0 }?.let { start ->
            addLink(
                spannable,
                start, start + "Política de privacidad".length,
                getString(R.string.url_privacidad)
            )
        }

        binding.legalText.apply {
            setText(spannable)
            movementMethod  = android.text.method.LinkMovementMethod.getInstance()
            // A transparent highlight removes the default tint on a tapped link.
            highlightColor  = android.graphics.Color.TRANSPARENT
        }

        // Animación al inicio de la aplicación para suavidar la entrada.
        val density = resources.displayMetrics.density
        // Offsets are in dp converted to pixels. On a density 2.0 screen the header starts 80 px
        // low and slides up to its layout position.
        binding.headerLayout.translationY = 40f * density
        binding.headerLayout.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(800)
            .setInterpolator(DecelerateInterpolator(1.5f))
            .start()

        // Start delays stagger the sections: the header runs from 0 to 800 ms, the form from 300
        // to 1000 ms, and the legal text from 700 to 1300 ms.
        binding.formLayout.translationY = 30f * density
        binding.formLayout.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(700)
            .setStartDelay(300)
            .setInterpolator(DecelerateInterpolator(1.2f))
            .start()

        // The legal text only fades, since no translation offset is set for it.
        binding.legalText.animate()
            .alpha(1f)
            .setDuration(600)
            .setStartDelay(700)
            .start()
    }
}

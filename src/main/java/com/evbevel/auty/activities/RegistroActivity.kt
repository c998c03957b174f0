/*
 * Registration screen that inflates its binding, lets the window draw past its normal limits, and
 * turns two phrases of the consent sentence into tappable links. Clicks on the register button and
 * the login link go to RegisterClickListener codes 0 and 1, and setLoading dims and blocks the
 * register button.
 */
package com.evbevel.auty.activities

import app.callbacks.RegisterClickListener
import app.callbacks.LegalLinkSpan
import databinding.RegistroBinding
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.evbevel.auty.R

class RegistroActivity : AppCompatActivity() {

    lateinit var binding: RegistroBinding

    fun setLoading(loading: Boolean) {
        // While loading, the button ignores clicks and drops to 60% opacity; false restores both.
        binding.registerButton.isClickable = !loading
        binding.registerButton.alpha = if (loading) 0.6f else 1f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RegistroBinding.inflate(layoutInflater)

        setContentView(binding.root)
        // FLAG_LAYOUT_NO_LIMITS lets the layout extend beyond the screen edges and under the
        // system bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        // ── Links legales ─────────────────────────────────────────────────────
        val termsText = "Acepto los Términos y Condiciones y la Política de Datos Personales"
        // Each pair maps a phrase of termsText to the link its span opens.
        val linkRanges = listOf(
            "Términos y Condiciones" to "https://app.example/terminos-cliente",
            "Política de Datos Personales" to "https://app.example/privacidad"
        )

        val spannableString = SpannableString(termsText)
        val linkColor = ContextCompat.getColor(this, R.color.link_blue)

        // indexOf finds only the first occurrence; a phrase that is not found gets no span and
        // raises no error.
        linkRanges.forEach { (linkText, url) ->
            val startIndex = termsText.indexOf(linkText)
            if (startIndex >= 0) {
                val endIndex = startIndex + linkText.length
                // Exclusive bounds keep text inserted at either edge out of the link.
                spannableString.setSpan(
                    LegalLinkSpan(this, url, linkColor),
                    startIndex, endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        binding.termsText.apply {
            text = spannableString
            // Without LinkMovementMethod the spans receive no taps; the transparent highlight
            // hides the tap background.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = ContextCompat.getColor(this@RegistroActivity, android.R.color.transparent)
        }

        // ── Registro ──────────────────────────────────────────────────────────
        binding.registerButton.setOnClickListener(RegisterClickListener(this, 0))

        binding.loginLink.setOnClickListener(RegisterClickListener(this, 1))
    }


}

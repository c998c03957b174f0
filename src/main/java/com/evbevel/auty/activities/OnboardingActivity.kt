/*
 * Walks a first-time user through three slides and records completion in shared preferences before
 * opening MainActivity. The page callback keeps the dot views and the button label in step with
 * the pager, and both the continue button on the last slide and the skip button end in
 * finishOnboarding.
 */
package com.evbevel.auty.activities

import com.evbevel.auty.R
import app.callbacks.MessageAdapter
import app.callbacks.Slide

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.button.MaterialButton

class OnboardingActivity : AppCompatActivity() {

    lateinit var pager: ViewPager2
    lateinit var btnContinue: MaterialButton
    lateinit var btnSkip: MaterialButton
    /**
     * Needs one view per slide, in slide order, since the page position indexes into it.
     */
    lateinit var indicadores: List<View>

    val slides = listOf(
        Slide(
            2131231064,
            "4 servicios en una sola app",
            "Taxi, grúa 24h, mudanza y reservas programadas. Lo que necesitas para moverte en Colombia."
        ),
        Slide(
            2131231060,
            "Tu seguridad primero",
            "Conductores verificados, viajes monitoreados, alertas de zonas críticas y soporte 24/7."
        ),
        Slide(
            2131230987,
            "Pagas como prefieras",
            "Efectivo, Nequi, Daviplata o tarjeta. Tarifa transparente — sin sorpresas."
        )
    )

    fun finishOnboarding() {
        // apply updates the preferences in memory at once and writes them to disk in the
        // background.
        getSharedPreferences("auty_prefs", MODE_PRIVATE).edit().putBoolean("onboarding_done", true).apply()
        val intent = Intent(this, MainActivity::class.java)
        // Clears the task, so Back from MainActivity does not return to onboarding.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        pager = findViewById(R.id.pagerOnboarding)
        btnContinue = findViewById(R.id.btnContinuar)
        btnSkip = findViewById(R.id.btnOmitir)
        indicadores = listOf(
            findViewById(R.id.dot1),
            findViewById(R.id.dot2),
            findViewById(R.id.dot3)
        )

        pager.adapter = MessageAdapter(slides)

        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Only the dot at the current position is selected.
                indicadores.forEachIndexed { i, dot ->
                    dot.isSelected = (i == position)
                }
                // With three slides, position 2 shows Empezar.
                btnContinue.text = if (position == slides.size - 1) "Empezar" else "Continuar"
            }
        })

        btnContinue.setOnClickListener {
            val next = pager.currentItem + 1
            // e.g. on the last slide next is 3, not below the size of 3, so the button finishes
            // instead.
            if (next < slides.size) pager.setCurrentItem(next, true)
            else finishOnboarding()
        }

        btnSkip.setOnClickListener { finishOnboarding() }
    }

}

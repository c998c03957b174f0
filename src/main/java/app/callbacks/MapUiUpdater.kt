/*
 * Runs one of several UI tasks on the map screen, picked by the action number. Action 0 refreshes
 * the nearby-driver demand card, 1 stops the pull-to-refresh spinner, 2 switches to the waiting
 * view if there are still no drivers, and 3 resets the reservation-opened flag. Any other value
 * launches Spanish speech input for the destination. Action 0 schedules action 2 through the
 * activity's uiHandler and keeps the pending instance in delayedRunnable, so the empty state
 * appears only after ten seconds without drivers. All branches read and write fields on
 * MapaActivity.
 */
package app.callbacks

import android.content.Intent
import android.speech.RecognizerIntent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.evbevel.auty.R
import com.evbevel.auty.activities.MapaActivity

class MapUiUpdater(private val activity: MapaActivity, private val action: Int) : Runnable {
    override fun run() {
        val b = activity
        when (action) {
            0 -> {
                val tvCount = b.findViewById<TextView>(R.id.tvConductoresCerca)
                val tvTime = b.findViewById<TextView>(R.id.tvTiempoEspera)
                val tvLabel = b.findViewById<TextView>(R.id.tvEstadoDemanda)
                val cardDemand = b.findViewById<MaterialCardView>(R.id.cardDemanda)
                val rvConductores = b.findViewById<RecyclerView>(R.id.rvConductoresDisponibles)
                val layoutEsperando = b.findViewById<LinearLayout>(R.id.layoutEsperandoConductor)
                // Once any driver is nearby, the list replaces the waiting layout; the reverse
                // switch happens only in action 2.
                if (b.nearbyDrivers > 0) {
                    rvConductores?.visibility = View.VISIBLE
                    layoutEsperando?.visibility = View.GONE
                }
                val minDist = b.minDistance
                // A minDistance of Float.MAX_VALUE means no distance is known, which gives "—".
                // Otherwise the wait assumes 22 km/h: 3500 m is 3.5 km, and 3.5 / 22 * 60 = 9.5,
                // truncated to 9 minutes. 200 m gives 0, which is raised to 1.
                val waitTime = if (b.nearbyDrivers > 0 && minDist < Float.MAX_VALUE) {
                    val km = minDist / 1000.0
                    val mins = (km / 22.0 * 60).toInt()
                    (if (mins < 1) 1 else mins).toString()
                } else "—"
                when {
                    b.nearbyDrivers == 0 -> {
                        tvCount.text = "• Buscando..."
                        tvTime.text  = "—"
                        tvLabel.text = "Cargando"
                        tvLabel.setTextColor(ContextCompat.getColor(b, R.color.neutral_custom_500))
                        cardDemand.setCardBackgroundColor(ContextCompat.getColor(b, R.color.neutral_custom_50))
                        // Any earlier pending check is removed before a new one is posted, so
                        // repeated updates with zero drivers restart the ten-second timer instead
                        // of stacking checks.
                        val mUtils = b.delayedRunnable
                        val handler = b.uiHandler
                        if (mUtils != null) {
                            handler.removeCallbacks(mUtils)
                        }
                        b.delayedRunnable = MapUiUpdater(b, 2).also { handler.postDelayed(it, 10000) }
                    }
                    // Demand bands: 1–2 drivers show "Alta" in success colours, 3–5 show "Normal"
                    // in warning colours, and any other count, such as 6 or more, shows "Baja" in
                    // error colours.
                    b.nearbyDrivers in 1..2 -> {
                        tvCount.text = "• ${b.nearbyDrivers} disponibles"
                        tvTime.text  = waitTime
                        tvLabel.text = "Alta"
                        tvLabel.setTextColor(ContextCompat.getColor(b, R.color.success_custom_700))
                        cardDemand.setCardBackgroundColor(ContextCompat.getColor(b, R.color.success_custom_50))
                        tvCount.setTextColor(ContextCompat.getColor(b, R.color.success_custom_600))
                    }
                    b.nearbyDrivers in 3..5 -> {
                        tvCount.text = "• ${b.nearbyDrivers} disponibles"
                        tvTime.text  = waitTime
                        tvLabel.text = "Normal"
                        tvLabel.setTextColor(ContextCompat.getColor(b, R.color.warning_custom_700))
                        cardDemand.setCardBackgroundColor(ContextCompat.getColor(b, R.color.warning_custom_50))
                        tvCount.setTextColor(ContextCompat.getColor(b, R.color.warning_custom_600))
                    }
                    else -> {
                        tvCount.text = "• ${b.nearbyDrivers} disponibles"
                        tvTime.text  = waitTime
                        tvLabel.text = "Baja"
                        tvLabel.setTextColor(ContextCompat.getColor(b, R.color.error_custom_700))
                        cardDemand.setCardBackgroundColor(ContextCompat.getColor(b, R.color.error_custom_50))
                        tvCount.setTextColor(ContextCompat.getColor(b, R.color.error_custom_700))
                    }
                }
            }
            1 -> {
                b.swipeRefresh.setRefreshing(false)
            }
            2 -> {
                // This runs ten seconds after being posted, so it rechecks that the activity is
                // alive and that the driver count is still zero before changing views.
                if (b.isDestroyed) return
                if (b.isFinishing) return
                if (b.nearbyDrivers != 0) return
                val rvConductores = b.findViewById<RecyclerView>(R.id.rvConductoresDisponibles)
                val layoutEsperando = b.findViewById<LinearLayout>(R.id.layoutEsperandoConductor)
                rvConductores?.visibility = View.GONE
                layoutEsperando?.visibility = View.VISIBLE
                val btnNoHayConductores = b.findViewById<MaterialButton>(R.id.btnReservarHoraGen)
                // The empty-state button is wired to MapaClickListener with action 1.
                btnNoHayConductores?.setOnClickListener(MapaClickListener(b, 1))
            }
            3 -> {
                b.reservaOpened = false
            }
            else -> {
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,         RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE,               "es-CO")
                    putExtra(RecognizerIntent.EXTRA_PROMPT,                 "Dime tu destino...")
                    // Passed by key string rather than a constant; it asks the recognizer to end
                    // input after 3000 ms of silence.
                    putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 3000L)
                }
                // If launching throws, for example when no app can handle speech recognition, the
                // user sees a warning instead of a crash.
                try {
                    b.launcherFourth.launch(intent)
                } catch (_: Exception) {
                    app.helpers.Messages.showWarning("Micrófono no disponible", b)
                }
            }
        }
    }
}

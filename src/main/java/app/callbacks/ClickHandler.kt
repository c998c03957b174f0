/*
 * Handles two kinds of click, chosen by mode, on untyped constructor values that each branch casts
 * for itself. Mode 0 animates a tapped card and starts a trip request for a destination. Any other
 * mode validates a rating and passes it to a configured confirm callback. A construction that
 * doesn't match the mode's expected types throws ClassCastException at click time, not when the
 * handler is built.
 */
package app.callbacks

import android.app.Dialog
import android.content.Context.VIBRATOR_SERVICE
import android.content.Intent
import android.os.Build
import android.os.Vibrator
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.RatingBar
import androidx.appcompat.app.AppCompatActivity
import app.helpers.Config
import haptics.HapticEffects
import app.helpers.Messages
import com.google.android.material.card.MaterialCardView
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.SolicitudActivity

class ClickHandler(private val target: KeyEvent.Callback, private val first: Any?, private val second: Any?, private val host: KeyEvent.Callback, private val extra: Any?, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                target as MaterialCardView
                target.animate().scaleX(0.97f).scaleY(0.97f).setDuration(80)
                    .withEndAction(ViewAnimationRunnable(target, 4)).start()
                val dest = extra as String?
                val lat = first as Double?
                val lng = second as Double?
                val act = host as MapaActivity
                // Null or exactly 0.0 coordinates count as missing. Such a request opens
                // SolicitudActivity directly with the destination and nearby drivers instead of
                // going through goToSolicitud.
                if (lat == null || lng == null || lat == 0.0 || lng == 0.0) {
                    act.startActivity(Intent(act, SolicitudActivity::class.java).apply {
                        putExtra("destino_rapido", dest)
                        putExtra("Servicio", "Viaje")
                        putExtra("conductoresCerca", act.nearbyDrivers)
                    })
                } else act.goToSolicitud(dest, lat, lng)
                return
            }
            else -> {
                val call = target as AppCompatActivity
                if (Build.VERSION.SDK_INT >= 26) (call.getSystemService(VIBRATOR_SERVICE) as? Vibrator)?.vibrate(HapticEffects.offerEffect())
                val rating = first as RatingBar?
                val value = rating?.rating ?: 0f
                val config = second as Config
                // A missing RatingBar yields 0, so it gets the same warning as a rating with no
                // stars.
                if (value <= 0f) {
                    Messages.showWarning(config.ratingValidationMessage, call)
                } else {
                    host as Button
                    // The button is disabled before onConfirm runs, so further taps can't reach
                    // onConfirm while it stays disabled.
                    host.isEnabled = false
                    host.text = "Guardando..."
                    config.onConfirm(value, extra as Dialog)
                }
                return
            }
        }
    }

}

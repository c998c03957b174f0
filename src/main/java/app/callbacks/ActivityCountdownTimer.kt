/*
 * Counts down in one-second ticks and writes the remaining time, then a final message, into the
 * views of one of four activities picked by mode: 0 and 1 update a "waiting for proposals" timer,
 * 2 updates an OTP resend label, and any other mode updates a service status line. Each branch
 * casts the stored activity to a concrete type, so the mode passed in must match that activity or
 * the cast throws ClassCastException. The secondary constructors fix the mode and duration for two
 * activity types, and nothing counts until the caller calls start().
 */
package app.callbacks

import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.evbevel.auty.R
import com.evbevel.auty.activities.EsperaGruaActivity
import com.evbevel.auty.activities.EsperaMudanzaActivity
import com.evbevel.auty.activities.OtpVerificationActivity
import com.evbevel.auty.activities.ServicioActivity

/**
 * Private so callers go through the secondary constructors; the second argument to CountDownTimer
 * makes onTick fire about every 1000 ms.
 */
class ActivityCountdownTimer private constructor(
    private val activity: AppCompatActivity,
    private val mode: Int,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1_000L) {

    /**
     * Defaults to 180 000 ms, which is the 3 minutes named in the finish text of modes 0 and 1.
     */
    constructor(activity: AppCompatActivity, mode: Int) : this(activity, mode, 180_000L)

    // Constructor for ServicioActivity (mode 3, 30 s)
    constructor(activity: ServicioActivity) : this(activity, 3, 30_000L)

    // Constructor for OtpVerificationActivity (mode 2, 60 s)
    constructor(activity: OtpVerificationActivity) : this(activity, 2, 60_000L)

    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 179 900 ms left shows as 179 s, and the last tick before
        // onFinish can show 0.
        val seconds = (millisUntilFinished / 1000).toInt()
        when (mode) {
            0 -> {
                // Splits the seconds into minutes and zero-padded seconds, e.g. 125 s becomes min
                // 2, sec 5 and shows "2:05".
                val min = seconds / 60; val sec = seconds % 60
                (activity as EsperaGruaActivity).binding.timerText.setText(
                    String.format("Esperando propuestas… %d:%02d", min, sec)
                )
            }
            1 -> {
                val min = seconds / 60; val sec = seconds % 60
                (activity as EsperaMudanzaActivity).binding.timerText.setText(
                    String.format("Esperando propuestas… %d:%02d", min, sec)
                )
            }
            // The OTP label shows plain seconds with no minute split, e.g. "Reenviar (59s)".
            2 -> {
                (activity as OtpVerificationActivity).binding.timerText.text =
                    "Reenviar (${millisUntilFinished / 1000}s)"
            }
            else -> {
                (activity as ServicioActivity).binding.statusText.text =
                    "Esperando respuesta del conductor… ${seconds}s"
            }
        }
    }

    override fun onFinish() {
        when (mode) {
            0 -> {
                (activity as EsperaGruaActivity).binding.timerText.setText("Sin propuestas tras 3 min")
            }
            1 -> {
                (activity as EsperaMudanzaActivity).binding.timerText.setText("Sin propuestas tras 3 min")
            }
            // When the OTP countdown ends, the label becomes clickable and turns purple so the
            // user can request a resend.
            2 -> {
                val otp = activity as OtpVerificationActivity
                otp.binding.timerText.text = "Reenviar ahora"
                otp.binding.timerText.isClickable = true
                otp.binding.timerText.setTextColor(
                    ContextCompat.getColor(otp, R.color.purple)
                )
            }
            else -> {
                (activity as ServicioActivity).binding.statusText.text = "Sin respuesta. Buscando otro conductor…"
            }
        }
    }
}

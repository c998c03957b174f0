package app.ui

import android.os.Handler
import android.view.View
import app.helpers.MapHolder
import app.helpers.Messages
import com.evbevel.auty.activities.MapTripActivity
import com.evbevel.auty.activities.MapTripGruaActivity
import com.evbevel.auty.activities.MapTripMudanzaActivity
import com.evbevel.auty.activities.MapTripReservaActivity

/**
 * Kind 7: the setup MapHolder runs once a map is attached. Kinds 1 (taxi), 2 (tow), 3 (moving) and 4
 * (reserva): a trip screen's wait for its payment, posted at once; it counts the minutes waited
 * and, after TIMEOUT_MINUTES, hides the progress and tells the client the payment is slow. The
 * screen removes it when the payment answers.
 */
class DeferredMapUpdate(private val owner: Any, private val kind: Int) : Runnable {
    // False until the first run, which starts the count at the minute it is posted.
    private var started = false

    override fun run() {
        when (kind) {
            // With no map attached yet, nothing changes.
            7 -> (owner as MapHolder).map?.uiSettings?.apply {
                isZoomControlsEnabled = false
                isMapToolbarEnabled = false
            }
            1 -> (owner as MapTripActivity).let { a ->
                a.retryCount = step(a.retryCount, a.delayHandler) { a.binding.searchingLayout.visibility = View.GONE; slow(a) }
            }
            2 -> (owner as MapTripGruaActivity).let { a ->
                a.retryCount = step(a.retryCount, a.mainHandler) { a.binding.pbBuscando.visibility = View.GONE; slow(a) }
            }
            3 -> (owner as MapTripMudanzaActivity).let { a ->
                a.retryCount = step(a.retryCount, a.mainHandler) { a.binding.paymentProgress.visibility = View.GONE; slow(a) }
            }
            4 -> (owner as MapTripReservaActivity).let { a ->
                a.attempts = step(a.attempts, a.postHandler) { a.binding.progressIndicator.visibility = View.GONE; slow(a) }
            }
        }
    }

    /**
     * The count lives on the screen, so a new instance continues from the stored value rather than
     * zero.
     */
    private fun step(minutes: Int, handler: Handler, onTimeout: () -> Unit): Int {
        // The first run keeps the count, and each later run, a minute apart, adds one. From 0 the
        // timeout fires on the eleventh run, ten minutes in.
        val now = if (started) minutes + 1 else minutes
        started = true
        // After the timeout it stops reposting, and the stored count stays at the limit.
        if (now >= TIMEOUT_MINUTES) onTimeout() else handler.postDelayed(this, 60_000L)
        return now
    }

    private fun slow(context: android.content.Context) =
        Messages.showWarning("El pago está tardando más de lo normal. Te avisaremos cuando se confirme.", context)

    private companion object {
        const val TIMEOUT_MINUTES = 10
    }
}

/*
 * Runs one of three steps for the moving-service waiting screen, chosen by mode. Mode 0 checks for
 * a booking that has no driver offers and, if so, posts a mode-2 instance to the UI thread. Mode 1
 * adds the booking to a waiting list and dispatches success to an ActionHandler. Any other mode
 * replaces the progress and timer with a fading-in empty-state card.
 */
package app.callbacks

import android.view.View
import com.evbevel.auty.activities.EsperaMudanzaActivity

class TripStatusRunnable(
    private val activity: EsperaMudanzaActivity,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                // No offers received yet: show the empty state on the UI thread
                if (activity.bookingId != null && activity.driverOffers.isEmpty()) {
                    activity.runOnUiThread(TripStatusRunnable(activity, 2))
                }
            }
            1 -> {
                // Without a booking id the waiting list call is skipped.
                val booking = activity.bookingId ?: return
                activity.bookingRepository.addToWaitingList(booking, listOf("create", "waiting_list"))
                    .addOnSuccessListener(TaskResultDispatcher(8, ActionHandler(activity, 1)))
            }
            else -> {
                activity.binding.progressView.visibility = View.GONE
                activity.binding.timerText.visibility = View.GONE
                activity.binding.statusText.text = "Sin conductores disponibles"
                activity.binding.emptyStateCard.apply {
                    visibility = View.VISIBLE
                    // The card is made visible at zero opacity first so it fades in over 500 ms
                    // instead of popping in.
                    alpha = 0f
                    animate().alpha(1f).setDuration(500).start()
                }
            }
        }
    }
}

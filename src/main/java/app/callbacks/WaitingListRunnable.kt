/*
 * Runs one of three actions for the tow waiting screen, chosen by actionType: expiring the
 * booking, handling a timeout, or showing the no-drivers card. Any value other than 0 or 1 shows
 * the card.
 */
package app.callbacks

import com.google.android.material.card.MaterialCardView
import com.evbevel.auty.activities.EsperaGruaActivity

class WaitingListRunnable(val activity: EsperaGruaActivity, val actionType: Int) : Runnable {

    override fun run() = when (actionType) {
        0    -> onExpire()
        1    -> showNoProvider()
        else -> showNoDrivers()
    }

    private fun onExpire() {
        val bookingId = activity.bookingId ?: return
        // Passes create and waiting_list as the allowed current statuses and expired as the new
        // status. On success, the result goes to ActionHandler type 0.
        activity.bookingProvider
            .runStatusTransaction(bookingId, listOf("create", "waiting_list"), "expired")
            .addOnSuccessListener(TaskResultDispatcher(4, ActionHandler(activity, 0)))
    }

    private fun showNoProvider() {
        // Without a booking id, nothing happens. With no proposals, the no-drivers card is shown
        // through a type 2 runnable on the UI thread. With proposals, only the status text
        // changes.
        if (activity.bookingId != null && activity.proposals.isEmpty()) {
            activity.runOnUiThread(WaitingListRunnable(activity, 2))
        } else if (activity.bookingId != null) {
            activity.binding.statusText.text = "Tiempo de espera agotado"
        }
    }

    private fun showNoDrivers() {
        // The searching views are hidden first, then the card fades in from alpha 0 over 500 ms.
        activity.binding.searchingIndicator.visibility = android.view.View.GONE
        activity.binding.searchingDetail.visibility    = android.view.View.GONE
        activity.binding.statusText.text               = "Sin grúas disponibles"
        (activity.binding.noDriversCard as MaterialCardView).visibility = android.view.View.VISIBLE
        (activity.binding.noDriversCard as MaterialCardView).alpha      = 0f
        (activity.binding.noDriversCard as MaterialCardView).animate().alpha(1f).setDuration(500).start()
    }
}

/*
 * Decides the next step for a service booking from a Firestore result. Mode 0 looks at the first
 * matching booking: without a driver it is marked client_cancelled and a new booking is submitted,
 * otherwise the trip map opens. No match submits at once. Other modes expire a booking still in
 * create or waiting_list, warn, then reopen the map.
 */
package app.callbacks

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.evbevel.auty.activities.ServicioActivity

class ServiceStatusCallback(private val activity: ServicioActivity, private val mode: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> { val snap = p1 as QuerySnapshot; if (!snap.isEmpty) { val doc = snap.documents[0]; if ((doc.getString("idDriver") ?: "").isEmpty()) { activity.bookingRepository.updateStatus(doc.id, "client_cancelled"); activity.submitBooking() } else activity.openMapTrip(doc.id) } else activity.submitBooking() }
            else -> {
                val doc = p1 as DocumentSnapshot; val s = doc.getString("status")
                if (s == "create" || s == "waiting_list") { activity.bookingId?.let { activity.bookingRepository.updateStatus(it, "expired") }; app.helpers.Messages.showWarning("Tiempo de espera agotado", activity); activity.openMap() }
            }
        }
    }
}

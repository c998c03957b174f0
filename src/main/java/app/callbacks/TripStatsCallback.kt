/*
 * Adds a query's trip count and price total to the counts passed in and shows the count on the
 * profile. It then queries up to 1000 closed reservations of the same client and hands the running
 * total to PerfilStatsTask through SuccessDispatcher.
 */
package app.callbacks

import com.google.firebase.firestore.QuerySnapshot
import com.evbevel.auty.activities.PerfilUsuarioActivity

class TripStatsCallback(private val baseCount: Int, private val baseTotal: Double, private val activity: PerfilUsuarioActivity) : (Any) -> Any {
    override fun invoke(value: Any): Any {
        val incomingCount = value as QuerySnapshot
        var incomingTotal = 0.0
        for (doc in incomingCount.documents) {
            // A document without a numeric price adds 0.0.
            incomingTotal += doc.getDouble("price") ?: 0.0
        }

        // For example, baseCount 2 plus a snapshot with one document priced 10.5 gives 3 trips and
        // baseTotal + 10.5.
        val totalCount = baseCount + incomingCount.size()
        val totalSum = baseTotal + incomingTotal

        activity.tvStatViajes.text = totalCount.toString()
        // The "s" is dropped only for exactly one trip, so zero shows "0 viajes".
        activity.tvContViajes.text = "$totalCount viaje${if (totalCount != 1) "s" else ""} realizados"

        // totalSum is not displayed here; it is carried on into the next query's handler.
        activity.firestore.collection("BookingsReservasCerradas")
            .whereEqualTo("idCliente", activity.uid)
            .limit(1000L)
            .get()
            .addOnSuccessListener(SuccessDispatcher(14, PerfilStatsTask(totalSum, activity)))

        return Unit
    }
}

/*
 * Inside a Firestore transaction, adds one opening to a time slot's stats document and keeps a
 * running sum and one-decimal average of nearby drivers. The document is read before it is
 * written, as Firestore transactions require.
 */
package app.callbacks

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference
import com.evbevel.auty.activities.MapaActivity
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Transaction
import java.util.Locale

/**
 * Transaction that counts one more opening for a time slot and updates the
 * running driver sum and average of the stats document.
 */
class OpeningStatsTransaction(
    val statsRef: DocumentReference,
    val activity: MapaActivity,
    val slotId: String,
    val slotLabel: String,
    val dayOfWeek: String,
    val hour: Int
) : Transaction.Function<Transaction> {

    override fun apply(transaction: Transaction): Transaction {
        val snapshot = transaction.get(statsRef)
        // A missing document or field counts as 0, so the first opening stores count 1.
        val prevCount = snapshot.getLong("aperturasEnFranja") ?: 0L
        val prevSum = snapshot.getLong("conductoresSum") ?: 0L

        val newCount = prevCount + 1
        val newSum = prevSum + activity.nearbyDrivers
        // Example: previous count 2 and sum 7 with 4 nearby drivers gives count 3, sum 11 and
        // average 3.666…, stored as 3.7.
        val newAvg = if (newCount > 0) newSum.toDouble() / newCount else 0.0

        return transaction.set(statsRef, hashMapOf(
            "fecha" to slotId,
            "franja" to slotLabel,
            "diaSemana" to dayOfWeek,
            "hora" to hour,
            "ciudad" to "Bogotá",
            "version" to "1.0",
            "aperturasEnFranja" to newCount,
            "conductoresSum" to newSum,
            "conductoresProm" to String.format(Locale.US, "%.1f", newAvg).toDouble(),
            "timestampUltimoUpdate" to Timestamp.now()
        ), SetOptions.merge())
    }
}

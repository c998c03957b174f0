/*
 * Turns an asynchronous result into work on one of two paths picked by the private mode. Mode 0
 * hands a QuerySnapshot to a map screen for rendering. Mode 1 cancels a booking: it reads the
 * source document, writes a closed copy to a reservation reference, and deletes the source in one
 * Firestore batch. Errors reach the wrapped callback as exceptions. Each public constructor fixes
 * the mode and fills the untyped p1 to p5 slots that invoke casts back.
 */
package app.callbacks

import android.view.View
import android.widget.LinearLayout
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.provider.BookingFailureListener
import com.evbevel.auty.provider.BookingReservaProvider

/**
 * The p1 to p5 slots change meaning with mode, so each cast in invoke must match the order the
 * matching constructor passes them in.
 */
class BookingCancellationCallback private constructor(
    private val mode: Int,
    private val p1: Any?, private val p2: Any?, private val p3: Any?,
    private val p4: Any?, private val p5: Any?,
) : (Any?) -> Any? {

    /**
     * Mode 0 fills the slots in order: activity, container, filter pills, empty text, adapter.
     */
    constructor(
        activity: MapaActivity, container: LinearLayout,
        filterPills: View, emptyText: Map<*, *>?, adapter: Map<*, *>?,
    ) : this(0, activity, container, filterPills, emptyText, adapter)

    /**
     * Mode 1 fills the slots with callback, reservaRef, sourceRef, auditId and nombreConductor, in
     * that order.
     */
    constructor(
        callback: (Any?) -> Any?,
        provider: BookingReservaProvider,
        reservaRef: DocumentReference,
        sourceRef: DocumentReference,
        auditId: String,
        nombreConductor: () -> Any?,
    ) : this(1, callback, reservaRef, sourceRef, auditId, nombreConductor)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(result: Any?): Any? {
        when (mode) {
            0 -> {
                val snapshot = result as QuerySnapshot
                (p1 as MapaActivity).takeIf { !it.isFinishing && !it.isDestroyed }
                    ?.renderQuickPlaces(
                        p2 as LinearLayout,
                        p3 as View,
                        p4 as Map<*, *>?,
                        p5 as Map<*, *>?,
                        snapshot,
                    )
            }
            else -> {
                val doc = result as DocumentSnapshot
                // A missing document is reported to the callback and stops the work, so nothing is
                // written or deleted.
                if (!doc.exists()) { (p1 as (Any?) -> Any?).invoke(Exception("Documento no encontrado")); return Unit }

                val data = doc.data ?: run { (p1 as (Any?) -> Any?).invoke(Exception("Datos vacíos")); return Unit }

                // The edits go on a copy, so the snapshot's map keeps its old values: a document
                // with status "active" gets a payload with status "cancelled".
                val payload = data.toMutableMap()
                payload["status"]      = "cancelled"
                payload["closedAt"]    = Timestamp.now()
                payload["motivoCierre"] = "cancelled"

                // A batch commits both steps together, so the reservation is never written without
                // the source being deleted, and the reverse.
                val batch = Firebase.firestore.batch()
                batch.set(p2 as DocumentReference, payload)
                batch.delete(p3 as DocumentReference)

                batch.commit()
                    .addOnSuccessListener(
                        SuccessDispatcher2(ActivityCallback(20, p4 as String, p5 as () -> Any?), 26)
                    )
                    .addOnFailureListener(BookingFailureListener(0, p1 as (Any?) -> Any?))
            }
        }
        return Unit
    }
}

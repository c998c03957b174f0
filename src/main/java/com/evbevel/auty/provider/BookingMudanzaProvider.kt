/*
 * Reads and writes moving-job bookings in the BookingsMudanza Firestore collection, returning
 * tasks that callers chain listeners onto. Creation fills in the id, creation time and starting
 * status before the write. Status changes are either plain updates or transactions that first
 * check the current status against an allowed list. findActiveByClient treats a fixed set of these
 * status strings as open, so a new status must be added there to count as active.
 */
package com.evbevel.auty.provider

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.evbevel.auty.models.BookingMudanza
import app.helpers.AppHelper

class BookingMudanzaProvider {

    private val db = Firebase.firestore.collection("BookingsMudanza")

    fun createBooking(booking: BookingMudanza): Task<DocumentReference> {
        // db.document() makes a new id on the device, so the model carries its own id inside the
        // stored data.
        val doc = db.document()
        booking.id = doc.id
        // The defaults only fill gaps, so a createdAt or status already set by the caller is kept.
        if (booking.createdAt == null) booking.createdAt = System.currentTimeMillis()
        if (booking.status == null) booking.status = "create"
        // continueWith rethrows a write error so the returned task fails; otherwise it yields the
        // reference, giving callers the new id.
        return doc.set(booking)
            .continueWith { task -> task.exception?.let { throw it }; doc }
            .addOnFailureListener { e ->
                AppHelper.logger.logError("BOOKING_MUDANZA_CREATE", e)
            }
    }

    fun getDocumentReference(bookingId: String) = db.document(bookingId)

    /**
     * Returns at most one booking; an empty snapshot means the client has no booking in any of
     * these statuses.
     */
    fun findActiveByClient(idClient: String): com.google.android.gms.tasks.Task<com.google.firebase.firestore.QuerySnapshot> =
        db.whereEqualTo("idClient", idClient)
            .whereIn("status", listOf("create", "waiting_list", "accepted", "on_way", "loading", "in_transit", "unloading"))
            .limit(1)
            .get()

    fun getDocument(id: String) = db.document(id)

    fun deleteBooking(id: String) {
        db.document(id).delete()
    }

    /**
     * Writes the same price to precioFinal and tarifaTotal and sets accepted in one update,
     * without reading the current status first.
     */
    fun acceptBooking(bookingId: String, idDriver: String, price: Double): com.google.android.gms.tasks.Task<Void> =
        db.document(bookingId).update(
            mapOf(
                "idDriver" to idDriver,
                "precioFinal" to price,
                "tarifaTotal" to price,
                "status" to "accepted"
            )
        ).addOnFailureListener { AppHelper.logger.logError("BookingMudanzaProvider", it) }

    /**
     * Unlike addToWaitingList, this sets waiting_list whatever the current status is.
     */
    fun setWaitingList(id: String) {
        db.document(id).update("status", "waiting_list").addOnFailureListener { AppHelper.logger.logError("BookingMudanzaProvider", it) }
    }

    // Puts the booking on the waiting list only while its status is one of posiblesEstados
    fun addToWaitingList(id: String, posiblesEstados: List<String>): com.google.android.gms.tasks.Task<Unit> =
        FirebaseFirestore.getInstance().runTransaction { tx ->
            val ref = db.document(id)
            // A missing document or status field reads as an empty string, which fails the check
            // below unless the caller's list contains it.
            val estado = tx.get(ref).getString("status") ?: ""
            // For example, status accepted against the list [create] throws here and nothing is
            // written.
            if (estado !in posiblesEstados) throw Exception("Estado '$estado' no permite la transición a 'waiting_list'")
            // Firestore reruns this lambda if the document changes after tx.get, so the check and
            // this write see the same status.
            tx.update(ref, "status", "waiting_list")
        }

    fun cancelBooking(id: String, posiblesEstados: List<String>?): com.google.android.gms.tasks.Task<Unit> =
        FirebaseFirestore.getInstance().runTransaction { tx ->
            val ref = db.document(id)
            val estado = tx.get(ref).getString("status") ?: ""
            // Throwing aborts the transaction, and the returned task fails with this exception. A
            // null list allows any status.
            if (posiblesEstados != null && estado !in posiblesEstados) throw Exception("Estado '$estado' no permite la transición a 'cancelled'")
            tx.update(ref, "status", "cancelled")
        }
}

/*
 * Firestore access for ride bookings in the Bookings collection: creating a booking under a
 * pre-made id, finding a client's open booking, and changing status or driver. Only cancelBooking
 * checks the current status inside a transaction; updateStatus and assignDriver write directly.
 */
package com.evbevel.auty.provider

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.evbevel.auty.models.Booking
import app.helpers.AppHelper

class BookingProvider {

    private val db = Firebase.firestore.collection("Bookings")

    /**
     * Unlike the moving-job provider, createdAt and status are not defaulted here; the caller's
     * values are stored as given.
     */
    fun createBooking(booking: Booking): Task<DocumentReference> {
        val doc = db.document()
        booking.id = doc.id
        return doc.set(booking)
            .continueWith { task -> task.exception?.let { throw it }; doc }
            .addOnFailureListener { e ->
                AppHelper.logger.logError("BOOKING_CREATE", e)
            }
    }

    fun getDocument(bookingId: String) = db.document(bookingId)

    /**
     * Both accept and accepted count as open; statuses match exactly, so any other value, such as
     * cancel, is ignored.
     */
    fun findActiveByClient(idClient: String): com.google.android.gms.tasks.Task<com.google.firebase.firestore.QuerySnapshot> =
        db.whereEqualTo("idClient", idClient)
            .whereIn("status", listOf("create", "accept", "accepted", "arrived", "started", "waiting_list"))
            .limit(1)
            .get()

    fun updateStatus(id: String, status: String) {
        db.document(id).update("status", status)
    }

    /**
     * Setting a driver also resets status to create in the same write.
     */
    fun assignDriver(id: String, idDriver: String): Task<Void> =
        db.document(id).update(mapOf("idDriver" to idDriver, "status" to "create"))

    fun cancelBooking(id: String, posiblesEstados: List<String>): com.google.android.gms.tasks.Task<Unit> =
        FirebaseFirestore.getInstance().runTransaction { tx ->
            val ref = db.document(id)
            val estado = tx.get(ref).getString("status") ?: ""
            if (estado !in posiblesEstados) throw Exception("Estado '$estado' no permite la transición a 'cancel'")
            // Cancelled rides get the status cancel, not cancelled as in the moving-job and
            // reserva collections.
            tx.update(ref, "status", "cancel")
        }
}

/*
 * Reads and writes bookings in the Firestore BookingsGrua collection and returns Tasks that
 * callers can chain. Status changes go either through plain updates or through
 * runStatusTransaction, which checks the current status before writing.
 */
package com.evbevel.auty.provider

import app.callbacks.ErrorLogListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.evbevel.auty.models.BookingGrua

class BookingRepository {

    private val db = Firebase.firestore.collection("BookingsGrua")
    private val dbHistory = Firebase.firestore.collection("HistoriesGrua")

    fun createBooking(grua: BookingGrua): Task<*>{
        val newBooking = db.document()
        grua.id = newBooking.id
        return newBooking.set(grua).continueWith { task ->
            task.exception?.let { throw it }
            newBooking
        }.addOnFailureListener(ErrorLogListener(5))
    }
    fun bookingReference(idBooking: String): DocumentReference {
        return db.document(idBooking)
    }

    fun findActiveBookings(idClient: String): Task<QuerySnapshot> {
        // limit(1) returns at most one matching booking, even when several are active.
        return db.whereEqualTo("idClient", idClient)
            .whereIn("status", listOf("create", "accept", "accepted", "arrived", "started", "waiting_list", "arrived_to_destination"))
            .limit(1)
            .get()
    }

    fun bookingReferenceById(bookingId: String): DocumentReference =
        db.document(bookingId)

    /**
     * The delete's Task is discarded, so callers get no completion signal.
     */
    fun deleteBooking(id: String) {
        db.document(id).delete()
    }

    fun setWaitingList(id: String) {
        db.document(id).update("status", "waiting_list")
    }

    fun runStatusTransaction(
        id: String,
        allowedStatuses: List<String>,
        newStatus: String
    ): Task<*> {
        return Firebase.firestore.runTransaction {
                tx ->
            val ref = db.document(id)
            // A missing status reads as "" and fails the check unless "" is allowed; e.g. status
            // "arrived" with allowed ["accept"] throws. Throwing aborts the transaction and fails
            // the Task, and Firestore reruns the block if the document changes before commit.
            val statusActual = tx.get(ref).getString("status") ?: ""
            if (statusActual !in allowedStatuses)
                throw Exception("Estado '$statusActual' no permite la transición a '$newStatus'")
            tx.update(ref, "status", newStatus)
        }
    }

    /**
     * A single update sets the driver, the final price and the status together, so no reader sees
     * the new status without the driver.
     */
    fun acceptBooking(idBooking: String, idDriver: String, precioFinal: Double): Task<Void> {
        return db.document(idBooking)
            .update(mapOf(
                "idDriver"    to idDriver,
                "precioFinal" to precioFinal,
                "status"      to "accept"
            ))
            .addOnFailureListener(ErrorLogListener(4))
    }
}

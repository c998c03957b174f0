/*
 * Manages scheduled reservas: live listeners on the active BookingsReservas collection, offer
 * acceptance, cancellation, and archiving into BookingsReservasCerradas. fromSnapshot turns
 * documents into BookingReserva models and overlays the offer and negotiation fields read directly
 * from the document. Closing copies the document's data to the closed collection and deletes the
 * active one in a single transaction. The listen methods return ListenerRegistration handles that
 * the caller must remove to stop updates.
 */
package com.evbevel.auty.provider

import app.helpers.AppHelper

import app.callbacks.FirestoreResultHandler
import app.callbacks.SnapshotEventHandler
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Transaction
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.evbevel.auty.models.BookingReserva

class BookingReservaProvider {

    private val db = Firebase.firestore.collection("BookingsReservas")
    private val dbCerradas = Firebase.firestore.collection("BookingsReservasCerradas")

    fun getDocument(id: String) = db.document(id)

    fun listenDocument(id: String, onChanged: (BookingReserva?) -> Unit, onError: (Exception) -> Unit): ListenerRegistration =
        db.document(id).addSnapshotListener { snapshot, error ->
            if (error != null) { onError(error); return@addSnapshotListener }
            // A deleted or missing document is reported as null, which listenOfertas treats as a
            // cancellation.
            if (snapshot == null || !snapshot.exists()) { onChanged(null); return@addSnapshotListener }
            onChanged(fromSnapshot(snapshot))
        }

    /**
     * Follows an accepted reserva while its driver is on the way: [onStarted] once the trip has
     * started (or the driver arrived), [onCancelled] when the reserva is gone or was cancelled.
     */
    fun listenOfertas(id: String, onStarted: () -> Unit, onCancelled: () -> Any): ListenerRegistration =
        listenDocument(id, { reserva ->
            when (reserva?.status) {
                // Any other status, such as accepted or pending, is ignored; onStarted can fire
                // again on each later snapshot that is still started or arrived.
                null, "client_cancelled", "cancelled" -> onCancelled()
                "started", "arrived" -> onStarted()
            }
        }, { AppHelper.logger.logError("Reservas", it) })

    fun listenActiveBookings(
        idCliente: String,
        onData: (List<BookingReserva>) -> Unit,
        onError: (Exception) -> Unit
    ): ListenerRegistration =
        db.whereEqualTo("idCliente", idCliente)
            .whereIn("status", listOf("programada", "pending", "accepted"))
            .limit(1000)
            .addSnapshotListener { snapshot, error ->
                if (error != null) { onError(error); return@addSnapshotListener }
                // Documents that fail to map are dropped, and a null snapshot without an error
                // yields an empty list.
                val bookings = snapshot?.documents?.mapNotNull { fromSnapshot(it) } ?: emptyList()
                onData(bookings)
            }

    fun fromSnapshot(doc: com.google.firebase.firestore.DocumentSnapshot): BookingReserva? {
        // toObject maps the declared fields, then copy replaces the offer and negotiation fields
        // with raw document values: ofertas becomes null if it is not a list, and a missing
        // tieneofertas becomes false. The id comes from the document path, not its data, so it is
        // set on the final copy.
        return doc.toObject(BookingReserva::class.java)?.copy(
            ofertas = doc.get("ofertas") as? List<Map<String, Any>>,
            tieneofertas = doc.getBoolean("tieneofertas") ?: false,
            conductorElegido = doc.getString("conductorElegido"),
            estadoNegociacion = doc.getString("estadoNegociacion")
        )?.also { it.id = doc.id }
    }

    fun closeBooking(id: String, onCompleted: () -> Unit, onError: (Exception) -> Unit) {
        val activeRef = db.document(id)
        val closedRef = dbCerradas.document(id)

        // The active document is read outside the transaction, so the archived copy holds the data
        // as of this read.
        activeRef.get()
            .addOnSuccessListener { snapshot ->
                if (snapshot == null || !snapshot.exists()) {
                    // A missing reserva goes to onError rather than creating an empty closed
                    // document.
                    onError(Exception("BookingReserva desaparecido: $id"))
                    return@addOnSuccessListener
                }

                // The set and the delete commit together or not at all, so a failed close leaves
                // the reserva active and unarchived.
                Firebase.firestore.runTransaction { tx ->
                    tx.set(closedRef, snapshot.data ?: emptyMap<String, Any>())
                    tx.delete(activeRef)
                }.addOnSuccessListener {
                    onCompleted()
                }.addOnFailureListener { ex ->
                    onError(ex)
                }
            }
            .addOnFailureListener(BookingFailureListener(1, onError))
    }

    /**
     * No status filter applies here; up to 1000 of the client's closed reservas are delivered.
     */
    fun listenClosedBookings(idCliente: String, callback: FirestoreResultHandler): ListenerRegistration =
        dbCerradas.whereEqualTo("idCliente", idCliente).limit(1000)
            .addSnapshotListener(SnapshotEventHandler(5, callback, this)::onEvent)

    /**
     * Stores the driver id under three fields and the agreed price, deletes ofertas and clears
     * tieneofertas, so later snapshots read ofertas as null. The update does not check the current
     * status. On success it logs and calls onAccepted; on failure it logs and calls onError.
     */
    fun acceptOffer(idReserva: String, idDriver: String, nombreConductor: String, placaVehiculo: String, fotoPerfil: String, precio: Double, onAccepted: () -> Unit, onError: (Exception) -> Unit) {
        db.document(idReserva).update(
            mapOf(
                "status"                to "accepted",
                "idDriver"              to idDriver,
                "idConductor"           to idDriver,
                "nombreConductor"       to nombreConductor,
                "placaConductor"        to placaVehiculo,
                "urlFotoConductor"      to fotoPerfil,
                "precioAcordado"        to precio,
                "estadoNegociacion"     to "aceptado",
                "conductorElegido"      to idDriver,
                "ofertas"               to FieldValue.delete(),
                "tieneofertas"          to false
            )
        )
            .addOnSuccessListener(OfferAcceptedCallback(idDriver, precio, onAccepted))
            .addOnFailureListener(BookingFailureListener(2, onError))
    }

    /** Cancels a reserva that is still programada, pending or accepted. */
    fun cancelReserva(id: String, onCancelled: () -> Unit, onError: (Exception) -> Unit) {
        // A rejected status makes the transaction fail, and that exception reaches onError.
        Firebase.firestore.runTransaction { tx -> cancelInTransaction(this, id, listOf("programada", "pending", "accepted"), tx) }
            .addOnSuccessListener { onCancelled() }
            .addOnFailureListener { onError(it) }
    }

    companion object {
        /**
         * The provider is passed in so this companion function can reach its private collection. A
         * missing document reads as an empty status and fails the check unless estadosPermitidos
         * contains it.
         */
        fun cancelInTransaction(_this: BookingReservaProvider, id: String, estadosPermitidos: List<String>, tx: Transaction) {
            val ref = _this.db.document(id)
            val estado = tx.get(ref).getString("status") ?: ""
            if (estado !in estadosPermitidos) throw Exception("Estado '$estado' no permite la transición a 'cancelled'")
            tx.update(ref, "status", "cancelled")
        }
    }
}

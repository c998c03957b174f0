/*
 * Loads the Drivers documents with aprobado set to true. Success goes through SuccessDispatcher2
 * and ActionHandler to onSuccess; failure is passed to onFailure through BookingFailureListener
 * kind 1, which does not log it.
 */
package com.evbevel.auty.provider

import app.callbacks.ProgramandoResultHandler
import app.callbacks.ActionHandler
import app.callbacks.SuccessDispatcher2
import com.google.firebase.firestore.FirebaseFirestore

class DriverApprovalProvider {

    private val db = FirebaseFirestore.getInstance()

    fun loadApprovedDrivers(onSuccess: ProgramandoResultHandler, onFailure: ProgramandoResultHandler) {
        db.collection("Drivers")
            .whereEqualTo("aprobado", true)
            .get()
            .addOnSuccessListener(SuccessDispatcher2(ActionHandler(onSuccess, 17), 3))
            .addOnFailureListener(BookingFailureListener(1, onFailure))
    }
}

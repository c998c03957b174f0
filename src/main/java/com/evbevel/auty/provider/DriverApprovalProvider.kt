package com.evbevel.auty.provider

import app.callbacks.ProgramandoResultHandler
import callbacks.PaymentSuccessHandler2
import com.google.firebase.firestore.FirebaseFirestore

class DriverApprovalProvider {

    private val db = FirebaseFirestore.getInstance()

    /**
     * Only drivers whose "aprobado" field is exactly boolean true are returned. Both outcomes are
     * passed to handler objects instead of lambdas.
     */
    fun loadApprovedDrivers(onSuccess: ProgramandoResultHandler, onFailure: ProgramandoResultHandler) {
        db.collection("Drivers")
            .whereEqualTo("aprobado", true)
            .get()
            .addOnSuccessListener(PaymentSuccessHandler2(onSuccess))
            .addOnFailureListener(BookingFailureListener(1, onFailure))
    }
}

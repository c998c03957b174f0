package com.evbevel.auty.provider

import callbacks.BookingSuccessHandler
import callbacks.FailureCallback
import callbacks.PaymentSuccessHandler2
import com.google.firebase.firestore.FirebaseFirestore

class DriverApprovalProvider {

    private val db = FirebaseFirestore.getInstance()

    /**
     * Only drivers whose "aprobado" field is exactly boolean true are returned. Both outcomes are
     * passed to handler objects instead of lambdas.
     */
    fun loadApprovedDrivers(onSuccess: BookingSuccessHandler, onFailure: BookingSuccessHandler) {
        db.collection("Drivers")
            .whereEqualTo("aprobado", true)
            .get()
            .addOnSuccessListener(PaymentSuccessHandler2(onSuccess))
            .addOnFailureListener(FailureCallback(onFailure))
    }
}

/*
 * Fetches one driver document from the Drivers Firestore collection by id and returns the pending
 * task, so callers attach their own success and failure listeners.
 */
package com.evbevel.auty.provider

import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage

class DriverProvider {

    private val db = Firebase.firestore.collection("Drivers")
    private var storage = FirebaseStorage.getInstance().reference.child("profile")

    fun getDriver(idDriver: String): com.google.android.gms.tasks.Task<com.google.firebase.firestore.DocumentSnapshot> =
        db.document(idDriver).get()
}

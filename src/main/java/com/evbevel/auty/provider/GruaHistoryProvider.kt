/*
 * Writes calificationToDriver on the HistoriesGrua document whose id is the trip id; a failure is
 * logged and still fails the returned task.
 */
package com.evbevel.auty.provider

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import app.helpers.AppHelper

class GruaHistoryProvider {

    private val db = Firebase.firestore.collection("HistoriesGrua")

    fun updateRating(idViaje: String, rating: Float): Task<Void> =
        db.document(idViaje).update("calificationToDriver", rating)
            .addOnFailureListener { AppHelper.logger.logError("GruaHistoryProvider", it) }
}

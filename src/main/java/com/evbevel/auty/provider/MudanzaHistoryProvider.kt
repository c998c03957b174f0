/*
 * Rates a moving-job history found by querying idservicio rather than by document id.
 * RatingUpdateContinuation then updates the first match, and any failure, including no match, is
 * logged.
 */
package com.evbevel.auty.provider

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import app.helpers.AppHelper

class MudanzaHistoryProvider {

    private val db = Firebase.firestore.collection("HistoriesMudanza")

    fun updateRating(idViaje: String, rating: Float): Task<Void> =
        db.whereEqualTo("idservicio", idViaje).limit(1).get()
            .continueWithTask(RatingUpdateContinuation(idViaje, rating))
            .addOnFailureListener { AppHelper.logger.logError("MudanzaHistoryProvider", it) }
}

/*
 * Continuation that takes a history query result and writes the rating to the first matching
 * document, so the update becomes the next task in the chain.
 */
package com.evbevel.auty.provider

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.QuerySnapshot

class RatingUpdateContinuation(private val idService: String, private val rating: Float) :
    com.google.android.gms.tasks.Continuation<com.google.firebase.firestore.QuerySnapshot, Task<Void>> {
    override fun then(task: com.google.android.gms.tasks.Task<QuerySnapshot>): com.google.android.gms.tasks.Task<Void> {
        // An empty result throws and fails the chained task; if the query itself failed, reading
        // result throws its error.
        val doc = task.result?.documents?.firstOrNull()
            ?: throw Exception("No se encontró el historial para idservicio=$idService")
        return doc.reference.update("calificationToDriver", rating)
    }
}

/*
 * Fetches pricing documents from Firestore: fixed fares and tariffs keyed by the lowercased city,
 * and one operative zone document in Configs.
 */
package com.evbevel.auty.provider

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Locale

class FareConfigProvider {

    private val db = FirebaseFirestore.getInstance()

    /**
     * Locale.ROOT gives the same key on every device locale, so Madrid and MADRID both read the
     * document madrid.
     */
    fun getFixedFare(city: String): Task<DocumentSnapshot> =
        db.collection("fixed_fares").document(city.lowercase(Locale.ROOT)).get()

    fun getTariff(city: String): Task<DocumentSnapshot> =
        db.collection("tariffs").document(city.lowercase(Locale.ROOT)).get()

    fun getOperativeZone(): Task<DocumentSnapshot> =
        db.collection("Configs").document("operative_zone").get()
}

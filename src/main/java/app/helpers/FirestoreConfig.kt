/*
 * A process-wide singleton that holds a Firestore handle, a nullable listener registration and
 * mutable pricing numbers with starting values; every field except db can be reassigned from
 * anywhere.
 */
package app.helpers

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

object FirestoreConfig {
    var listenerRegistration: ListenerRegistration? = null
    /**
     * getInstance runs once, the first time the object is touched.
     */
    val db = FirebaseFirestore.getInstance()

    var referenceFare = 52374.0
    var baseRate = 19.0
    var sedanRate = 19.0
    var pickupRate = 19.0
    var vanRate = 4.0
    var truckRate = 6.0
    var extraRate = 4.0
    var ratePerUnit = 3.5
    var maxDiscount = 10.0
    var minMultiplier = 1.0
    var maxMultiplier = 4.0
    var enabled = true
    var tarifaMinimaMoto = 0.0
    var tarifaMinimaSedan = 0.0
    var surgeLimit = 1.5
}

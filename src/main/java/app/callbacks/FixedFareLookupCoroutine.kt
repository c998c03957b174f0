package app.callbacks

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

/**
 * Returns the first fixed-fare document whose upper-cased, trimmed city name occurs in
 * [address], or null when none matches or the query fails.
 */
suspend fun fixedFareLookup(address: String): DocumentSnapshot? {
    return try {
            // The whole collection is fetched on every call and matched on the client.
            val query = FirebaseFirestore.getInstance().collection("fixed_fares").get()
            val result = query.await()
            val documents = result.documents
            // The address is matched without regard to case.
            documents.firstOrNull { doc ->
                val cityNameFromDoc = doc.getString("city_name")?.uppercase()?.trim() ?: ""
                cityNameFromDoc.isNotEmpty() && address.contains(cityNameFromDoc, ignoreCase = true)
            }
    } catch (e: Exception) {
            // Any exception, including a failed query, is returned as null, the same as no match.
            null
    }
}

package app.callbacks

import android.app.Dialog
import com.google.firebase.firestore.FirebaseFirestore
import com.evbevel.auty.activities.MapTripActivity

/**
 * Actualiza en Firestore la calificación que el cliente otorga al conductor.
 * Determina la colección dinámicamente de acuerdo al tipo de servicio (mudanza/grúa/carga).
 */
internal class CalificationUpdater(
    private val tipoServicio: String,
    private val documentId: String,
    private val activity: MapTripActivity
) : Function2<Float, Dialog, Unit> {

    override fun invoke(rating: Float, dlg: Dialog) {
        // Any unknown service type writes to "Histories".
        val colName = when (tipoServicio) {
            "mudanza" -> "HistoriesMudanza"
            "grua" -> "HistoriesGrua"
            "carga" -> "HistoriesCarga"
            else -> "Histories"
        }
        // update() only changes an existing document; a missing documentId fails and reaches the
        // failure listener.
        FirebaseFirestore.getInstance()
            .collection(colName)
            .document(documentId)
            .update("calificationToDriver", rating)
            .addOnSuccessListener(
                TaskResultDispatcher(18, ActivityCallback(6, dlg, activity))
            )
            .addOnFailureListener(
                DialogFailureListener2(4, dlg, activity)
            )
    }
}

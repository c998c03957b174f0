package app.callbacks

import android.app.Dialog
import com.google.firebase.firestore.QuerySnapshot
import com.evbevel.auty.activities.MapTripMudanzaActivity

class MudanzaQueryCallback(private val amount: Float, private val dialog: Dialog, private val activity: MapTripMudanzaActivity, private val fallbackId: String) : (Any) -> Any {
    override fun invoke(value: Any): Any {
        val querySnapshot = value as QuerySnapshot
        val firstDoc = querySnapshot.documents.firstOrNull()
        // The rating is looked up by the history's service id; without a history, fallbackId is submitted instead.
        val googleMaker = firstDoc?.getString("idservicio") ?: fallbackId

        activity.pricingProvider.updateRating(googleMaker, amount)
            .addOnSuccessListener(TaskResultDispatcher(27, DismissAndFinishAction(dialog, activity, 0)))
            .addOnFailureListener(DialogDismissFailureListener(dialog, activity, 0))

        return Unit
    }
}

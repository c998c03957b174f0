/*
 * Acts as a function from a float and a dialog, so callers can invoke it directly, and sends that
 * value to Firestore-backed work chosen by mode. Mode 0 updates a rating for the service through
 * the tow activity's vehicleProvider. Any other mode looks up the moving history for the service,
 * treats the float as confirmed minutes, and hands the dialog and activity on to the success or
 * failure listener.
 */
package app.callbacks

import android.app.Dialog
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.evbevel.auty.activities.MapTripGruaActivity
import com.evbevel.auty.activities.MapTripMudanzaActivity

class MapTripDialogCallback(
    private val activity: AppCompatActivity,
    private val serviceId: String,
    private val mode: Int
) : (Float, Dialog) -> Unit {

    override fun invoke(p1: Float, dlg: Dialog) {
        when (mode) {
            0 -> {
                val calcActivity = activity as MapTripGruaActivity
                val dialog = dlg
                // The float is passed on as the rating; the success and failure listeners both get
                // the dialog so it can be handled whatever the outcome.
                calcActivity.vehicleProvider.updateRating(serviceId, p1)
                    .addOnSuccessListener(TaskResultDispatcher(22, ActivityCallback(8, dialog, calcActivity)))
                    .addOnFailureListener(DialogFailureListener2(5, dialog, calcActivity))
            }
            else -> {
                val calcActivity = activity as MapTripMudanzaActivity
                val dialog = dlg
                val confirmedMinutes = p1
                // limit(1) returns at most one matching history document; a query that matches
                // nothing still reaches the success listener, with an empty result.
                FirebaseFirestore.getInstance()
                    .collection("HistoriesMudanza")
                    .whereEqualTo("idservicio", serviceId)
                    .limit(1)
                    .get()
                    .addOnSuccessListener(TaskResultDispatcher(26, MudanzaQueryCallback(confirmedMinutes, dialog, calcActivity, serviceId)))
                    .addOnFailureListener(MapTripFailureListener(confirmedMinutes, dialog, calcActivity, serviceId))
            }
        }
    }
}

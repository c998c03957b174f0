/*
 * When the listened task fails, calls pricingProvider.updateRating with the driver name and the
 * stored radius. Success of that call runs DismissAndFinishAction through TaskResultDispatcher
 * code 28. Failure goes to DialogDismissFailureListener. Both use the dialog, the activity and
 * mode 1.
 */
package app.callbacks

import android.app.Dialog
import com.google.android.gms.tasks.OnFailureListener
import com.evbevel.auty.activities.MapTripMudanzaActivity

class MapTripFailureListener(
    private val radius: Float,
    private val dialog: Dialog,
    private val activity: MapTripMudanzaActivity,
    private val driverName: String
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        val task = activity.pricingProvider.updateRating(driverName, radius)
        val action = DismissAndFinishAction(dialog, activity, 1)
        task.addOnSuccessListener(TaskResultDispatcher(28, action))
            .addOnFailureListener(DialogDismissFailureListener(dialog, activity, 1))
    }
}

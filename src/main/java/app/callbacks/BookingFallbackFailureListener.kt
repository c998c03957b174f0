/*
 * When the task it listens to fails, logs the error and still saves the scheduled booking through
 * ProgramandoActivity.saveBooking. The client's name and email then come only from the signed-in
 * FirebaseUser. All other booking fields arrive through the constructor and are passed along
 * unchanged, so only the name is worked out here.
 */
package app.callbacks

import android.util.Log
import app.helpers.AppHelper
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.FirebaseUser
import com.evbevel.auty.activities.ProgramandoActivity

class BookingFallbackFailureListener(
    private val user: FirebaseUser?,
    private val activity: ProgramandoActivity,
    private val clientId: String,
    private val date: String,
    private val time: String,
    private val origin: String,
    private val destination: String,
    private val stops: List<Map<String, Any?>>,
    private val isDirectBooking: Boolean,
    private val driverId: String?,
    private val driverName: String,
    private val driverPlate: String,
    private val driverPhotoUrl: String,
    private val driverVehicleUrl: String,
    private val vehicleBrand: String,
    private val vehicleModel: String
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        AppHelper.logger.logError("ProgramandoActivity", e)
        Log.w(
            "ProgramandoActivity",
            "Guardando reserva con fallback del auth..."
        )

        // The name falls back in order: a non-empty display name, then the email, then "Cliente".
        // For example, a display name of "" with a null email gives "Cliente", and a null user
        // always gives "Cliente".
        val name = if (user != null) {
            val displayName = user.displayName
            if (displayName != null) (if (displayName.isEmpty()) user.email else displayName) ?: "Cliente" else user.email ?: "Cliente"
        } else {
            "Cliente"
        }

        saveWith(name)
    }

    private fun saveWith(userName: String) {
        // The email is sent as an empty string when there is no user or no email, so saveBooking
        // gets a non-null value here.
        activity.saveBooking(
            clientId,
            userName,
            user?.email ?: "",
            driverId,
            driverName,
            driverPlate,
            driverPhotoUrl,
            driverVehicleUrl,
            vehicleBrand,
            vehicleModel,
            isDirectBooking,
            date,
            time,
            origin,
            destination,
            stops
        )
    }
}

/*
 * Reacts to the result of one asynchronous Firebase step, with kind choosing which. Mode 0 saves a
 * linked card as the client's default payment method, and modes 1 and 2 filter drivers by an
 * availability flag. Mode 3 loads a client's favourite places and recent history, and any other
 * kind handles a payment status check. The three untyped constructor slots carry each mode's
 * collaborators and are cast back inside invoke. Instances of modes 1 and 2 can share one list,
 * one counter and one handler, and the handler runs when the counter reaches zero.
 */
package app.callbacks

import android.view.View
import android.widget.LinearLayout

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import com.google.firebase.functions.HttpsCallableResult
import com.evbevel.auty.activities.AgregarTarjetaActivity
import com.evbevel.auty.activities.MapaActivity

import app.payment.WompiPaymentManager

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

class ResultCallback(
    val kind: Int,
    id: String,
    context: Any?, 
    secondary: Any?, 
    tertiary: Any?
) : (Any?) -> Any {

    val context: Any? = context
    val secondary: Any? = secondary
    val tertiary: Any? = tertiary
    /**
     * Mode-dependent key: the default card token in mode 0, the driver id added in modes 1 and 2,
     * the client id queried in mode 3, and the payment reference in the last mode.
     */
    val clientId: String = id

    override fun invoke(value: Any?): Any {
        val unit = Unit
        when (kind) {
            0 -> {
                val activity = context as AgregarTarjetaActivity
                // The update is only started here. The loading state, message and finish that
                // follow run without waiting for it.
                activity.firestore.collection("Clients").document(activity.userId)
                    .update(
                        mapOf(
                            "metodosPago.tokenPredeterminado" to clientId,
                            "metodosPago.predeterminado" to "Tarjeta déb/créd"
                        )
                    )
                activity.setLoading("Procesando...", false)
                app.helpers.Messages.showSuccess(
                    "Tarjeta ${secondary as String} ···· ${tertiary as String} vinculada correctamente",
                    activity
                )
                // -1 is Activity.RESULT_OK, telling the caller the card was linked.
                activity.setResult(-1)
                activity.finish()
            }
            1 -> {
                val doc = value as DocumentSnapshot
                // Only an explicit false excludes the driver. A missing field makes getBoolean
                // return null, so that driver is kept.
                val isEmpty = doc.getBoolean("activo_grua") == false
                val drivers = context as ArrayList<String>
                if (!isEmpty) {
                    drivers.add(clientId)
                }
                // Whichever callback brings the shared counter to 0 hands the list on. If the
                // counter holds 3, only the third completion to arrive calls the handler.
                val remaining = (secondary as AtomicInteger).decrementAndGet()
                if (remaining == 0) {
                    (tertiary as FirestoreResultHandler).invoke(drivers)
                }
            }
            2 -> {
                val doc = value as DocumentSnapshot
                val isEmpty = doc.getBoolean("activo_mudanza") == false
                val drivers = context as ArrayList<String>
                if (!isEmpty) {
                    drivers.add(clientId)
                }
                val remaining = (secondary as AtomicInteger).decrementAndGet()
                if (remaining == 0) {
                    (tertiary as FirestoreResultHandler).invoke(drivers)
                }
            }
            3 -> {
                val doc = value as DocumentSnapshot
                val activity = context as MapaActivity

                // Skips all work once the screen is going away, so no query starts for a dead
                // activity.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // The as? casts yield null when the map or either entry is absent or not a
                    // map, and those nulls are passed to both listeners.
                    val favoritos = doc.get("lugares_favoritos") as? Map<*, *>
                    val lugarCasa = (favoritos?.get("casa") as? Map<*, *>)
                    val lugarTrabajo = (favoritos?.get("trabajo") as? Map<*, *>)
                    
                    val success = SuccessCallbackListener(
                        18,
                        BookingCancellationCallback(
                            activity,
                            secondary as LinearLayout,
                            tertiary as View,
                            lugarCasa,
                            lugarTrabajo
                        )
                    )
                    val failure = FixedFareFailureListener(
                        activity,
                        secondary as LinearLayout,
                        tertiary as View,
                        lugarCasa,
                        lugarTrabajo
                    )

                    // Loads this client's 20 newest history entries, newest first. Both listeners
                    // get the same layout, view and place maps.
                    activity.firestore.collection("Histories")
                        .whereEqualTo("idClient", clientId)
                        .orderBy("timestamp", Query.Direction.DESCENDING)
                        .limit(20L)
                        .get()
                        .addOnSuccessListener(success)
                        .addOnFailureListener(failure)
                }
            }
            else -> {
                val result = value as HttpsCallableResult
                val data = result.data as? Map<*, *>
                // A missing or non-map result, or a missing status, counts as PENDING and falls
                // through to the retry branch.
                val status = (data?.get("status") as? String) ?: "PENDING"
                val manager = context as WompiPaymentManager
                
                // Final statuses stop the timeout, close the dialog, drop the status listener and
                // clear the stored ids before recording the outcome.
                when (status) {
                    "APPROVED" -> {
                        manager.cancelTimeout()
                        manager.dismissDialog()
                        manager.statusListener?.remove()
                        manager.statusListener = null
                        manager.wompiId = ""
                        manager.redirectRef = ""
                        manager.markPaymentConfirmed(clientId, secondary as String)
                        manager.saveWompiResult("APPROVED", clientId)
                        manager.beginRedirect(clientId, "")
                    }
                    "DECLINED", "VOIDED", "ERROR" -> {
                        manager.cancelTimeout()
                        manager.dismissDialog()
                        manager.statusListener?.remove()
                        manager.statusListener = null
                        manager.wompiId = ""
                        manager.redirectRef = ""
                        // VOIDED and ERROR are also stored as DECLINED, while the failure dialog
                        // receives the actual status.
                        manager.saveWompiResult("DECLINED", clientId)
                        manager.showFailureDialog(clientId, status)
                    }
                    else -> {
                        // For a status that is still pending, reaching 40 attempts reports
                        // TIMEOUT. Otherwise the runnable from tertiary is posted again after 3000
                        // ms.
                        if (manager.attempts >= 40) {
                            manager.cancelTimeout()
                            manager.dismissDialog()
                            manager.showFailureDialog(clientId, "TIMEOUT")
                        } else {
                            val runnable = tertiary as TripMarkerRunnable
                            manager.mHandler.postDelayed(runnable, 3000L)
                        }
                    }
                }
            }
        }
        return unit
    }
}

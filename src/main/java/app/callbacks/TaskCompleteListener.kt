/*
 * Sends one task completion to one of five handlers chosen by kind, casting target and callback to
 * the types that handler expects; a mismatched pair throws ClassCastException, and kinds outside
 * 0–4 do nothing. Kinds 0 and 3 take the DocumentReference from a booking creation and store its
 * id. Kind 0 then arms a timeout, a countdown and a snapshot listener, while kind 3 writes risk
 * fields and refreshes the geo query. Kind 4 arms a cancel task and a booking listener. Kinds 1
 * and 2 ignore the outcome.
 */
package app.callbacks

import android.app.Dialog
import android.view.View
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentReference
import com.evbevel.auty.activities.EsperaMudanzaActivity
import com.evbevel.auty.activities.MapTripReservaActivity
import com.evbevel.auty.activities.ServicioActivity
import com.evbevel.auty.models.Booking
import app.helpers.AppHelper

/**
 * Completion listener shared by several screens; [kind] selects the handler,
 * [target] and [callback] carry the objects that handler works on.
 */
class TaskCompleteListener(val kind: Int, val target: Any?, val callback: Any?) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            0 -> {
                val activity = target as EsperaMudanzaActivity
                // On failure kind 0 only logs the error and calls onRequestFailed, so no timer or
                // listener is armed.
                if (!task.isSuccessful) {
                    AppHelper.logger.logError("MUDANZA_ESPERA", task.exception)
                    activity.onRequestFailed()
                } else {
                    val result = task.result as DocumentReference?
                    activity.bookingId = result?.id
                    // For kind 0, callback must be a List, and its size is the driver count shown.
                    activity.binding.statusText.text = "Solicitud enviada a ${(callback as List<*>).size} conductor(es)"
                    activity.binding.detailText.text = "Esperando propuestas de precio..."
                    activity.binding.waitingView.visibility = View.VISIBLE
                    // The 180000 ms delay is three minutes. The old countdown is cancelled before
                    // the new one starts so that only one keeps ticking.
                    activity.handler.postDelayed(activity.timeoutRunnable, 180000L)
                    activity.timeoutTimer?.cancel()
                    activity.timeoutTimer = ActivityCountdownTimer(activity, 1).start()
                    val requestId = activity.bookingId
                    // With a null result no snapshot listener is attached, but the timeout and
                    // countdown are still armed.
                    if (requestId != null) {
                        activity.bookingListener = activity.bookingRepository.getDocumentReference(requestId).addSnapshotListener(ActivityEventListener(activity, 1))
                    }
                }
            }
            // This runs whether or not the task succeeded; callback is the booking id to delete.
            1 -> (target as EsperaMudanzaActivity).bookingRepository.deleteBooking(callback as String)
            // The dialog is dismissed and the map opened regardless of the task's outcome.
            2 -> {
                (target as Dialog).dismiss()
                (callback as MapTripReservaActivity).goToMap()
            }
            3 -> {
                val activity = target as ServicioActivity
                if (task.isSuccessful) {
                    // The same id goes to the activity and to the Booking passed as callback; both
                    // get null if the result is null.
                    val id = (task.result as DocumentReference?)?.id
                    activity.bookingId = id
                    (callback as Booking).id = id
                    val result = task.result as DocumentReference?
                    if (result != null) {
                        // The risk fields are written once the booking id is known. The update is
                        // not awaited, so the driver search starts before it completes.
                        result.update(
                            mapOf(
                                "rutaSegura" to activity.routeSafe,
                                "riskScore" to activity.riskScore,
                                "riskLevel" to activity.riskLevel
                            )
                        )
                    }
                    // The refresh runs even when the result was null and no risk update was sent.
                    activity.refreshGeoQuery()
                } else {
                    AppHelper.logger.logError("BOOKING", task.exception)
                    activity.onBookingFailed()
                }
            }
            4 -> {
                val activity = target as ServicioActivity
                if (task.isSuccessful) {
                    val runnable = ServiceCancelTask(activity, 1)
                    activity.timeoutRunnable = runnable
                    // The 30000 ms delay is 30 seconds. Any earlier countdown is cancelled before
                    // the replacement starts.
                    activity.handler.postDelayed(runnable, 30000L)
                    activity.countDownTimer?.cancel()
                    activity.countDownTimer = ActivityCountdownTimer(activity).start()
                    val bookingId = callback as String
                    // The previous listener is removed first so that only one listener watches the
                    // booking.
                    activity.bookingListener?.remove()
                    activity.bookingListener = activity.bookingRepository.getDocument(bookingId).addSnapshotListener(SnapshotEventHandler(1, activity, bookingId)::onEvent)
                } else {
                    AppHelper.logger.logError("BOOKING", task.exception)
                    // On failure the search flag is reset and currentDriverId is cleared before
                    // the driver search is started again.
                    activity.searching = false
                    // Resetting searching and the driver id before refreshGeoQuery lets the next
                    // search begin without a driver assigned.
                    activity.currentDriverId = ""
                    activity.refreshGeoQuery()
                }
            }
        }
    }
}

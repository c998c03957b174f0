/*
 * Task completion listener with two modes. Mode 0 handles the creation of a tow booking in
 * EsperaGruaActivity: on failure it logs and calls the activity's failure handler. On success it
 * stores the new document id, updates the waiting UI, starts a 180 s timeout and a countdown
 * timer, and attaches a snapshot listener to the booking. Any other mode checks a remote config
 * minimum version and either opens ForceUpdateActivity or runs the splash continuation; it also
 * continues when the fetch fails.
 */
package app.callbacks

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import app.helpers.AppHelper
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.evbevel.auty.activities.EsperaGruaActivity
import com.evbevel.auty.activities.ForceUpdateActivity
import com.evbevel.auty.models.BookingGrua

/**
 * payload and extra are cast by mode: a BookingGrua and a list whose size is shown as the number
 * of grúas in mode 0, and a SplashNavigationAction and a FirebaseRemoteConfig otherwise.
 */
class TaskResultHandler(val activity: Activity, val payload: Any?, val extra: Any?, val mode: Int) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        when (mode) {
            0 -> {
                // Result of creating the tow booking
                val esperaActivity = activity as EsperaGruaActivity
                if (!task.isSuccessful) {
                    AppHelper.logger.logError("BOOKING_GRUA", task.exception)
                    esperaActivity.handleBookingFailure()
                } else {
                    // If the result is null, the booking id and the model id both become null and
                    // no snapshot listener is attached below.
                    val result = task.result as DocumentReference?
                    val id = result?.id
                    esperaActivity.bookingId = id
                    (payload as BookingGrua).id = id
                    esperaActivity.binding.statusText.text =
                        "Solicitud enviada a ${(extra as List<*>).size} grúa(s)"
                    esperaActivity.binding.detailText.text = "Esperando propuestas de precio..."
                    esperaActivity.binding.waitingView.visibility = View.VISIBLE
                    // The 180000 ms (3 minute) timeout is posted before the snapshot listener is
                    // attached, so it fires even if no update ever arrives.
                    esperaActivity.timeoutHandler.postDelayed(esperaActivity.timeoutRunnable, 180000L)
                    // Any earlier countdown is cancelled first so that two timers never run at
                    // once; start() returns the timer, which is kept so it can be cancelled later.
                    esperaActivity.countDownTimer?.cancel()
                    esperaActivity.countDownTimer = ActivityCountdownTimer(esperaActivity, 0).start()
                    // Copying the id into a local lets the null check smart-cast it; the listener
                    // registration is stored on the activity.
                    val bookingId = esperaActivity.bookingId
                    if (bookingId != null) {
                        esperaActivity.bookingListener = esperaActivity.bookingProvider.bookingReference(bookingId)
                            .addSnapshotListener(ActivityEventListener(esperaActivity, 0))
                    }
                }
            }
            else -> {
                // Remote config check for a required app update; continues on failure
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val proceed = payload as SplashNavigationAction
                    // A failed fetch only logs a warning and continues, so a config outage never
                    // blocks startup.
                    if (!task.isSuccessful) {
                        val exception = task.exception
                        val message = "fetchAndActivate falló — fail-open: ${exception?.message}"
                        Log.w("ForceUpdate", message)
                        proceed.invoke()
                    } else {
                        // If the key has no value and no default, getLong returns 0 and the app
                        // proceeds.
                        val minVersion = (extra as FirebaseRemoteConfig).getLong("cliente_min_version_code")
                        // 5 is the current version code
                        if (5L < minVersion) {
                            val intent = Intent(activity, ForceUpdateActivity::class.java)
                            // NEW_TASK together with CLEAR_TASK removes every existing activity in
                            // the task, so Back cannot return to the outdated screens; finish()
                            // also ends this one.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            activity.startActivity(intent)
                            activity.finish()
                        } else {
                            proceed.invoke()
                        }
                    }
                }
            }
        }
    }
}

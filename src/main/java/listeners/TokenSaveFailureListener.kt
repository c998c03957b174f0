package listeners

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.callbacks.MultiActionRunnable
import com.evbevel.auty.notification.NotificationAuty

/** A failed save of the messaging token is tried again, twice as late each time, until the third attempt. */
class TokenSaveFailureListener(
    private val attempt: Int,
    private val service: NotificationAuty,
    private val token: String,
    private val uid: String
) : com.google.android.gms.tasks.OnFailureListener {
    override fun onFailure(e: Exception) {
        // Attempts count from 0, so reaching 2 means three tries have failed, and the log reports
        // attempt + 1.
        if (attempt >= 2) {
            Log.w("FCM_TOKEN", "No se pudo guardar el token tras ${attempt + 1} intentos", e)
            return
        }
        // The delay doubles with each attempt: 2000 ms at attempt 0 and 4000 ms at attempt 1. It
        // is posted on the main looper.
        Handler(Looper.getMainLooper()).postDelayed(MultiActionRunnable(attempt, service, token, uid), 2000L shl attempt)
    }
}

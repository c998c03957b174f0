/*
 * One object serves as both the chat listener and the payment callback of a tow trip, and it
 * writes its results into the activity. Each chat snapshot is counted afresh and compared with the
 * previous count to decide on the sound. The count is then stored as the activity's notification
 * count. Every payment outcome first clears the pending timeout and hides the progress bar.
 */
package app.callbacks

import android.media.MediaPlayer
import android.util.Log
import android.view.View
import androidx.lifecycle.Lifecycle
import app.helpers.Config
import app.helpers.HeaderTexts
import app.payment.PaymentCallback
import app.helpers.Messages
import com.evbevel.auty.activities.MapTripGruaActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * The tow trip's chat and payment listener: a new unread driver message plays the chat sound, and
 * the payment outcome ends the search state, with the trip summary once it is approved.
 */
class GruaStatusListener(val activity: MapTripGruaActivity, val userId: String) : ValueEventListener, PaymentCallback {
    /**
     * Builds the same object with the arguments in the other order.
     */
    constructor(userId: String, activity: MapTripGruaActivity) : this(activity, userId)

    // Unread count of the last snapshot; -1 until the first one, which never plays the sound.
    private var lastCount = -1

    override fun onDataChange(snapshot: DataSnapshot) {
        // A message counts as unread when another user sent it and its leido flag is not true, so
        // a message with no flag counts too.
        val count = snapshot.children.count {
            it.child("senderId").getValue(String::class.java) != userId && it.child("leido").getValue(Boolean::class.java) != true
        }
        // Plays only when the count grew and the screen is resumed. For example, going from 2 to 3
        // plays the sound, while 3 to 3 or 3 to 2 does not.
        if (lastCount in 0 until count && activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            try {
                // Releasing the previous player first keeps at most one alert playing.
                activity.alertPlayer?.release()
                val fd = activity.assets.openFd("chat_message.mp3")
                activity.alertPlayer = MediaPlayer().apply {
                    setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                    fd.close()
                    prepare()
                    start()
                    setOnCompletionListener(MediaCompletionListener(activity, 1))
                }
            } catch (e: Exception) {
                // Any failure to open or play the sound just drops the player, and the count below
                // is still updated.
                activity.alertPlayer = null
            }
        }
        lastCount = count
        activity.notificationCount = count
    }

    override fun onCancelled(error: DatabaseError) {
        Log.w("CHAT_BADGE", "Listener chat grúa cancelado: ${error.code}")
    }

    override fun onPaymentApproved(metodo: String, referencia: String) {
        activity.clearPendingTimeout()
        activity.binding.pbBuscando.visibility = View.GONE
        // The progress bar is already hidden even when the screen is finishing; only the summary
        // dialog is skipped.
        if (activity.isFinishing) return
        // For metodo "tarjeta" and referencia "A1" the text ends with "· Ref: A1", and an empty
        // reference leaves that part off.
        val legal = if (referencia.isEmpty()) "✅ Pago con $metodo aprobado" else "✅ Pago con $metodo aprobado · Ref: $referencia"
        Messages.tripSummaryDialog(activity, Config(
            HeaderTexts("¡Servicio completado!", "Gracias por usar nuestra grúa", "GRÚA COMPLETADA"),
            activity.estimatedPrice, "grua", Messages.durationItem(activity.retryCount), Messages.distanceItem(activity.distanceKm),
            Messages.paymentText(metodo, legal), Messages.paymentIcon(metodo),
            onConfirm = MapTripDialogCallback(activity, userId, 0)
        )).show()
    }

    override fun onPaymentPending(metodo: String) {
        activity.clearPendingTimeout()
        activity.binding.pbBuscando.visibility = View.GONE
        activity.binding.statusText.text = "Esperando confirmación del conductor..."
    }

    override fun onPaymentError(mensaje: String) {
        activity.clearPendingTimeout()
        activity.binding.pbBuscando.visibility = View.GONE
        // Errors are only logged, and the status text is left unchanged.
        Log.w("MAP_GRUA", "Error pago: $mensaje")
    }
}

/*
 * Keeps an unread-chat badge up to date and plays a sound when a new message arrives, and also
 * receives the trip's payment outcomes. onDataChange counts unread messages, using
 * activity.isLoading as a first-snapshot flag and activity.cameraPadding as the previous count.
 * Every payment callback cancels the search timeout and hides the spinner, and only an approval
 * opens the trip summary.
 */
package app.callbacks

import android.util.Log
import android.view.View
import androidx.lifecycle.Lifecycle
import app.helpers.Config
import app.helpers.HeaderTexts
import app.payment.PaymentCallback
import app.helpers.Messages
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.evbevel.auty.activities.MapTripActivity

class TripChatListener(private val activity: MapTripActivity, private val userId: String) : ValueEventListener, PaymentCallback {

    /**
     * The same object with the arguments in reverse order, for callers that pass the user id
     * first.
     */
    constructor(userId: String, activity: MapTripActivity) : this(activity, userId)

    override fun onDataChange(snapshot: DataSnapshot) {
        var countAliado = 0
        for (mensaje in snapshot.children) {
            val senderIdLog = mensaje.child("senderId").getValue(String::class.java) ?: ""
            val leido = mensaje.child("leido").getValue(Boolean::class.java) ?: false
            // A message counts only if another user sent it and it is not marked read; a missing
            // leido child counts as unread.
            if (senderIdLog != userId && !leido) {
                countAliado++
            }
        }

        // The first snapshot only records the baseline, so messages that are already unread when
        // the listener attaches play no sound.
        if (!activity.isLoading) {
            activity.cameraPadding = countAliado
            activity.isLoading = true
        } else if (countAliado > activity.cameraPadding) {
            // Chofer envió un mensaje nuevo, pero solo sonar si la actividad está en primer plano
            if (activity.lifecycle.currentState >= Lifecycle.State.RESUMED) {
                try {
                    // The previous player is released before a new one is created, so only one
                    // alert player is held at a time.
                    activity.alertPlayer?.release()
                    activity.alertPlayer = android.media.MediaPlayer()
                    val afd = activity.assets.openFd("chat_message.mp3")
                    activity.alertPlayer!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    afd.close()
                    activity.alertPlayer!!.prepare()
                    activity.alertPlayer!!.start()
                    activity.alertPlayer!!.setOnCompletionListener(MediaCompletionListener(activity, 0))
                } catch (e: Exception) {
                    activity.alertPlayer = null
                }
            }
        }
        // The count is stored every time, so a drop lowers the baseline: going from 3 to 1 and
        // then to 2 still plays the sound.
        activity.cameraPadding = countAliado

        if (countAliado > 0) {
            activity.binding.chatBadge.visibility = View.VISIBLE
            // Counts above nine collapse to "9+", so 12 shows "9+" and 7 shows "7".
            activity.binding.chatBadge.text = if (countAliado > 9) "9+" else countAliado.toString()
        } else {
            activity.binding.chatBadge.visibility = View.GONE
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.w("CHAT_BADGE", "Listener badge chat cancelado: ${error.code}")
    }

    override fun onPaymentApproved(method: String, ref: String) {
        activity.cancelSearchTimeout()
        activity.binding.paymentLoading.visibility = View.GONE
        // Keeps the first eight characters of the reference; an empty reference leaves the Ref
        // part out of the text.
        val refShort = if (ref.length > 8) ref.substring(0, 8) else ref
        val legalText = if (ref.isEmpty()) "✅ Pago con $method aprobado" 
                        else "✅ Pago con $method aprobado · Ref: $refShort"
        
        val totalValue = activity.fareAmount
        val minutosValue = activity.retryCount
        val distValue = activity.tripDistance

        // isTripActive is set before the dialog is shown, so a later approval callback finds it
        // set and shows nothing.
        if (!activity.isFinishing && !activity.isTripActive) {
            activity.isTripActive = true
            activity.cancelSearchTimeout()

            // The service type defaults to taxi when the intent has no servicio extra, and the
            // same value is passed to CalificationUpdater.
            val tipoServicioValue = activity.intent.getStringExtra("servicio") ?: "taxi"
            Messages.tripSummaryDialog(activity, Config(
                header = HeaderTexts(
                    "¡Llegaste a tu destino!",
                    "Gracias por viajar con Movilo",
                    "VIAJE COMPLETADO"
                ),
                total = totalValue,
                tipoServicio = tipoServicioValue,
                statsPrimero = Messages.durationItem(minutosValue),
                statsSegundo = Messages.distanceItem(distValue),
                metodoPagoTexto = Messages.paymentText(activity.paymentMethod, legalText),
                metodoPagoIconRes = Messages.paymentIcon(activity.paymentMethod),
                onConfirm = CalificationUpdater(tipoServicioValue, userId, activity)
            )).show()
        }
    }

    override fun onPaymentPending(method: String) {
        activity.cancelSearchTimeout()
        activity.binding.paymentLoading.visibility = View.GONE
        activity.binding.tripStatusText.text = "Esperando confirmación del conductor..."
        activity.binding.paymentMethodText.text = method
    }

    override fun onPaymentError(error: String) {
        activity.cancelSearchTimeout()
        activity.binding.paymentLoading.visibility = View.GONE
        Log.w("MAP_TRIP", "Error de pago: $error")
    }
}

package app.callbacks

import android.media.MediaPlayer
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
import com.evbevel.auty.activities.MapTripMudanzaActivity

internal class TripEventListener(val activity: MapTripMudanzaActivity, val userId: String) : ValueEventListener, PaymentCallback {
    constructor(userId: String, activity: MapTripMudanzaActivity) : this(activity, userId)

    override fun onPaymentApproved(metodo: String, s: String) {
        val a: MapTripMudanzaActivity = this.activity
        a.cancelTimeout()
        a.binding.paymentProgress.visibility = View.GONE
        if (a.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            val ref: String = if (s.length > 8) s.takeLast(8) else s
            var s1: String?
            if (s.length == 0) {
                s1 = "✅ Pago con $metodo aprobado"
            } else {
                s1 = "✅ Pago con $metodo aprobado · Ref: $ref"
            }
            val d: Double = a.totalPrice
            val i: Int = a.paymentRetries
            val d2: Double = a.totalKm
            if (!a.isFinishing() && !a.isPaymentProcessed) {
                a.isPaymentProcessed = true
                a.cancelTimeout()
                Messages.tripSummaryDialog(
                    a, Config(
                        HeaderTexts("¡Mudanza completada!", "Gracias por usar Carrovia", "MUDANZA COMPLETADA"),
                        d, "mudanza", Messages.durationItem(i), Messages.distanceItem(d2),
                        Messages.paymentText(a.paymentMethod, s1),
                        Messages.paymentIcon(a.paymentMethod),
                        "Por favor califica al conductor ⭐",
                        onConfirm = MapTripDialogCallback(a, this.userId, 1)
                    )
                ).show()
            }
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        var count = 0
        for (ds in snapshot.getChildren()) {
            val senderId = ds.child("senderId").getValue(String::class.java) ?: ""
            val leido = ds.child("leido").getValue(Boolean::class.java) ?: false
            if (senderId != this.userId && !leido) count++
        }
        val a: MapTripMudanzaActivity = this.activity
        if (!a.isMapCentered) {
            a.pollCount = count
            a.isMapCentered = true
        } else if (count > a.pollCount) {
            if (a.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                try {
                    a.mediaPlayer?.release()
                    val fd = a.assets.openFd("chat_message.mp3")
                    a.mediaPlayer = MediaPlayer().apply {
                        setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                        fd.close()
                        prepare()
                        start()
                        setOnCompletionListener { a.mediaPlayer = null }
                    }
                } catch (e: Exception) {
                    a.mediaPlayer = null
                }
            }
        }
        a.pollCount = count
        a.binding.badge.setVisibility(if (count > 0) View.VISIBLE else View.GONE)
        a.binding.badge.setText(if (count > 9) "9+" else count.toString())
    }

    override fun onPaymentError(mensaje: String) {
        val a: MapTripMudanzaActivity = this.activity
        a.cancelTimeout()
        a.binding.paymentProgress.visibility = View.GONE
        Log.w("MAP_MUDANZA", "Error pago: " + mensaje)
    }

    override fun onPaymentPending(metodo: String) {
        val a: MapTripMudanzaActivity = this.activity
        a.cancelTimeout()
        a.binding.paymentProgress.visibility = View.GONE
        a.binding.statusText.setText("Esperando confirmación del conductor...")
        a.binding.methodText.setText(metodo)
    }
}

/*
 * Receives Firebase Cloud Messaging pushes, picks a notification by the data payload's "tipo" key,
 * and keeps the device's messaging token in Firestore. onMessageReceived fills title and body from
 * the payload, with per-type defaults, and passes them to showMainNotification, which opens
 * MainActivity, or to showMapNotification, which opens MapaActivity with the texts as extras. Chat
 * messages build their own notification that opens ChatActivity. Every path posts on the one
 * high-importance channel and creates that channel first from Android O. The companion's shared
 * counter supplies notification ids and request codes, so most posts get fresh ids and stack in
 * the shade.
 */
package com.evbevel.auty.notification

import androidx.core.app.NotificationCompat
import listeners.TokenSaveFailureListener
import app.callbacks.ActionHandler
import app.callbacks.SuccessDispatcher2
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.evbevel.auty.R
import com.evbevel.auty.activities.ChatActivity
import com.evbevel.auty.activities.MainActivity
import com.evbevel.auty.activities.MapaActivity
import java.util.concurrent.atomic.AtomicInteger

class NotificationAuty : FirebaseMessagingService() {

    /**
     * Every notification is posted on this channel id, and the user's settings belong to the id,
     * so a different id would be a separate channel.
     */
    private val channelId = "auty_channel"
    private val channelName = "Autypp Notifications"

    /**
     * Posts a notification that opens MainActivity on tap and clears activities above an existing
     * instance. Each call takes a new id from requestCodeCounter, so successive notifications
     * stack rather than replace each other.
     */
    fun showMainNotification(title: String, body: String) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Request code 0 is the same for every main notification, so they share one PendingIntent.
        // FLAG_ONE_SHOT lets it be sent only once, and a mutability flag is required when
        // targeting Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(this, channelId)
        builder.setSmallIcon(R.drawable.logo_auty)
        builder.setContentTitle(title)
        builder.setContentText(body)
        builder.setAutoCancel(true)
        builder.setContentIntent(pendingIntent)
        // 1 is NotificationCompat.PRIORITY_HIGH, which controls urgency before Android O, where
        // channels do not exist.
        builder.setPriority(1)

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from Android O. Creating a channel whose id already exists keeps the
        // user's settings, so doing it on every post is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            )
            manager.createNotificationChannel(channel)
        }

        manager.notify(requestCodeCounter.incrementAndGet(), builder.build())
    }

    /**
     * Posts a notification that opens MapaActivity with the title and body as intent extras, and
     * shows the whole body when expanded.
     */
    fun showMapNotification(title: String, body: String) {
        val intent = Intent(this, MapaActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("extra_announcement_title", title)
        intent.putExtra("extra_announcement_body", body)

        // A fresh request code per call keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT
        // cannot overwrite the extras of an earlier notification still shown.
        val pendingIntent = PendingIntent.getActivity(
            this,
            requestCodeCounter.incrementAndGet(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =  NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            )
            manager.createNotificationChannel(channel)
        }

        val builder = NotificationCompat.Builder(this, channelId)
        builder.setSmallIcon(R.drawable.logo_auty)
        builder.setContentTitle(title)
        builder.setContentText(body)
        val style = NotificationCompat.BigTextStyle()
        style.bigText(body)
        builder.setStyle(style)
        builder.setPriority(1)
        // "msg" is NotificationCompat.CATEGORY_MESSAGE.
        builder.setCategory("msg")
        builder.setAutoCancel(true)
        builder.setContentIntent(pendingIntent)
        val notification = builder.build()

        // This is the second draw from the counter, so the id is one above the request code, e.g.
        // request code 1001 and then id 1002.
        manager.notify(requestCodeCounter.incrementAndGet(), notification)
    }

    companion object {
        /**
         * Seeded from the low 31 bits of the clock, so the start is non-negative and usually
         * differs between process starts; e.g. millis 0x1_8000_0005 masks to 5. AtomicInteger
         * keeps the values unique across threads.
         */
        @JvmField val requestCodeCounter = AtomicInteger((System.currentTimeMillis() and 0x7fffffff).toInt())
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val data = remoteMessage.data
        // A missing tipo is null and falls through to the else branch.
        val tipo = data["tipo"]

        when (tipo) {

            "trip_started" -> {
                val titulo = data["title"] ?: "Viaje Iniciado"
                val mensaje = data["body"] ?: "¡Disfruta tu recorrido!"
                showMainNotification(titulo, mensaje)
            }

            "driver_arrived" -> {
                val titulo = data["title"] ?: "¡Tu Autypp llegó!"
                val mensaje = data["body"] ?: "El conductor está afuera."
                showMainNotification(titulo, mensaje)
            }

            "mensaje_normal", "anuncio_masivo" -> {
                // Leemos title/body del data payload O del bloque notification como fallback
                val titulo = data["title"]
                    ?: remoteMessage.notification?.title ?: "Comunicado de Autypp"
                val mensaje = data["body"]
                    ?: remoteMessage.notification?.body ?: "Tienes un mensaje nuevo."

                showMapNotification(titulo, mensaje)

                // Also notifies in-app receivers of the announcement; setPackage limits delivery
                // to this app's own package.
                val broadcastIntent = Intent("com.example.auty.ANUNCIO_MASIVO")
                broadcastIntent.setPackage(packageName)
                broadcastIntent.putExtra("title", titulo)
                broadcastIntent.putExtra("body", mensaje)
                sendBroadcast(broadcastIntent)
            }

            "trip_finished" -> {
                val titulo = data["title"] ?: "Viaje Finalizado"
                val mensaje = data["body"] ?: "Gracias por viajar con Autypp"
                showMainNotification(titulo, mensaje)
            }

            "nuevo_mensaje_chat" -> {
                // Without a booking id there is nothing to open, so the message is dropped and no
                // notification is shown.
                val idBooking = data["idBooking"] ?: return
                val nombre    = data["nombreRemitente"] ?: "Conductor"
                val texto     = data["texto"] ?: "Nuevo mensaje"

                val intent = Intent(this, ChatActivity::class.java)
                intent.putExtra("idBooking", idBooking)
                intent.putExtra("nombreOtro", nombre)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

                // Both the request code and the notification id come from idBooking's hash. A new
                // message for the same booking therefore replaces the earlier notification and,
                // through FLAG_UPDATE_CURRENT, its extras.
                val pendingIntent = PendingIntent.getActivity(
                    this,
                    idBooking.hashCode(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    manager.createNotificationChannel(
                        NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
                    )
                }

                val builder = NotificationCompat.Builder(this, channelId)
                builder.setSmallIcon(R.drawable.logo_auty)
                builder.setContentTitle(nombre)
                builder.setContentText(texto)
                builder.setAutoCancel(true)
                builder.setPriority(1)
                builder.setContentIntent(pendingIntent)
                val notification = builder.build()

                manager.notify(idBooking.hashCode(), notification)
            }

            "mudanza_accepted", "mudanza_finished", "mudanza_cancelled",
            "mudanza_loading", "mudanza_unloading", "mudanza_in_transit",
            "mudanza_on_way" -> {
                val titulo  = data["title"] ?: "Mudanza"
                val mensaje = data["body"]  ?: "Tu mudanza tuvo una actualización"
                showMainNotification(titulo, mensaje)
            }

            else -> {
                // For an unknown or missing tipo, a message that carries a notification block is
                // treated as an announcement, and any other message as a plain update. The texts
                // still come only from data, so a notification-only push shows these defaults.
                val fallbackTitle = data["title"] ?: "Autypp"
                val fallbackBody  = data["body"]  ?: "Tienes una nueva actualización"
                if (remoteMessage.notification != null) {
                    showMapNotification(fallbackTitle, fallbackBody)
                    sendBroadcast(Intent("com.example.auty.ANUNCIO_MASIVO").apply {
                        setPackage(packageName)
                        putExtra("title", fallbackTitle)
                        putExtra("body", fallbackBody)
                    })
                } else {
                    showMainNotification(fallbackTitle, fallbackBody)
                }
            }
        }
    }

    /**
     * A signed-in user's new token is sent to Firestore as attempt 0. With no user, the token is
     * kept in the private "fcm" preferences under pending_token and overwrites any earlier value.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        if (uid != null) {
            saveTokenToFirestore(0, uid, token)
        } else {
            getSharedPreferences("fcm", MODE_PRIVATE)
                .edit().putString("pending_token", token).apply()
        }
    }

    /**
     * Overwrites clientes_tokens/<uid> with a document that holds only the token. The attempt
     * number, token and uid are handed to the failure listener, and onNewToken starts the count at
     * 0.
     */
    fun saveTokenToFirestore(attempt: Int, uid: String, token: String) {
        FirebaseFirestore.getInstance()
            .collection("clientes_tokens")
            .document(uid)
            .set(mapOf("token" to token))
            .addOnSuccessListener(SuccessDispatcher2(ActionHandler(this, 13), 14))
            .addOnFailureListener(TokenSaveFailureListener(attempt, this, token, uid))
    }
}

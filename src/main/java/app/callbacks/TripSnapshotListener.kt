/*
 * Drives the upcoming-trip card on MapaActivity from a live Firestore query. Each snapshot picks
 * the earliest trip, fills the title and detail texts, tints and animates the card and sets its
 * click target. Every path calls cancelPendingUpdate, and only an accepted trip more than 20
 * minutes away schedules a new delayed opening of the trip screen. Trips that are arrived or
 * started open that screen at once.
 */
package app.callbacks

import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.evbevel.auty.activities.MapaActivity

class TripSnapshotListener(
    private val card: MaterialCardView?,
    private val mapaActivity: MapaActivity,
    private val titleView: TextView?,
    private val detailView: TextView?,
    private val pulseView: View?
) : EventListener<QuerySnapshot> {
    override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
        // An error, a missing snapshot or an empty result all hide the card and drop any scheduled
        // opening.
        if (error != null || value == null || value.isEmpty) {
            card?.visibility = View.GONE
            mapaActivity.cancelPendingUpdate()
            return
        }

        // The earliest departure wins when several trips match; one with no departure time comes last.
        val doc = value.documents.sortedBy { it.getLong("timestampViaje") ?: Long.MAX_VALUE }.firstOrNull()
        if (doc == null) {
            card?.visibility = View.GONE
            mapaActivity.cancelPendingUpdate()
            return
        }

        val tripId = doc.id
        val fecha = doc.getString("fecha") ?: "--"
        val hora = doc.getString("hora") ?: "--"
        val destino = doc.getString("destination") ?: "--"
        val tripStatus = doc.getString("status") ?: "programada"
        val nombreCond = doc.getString("nombreConductor") ?: ""
        val isDirect = doc.getBoolean("isDirectBooking") ?: false
        val idCond = doc.getString("idConductor") ?: ""
        val timestampViaje = doc.getLong("timestampViaje") ?: 0L
        val precioAcordado = doc.getDouble("precioAcordado")
        val precioApp = doc.getDouble("precio") ?: 0.0
        // An offer of zero or less counts as no offer, so driverOfrecio is true only for a
        // positive precioOferta.
        val precioDriverOferta = doc.getDouble("precioOferta")?.takeIf { it > 0 }
        val driverOfrecio = precioDriverOferta != null

        // The first match wins, so an offer outranks any status; an accepted trip shows
        // precioAcordado when set, else precio, cut by toInt, so 149.9 shows as 149.
        val tripLabel = when {
            driverOfrecio ->
                "💬 El conductor propone $ ${precioDriverOferta!!.toInt()} — toca para responder"
            tripStatus == "accepted" && nombreCond.isNotEmpty() ->
                "✅ $nombreCond confirmó · $ ${(precioAcordado ?: precioApp).toInt()}"
            tripStatus == "accepted" -> "✅ Conductor asignado"
            isDirect && idCond.isNotEmpty() -> "⏳ Esperando confirmación"
            else -> "📅 Viaje programado"
        }
        // Keeps the text before the first comma, up to 28 characters; a destination without a
        // comma is just shortened.
        val labelWithoutPrice = destino.split(",")[0].take(28)

        titleView?.text = tripLabel
        detailView?.text = "$fecha · $hora — $labelWithoutPrice"

        // color distinto cuando el conductor hizo una oferta
        val strokeColor = if (driverOfrecio) ContextCompat.getColor(mapaActivity, 2131099747) else ContextCompat.getColor(mapaActivity, 2131099687)
        card?.strokeColor = strokeColor
        card?.visibility = View.VISIBLE
        card?.let {
            // Reset before animating so every snapshot replays the entry, fading in from 12 px
            // above its place.
            it.alpha = 0f
            it.translationY = -12f
            it.animate().alpha(1f).translationY(0f)
                .setDuration(350)
                .setInterpolator(OvershootInterpolator(0.6f)).start()
        }

        if (driverOfrecio || tripStatus == "arrived" || tripStatus == "started") {
            // The pulse uses the same colour as the card's stroke.
            mapaActivity.startPulse(pulseView, strokeColor)
        }

        // An arrived or started trip opens the trip screen even when an offer exists; only other
        // trips with an offer go to the price screen.
        card?.setOnClickListener {
            when {
                tripStatus == "arrived" || tripStatus == "started" -> mapaActivity.openTripReserva(tripId)
                driverOfrecio -> mapaActivity.openAcuerdoPrecio(tripId)
                else -> mapaActivity.openTripReserva(tripId)
            }
        }

        // Each snapshot reporting arrived or started opens the trip screen straight away, without
        // waiting for a tap.
        if (tripStatus in listOf("arrived", "started")) {
            mapaActivity.cancelPendingUpdate()
            mapaActivity.openTripReserva(tripId)
            return
        }

        // Example: departure 50 minutes ahead gives msLeft 3,000,000 and msUntilUpdate 1,800,000,
        // so the screen opens in 30 minutes, 20 before departure; at 10 minutes ahead it opens
        // now; a past departure does nothing.
        if (tripStatus == "accepted" && timestampViaje > 0L) {
            mapaActivity.cancelPendingUpdate()
            val msLeft = timestampViaje - System.currentTimeMillis()
            val msUntilUpdate = msLeft - 20 * 60 * 1000L
            if (msLeft <= 0L) return
            if (msUntilUpdate <= 0L) {
                mapaActivity.openTripReserva(tripId)
            } else {
                val runnable = Runnable { mapaActivity.openTripReserva(tripId) }
                // Kept in pendingUpdate so the activity holds the one scheduled opening that later
                // snapshots cancel.
                mapaActivity.pendingUpdate = runnable
                mapaActivity.mainHandler.postDelayed(runnable, msUntilUpdate)
            }
            return
        }

        // Any other status leaves nothing scheduled.
        mapaActivity.cancelPendingUpdate()
    }
}

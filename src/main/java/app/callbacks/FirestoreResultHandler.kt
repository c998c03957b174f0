package app.callbacks

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.functions.HttpsCallableResult
import com.google.firebase.messaging.FirebaseMessaging
import com.evbevel.auty.activities.AgregarTarjetaActivity
import com.evbevel.auty.activities.EsperaGruaActivity
import com.evbevel.auty.activities.EsperaMudanzaActivity
import com.evbevel.auty.activities.MapTripActivity
import com.evbevel.auty.activities.MapTripReservaActivity
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.MetodosPagoActivity
import com.evbevel.auty.activities.ReservasActivasFragment
import com.evbevel.auty.activities.ReservasHistorialFragment
import com.evbevel.auty.activities.VerificarCorreoActivity
import com.evbevel.auty.models.BookingReserva
import haptics.HapticEffects
import kotlin.jvm.internal.Ref

/**
 * Callback shared by several screens; [kind] selects which handler runs and
 * [target], [payload] and [extra] carry the values it works on.
 */
class FirestoreResultHandler(
    val target: Any?,
    val payload: Any?,
    val extra: Any?,
    val kind: Int
) : (Any?) -> Any? {

    /**
     * Builds the handler with kind 12, which matches no numbered branch and so runs the else
     * branch, with preferences as target, userId as payload and the activity as extra.
     */
    constructor(preferences: SharedPreferences, activity: VerificarCorreoActivity, userId: String) :
        this(preferences, userId, activity, 12)

    /**
     * Each branch casts result, target, payload and extra to the types its kind expects, so a
     * handler built with mismatched values throws ClassCastException here. Every kind returns
     * Unit.
     */
    override fun invoke(result: Any?): Any? {
        when (kind) {
            0 -> {
                // Kind 0 reads the card-linking function result, whose data is expected to be a
                // map holding paymentSourceId and status.
                val res = result as HttpsCallableResult
                val dataMap = res.data as? Map<*, *>
                val paymentSourceId = dataMap?.get("paymentSourceId")
                // A missing or non-string status becomes an empty string, which fails the
                // AVAILABLE check and takes the error branch.
                val status = dataMap?.get("status") as? String ?: ""
                val activity = target as AgregarTarjetaActivity
                // The card is saved only when a source id came back and the status is exactly
                // "AVAILABLE". Otherwise the processing state is shown and the message includes
                // the received status.
                if (paymentSourceId != null && status == "AVAILABLE") {
                    val sourceId = paymentSourceId.toString()
                    val brand = extra as String
                    val last4 = payload as String
                    // The type is taken from the digits still in the number field, with spaces
                    // removed. For example, "4111 1111…" gives VISA, "5500…" gives MASTERCARD,
                    // "3714…" gives AMEX and "6011…" gives DÉBITO. This must run before the field
                    // is cleared further down.
                    val cardData = mapOf(
                        "paymentSourceId" to sourceId,
                        "ultimosDigitos" to last4,
                        "franquicia" to brand,
                        "tipo" to when {
                            activity.etNumero.text.toString().replace(" ", "").startsWith("4") -> "VISA"
                            activity.etNumero.text.toString().replace(" ", "").startsWith("5") -> "MASTERCARD"
                            activity.etNumero.text.toString().replace(" ", "").startsWith("34") ||
                            activity.etNumero.text.toString().replace(" ", "").startsWith("37") -> "AMEX"
                            else -> "DÉBITO"
                        }
                    )

                    // arrayUnion adds the card map to metodosPago.tarjetas only if an equal map is
                    // not already there. Success continues in TaskResultDispatcher with the source
                    // id, brand and last four digits. Failure goes to SwitchFailureListener with
                    // the map.
                    activity.firestore.collection("Clients").document(activity.userId)
                        .update("metodosPago.tarjetas", FieldValue.arrayUnion(cardData))
                        .addOnSuccessListener(
                            TaskResultDispatcher(2, ResultCallback(0, sourceId, activity, brand, last4))
                        )
                        .addOnFailureListener(SwitchFailureListener(activity, cardData, sourceId, 0))
                } else {
                    activity.showProcessingState()
                    activity.showError("No se pudo vincular la tarjeta (status: $status)")
                }
                // The number field is cleared on both outcomes. The card map was already built
                // from it, so clearing does not change what the asynchronous write stores.
                activity.etNumero.text?.clear()
            }
            1 -> {
                // Kind 1 takes the client document and picks the name from nombre_completo, then
                // the signed-in user's display name, then "Cliente".
                val name = result as DocumentSnapshot
                val street = payload as String
                @Suppress("UNCHECKED_CAST")
                val stops = extra as List<Nothing>
                val cn = target as EsperaGruaActivity
                // For example, "  maría   lópez " is trimmed, split on runs of whitespace into
                // ["maría", "lópez"], and becomes "María".
                var n = name.getString("nombre_completo")
                    ?: FirebaseAuth.getInstance().currentUser?.displayName ?: "Cliente"
                // keep only the capitalised first name
                n = n.trim().split("\\s+".toRegex()).firstOrNull()
                    ?.replaceFirstChar { it.uppercase() } ?: n
                // The booking is created with the street from payload, the stops from extra and
                // the shortened name.
                cn.createBooking(street, stops, n)
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val list = result as List<String>
                val activity = target as EsperaGruaActivity
                val nuevas = list.filter { it !in activity.proposals }; activity.proposals.addAll(nuevas)
                activity.binding.tvSearchStatus.text = "${activity.proposals.size} grúa(s) encontrada(s)..."
                // The radius is a mutable box shared with the caller. Increasing it here changes
                // the value the next search and the caller see.
                val radius = payload as Ref.DoubleRef
                // widen the search by 2 km until 3 results or 20 km are reached
                if (activity.proposals.size < 3 && (activity.proposals.isEmpty() || radius.element < 20.0)) {
                    radius.element += 2.0
                    // Progress is the radius as a percentage of 20 km, truncated: 8 km gives 40
                    // and 20 km gives 100.
                    activity.binding.progressSearch.progress = (radius.element / 20.0 * 100).toInt()
                    activity.binding.tvRadius.text = "${radius.element.toInt()} km"
                    // The next search runs around the same center point passed in extra.
                    activity.searchNearbyGruas(radius, extra as LatLng)
                } else activity.loadClientAndProposals()
            }
            3 -> {
                @Suppress("UNCHECKED_CAST")
                val list = result as List<String>
                // Kind 3 follows kind 2 for moving drivers. Offers are maps keyed by idDriver, and
                // a driver already present under that key is not added again.
                val activity = target as EsperaMudanzaActivity
                // New entries start with priceOffer 0.0 and estimatedArrivalTime 0.
                val nuevos = list.filter { id -> activity.driverOffers.none { it["idDriver"] == id } }; activity.driverOffers.addAll(nuevos.map { mapOf("idDriver" to it, "priceOffer" to 0.0, "estimatedArrivalTime" to 0) })
                activity.binding.tvSearchStatus.text = "${activity.driverOffers.size} conductor(es) encontrado(s)..."
                val radius = payload as Ref.DoubleRef
                // widen the search by 2 km until 3 results or 20 km are reached
                if (activity.driverOffers.size < 3 && (activity.driverOffers.isEmpty() || radius.element < 20.0)) {
                    radius.element += 2.0
                    activity.binding.progressSearch.progress = (radius.element / 20.0 * 100).toInt()
                    activity.binding.tvRadius.text = "${radius.element.toInt()} km"
                    // Unlike kind 2, the search receives a new one-element array holding the
                    // already increased radius, not the shared box.
                    activity.searchDrivers(doubleArrayOf(radius.element), extra as LatLng)
                } else activity.publishBooking()
            }
            4 -> {
                // Kind 4 does nothing when the trip document is null or does not exist.
                val snap = result as DocumentSnapshot?
                val pickup = payload as String
                val dropoff = extra as String
                val at = target as MapTripActivity
                if (snap != null && snap.exists()) {
                    // The fare falls back from finalPrice to minprice to 8000.0.
                    val p = snap.getDouble("finalPrice") ?: snap.getDouble("minprice") ?: 8000.0
                    at.fareAmount = p; at.tripDistance = snap.getDouble("km") ?: 0.0
                    // The time field is multiplied by 60 and truncated, so 2.5 becomes 150.
                    at.retryCount = ((snap.getDouble("time") ?: 0.0) * 60).toInt()
                    // The value falls back from idDriver to the activity's rideId to an empty
                    // string.
                    at.promoCode = snap.getString("idDriver") ?: at.rideId ?: ""
                    // The stored payment method is replaced only by a non-empty value.
                    snap.getString("metodoPago")?.takeIf { it.isNotEmpty() }?.let { at.paymentMethod = it }
                    // The screen is updated on the UI thread with the pickup and dropoff texts
                    // from payload and extra.
                    at.runOnUiThread(DispatchRunnable(at, pickup, dropoff, 0))
                }
            }
            5 -> {
                val snap = result as DocumentSnapshot
                val tripId = payload as String
                val uid = extra as String
                val at = target as MapTripReservaActivity
                if (snap.exists()) {
                    // The price falls back from precioAcordado to precio to minprice to 8000.0.
                    // Payment then starts with the trip id and user id.
                    at.price = snap.getDouble("precioAcordado") ?: snap.getDouble("precio") ?: snap.getDouble("minprice") ?: 8000.0
                    at.launchPayment(tripId, uid)
                }
            }
            6 -> {
                // Kind 6 cancels a reservation, but only if its document exists and has data.
                val snap = result as DocumentSnapshot
                val tripId = payload as String
                if (snap.exists()) {
                    val source = snap.data
                    if (source != null) {
                        // Changes go into a mutable copy, so the snapshot's map stays as read. The
                        // five fields set below overwrite any existing values with the same keys.
                        val data = source.toMutableMap()
                        data["status"] = "cancelled"
                        data["motivoCierre"] = "cancelled"
                        data["closedAt"] = Timestamp.now()
                        data["canceladoPor"] = "usuario"
                        data["estadoNegociacion"] = "rechazado"
                        val db = target as FirebaseFirestore
                        db.batch().let { batch ->
                            // move the booking to the closed collection in one write
                            batch.set(db.collection("BookingsReservasCerradas").document(tripId), data)
                            // Because the copy and the delete are in one batch, both apply or
                            // neither does. If the commit fails, the reservation stays in
                            // BookingsReservas.
                            batch.delete(db.collection("BookingsReservas").document(tripId))
                            val ct = extra as MapTripReservaActivity
                            // Both outcomes are reported to the reservation screen held in extra,
                            // with code 5.
                            batch.commit()
                                .addOnSuccessListener(SuccessCallbackListener(6, MapTripReservaCallback(ct, 5)))
                                .addOnFailureListener(FailureHandler(ct, 5))
                        }
                    }
                }
            }
            7 -> {
                // Kind 7 shows the destination of the first document in the query result.
                val res = result as QuerySnapshot
                val tvDest = payload as TextView
                val cardDest = extra as MaterialCardView
                val activity = target as MapaActivity
                // The result arrives asynchronously, so nothing is touched when the activity is
                // finishing or destroyed, or when the query returned no documents.
                if (!activity.isFinishing && !activity.isDestroyed && !res.isEmpty) {
                    val doc = res.documents[0]
                    val dest = doc.getString("destination")
                    if (!dest.isNullOrBlank()) {
                        // Only the text before the first comma is shown, trimmed and cut to 40
                        // characters. For example, "A, B" shows "A".
                        tvDest.text = dest.split(",")[0].trim().take(40)
                        // Each coordinate is tried under three field spellings and may stay null.
                        // It is still passed to the click handler.
                        val dLat = doc.getDouble("destinationLat") ?: doc.getDouble("dest_lat") ?: doc.getDouble("destLat")
                        val dLng = doc.getDouble("destinationLng") ?: doc.getDouble("dest_lng") ?: doc.getDouble("destLng")
                        cardDest.apply {
                            // The card fades in and rises 12 pixels over 350 ms, starting after a
                            // 150 ms delay.
                            visibility = View.VISIBLE; alpha = 0f; translationY = 12f
                            animate().alpha(1f).translationY(0f).setDuration(350).setStartDelay(150).setInterpolator(DecelerateInterpolator()).start()
                            setOnClickListener(ClickHandler(cardDest, dLat, dLng, activity, dest, 0))
                        }
                    }
                }
            }
            8 -> {
                val res = result as QuerySnapshot
                val row = payload as LinearLayout
                val lp = extra as View
                val activity = target as MapaActivity
                // Quick places are drawn from the query only while the activity is alive. Null is
                // passed for the two middle arguments.
                if (!activity.isFinishing && !activity.isDestroyed) activity.renderQuickPlaces(row, lp, null, null, res)
            }
            9 -> {
                // Kind 9 receives an action code for a card. Code 0 makes the card the default
                // method, code 1 hands it to the loader held in the adapter's extra, and any other
                // code is ignored.
                val action = result as Int
                val card = payload as TarjetaItem
                when (action) {
                    0 -> { (target as MetodosPagoActivity).saveDefaultMethod("Tarjeta déb/créd", card.paymentSourceId) }
                    1 -> { ((extra as RideAdapter).extra as PaymentMethodsLoader).invoke(card) }
                }
            }
            10 -> {
                // Kind 10 refreshes the active reservations list and raises per-booking alerts.
                @Suppress("UNCHECKED_CAST")
                val lista = result as List<BookingReserva>
                val emptyView = payload as View?
                val recyclerView = extra as RecyclerView
                val fragment = target as ReservasActivasFragment
                fragment.reservas = lista
                val adapter = fragment.adapter
                // the first booking is marked as highlighted
                adapter.formatter = lista.mapIndexed { i, r -> r to (i == 0) }.toMutableList()
                adapter.notifyDataSetChanged()
                // The empty view, which may be null, is shown only for an empty list. The list
                // view gets the opposite visibility.
                emptyView?.visibility = if (lista.isEmpty()) View.VISIBLE else View.GONE
                recyclerView.visibility = if (lista.isEmpty()) View.GONE else View.VISIBLE
                for (r in lista) {
                    // Bookings without an id are skipped entirely.
                    val id = r.id ?: continue
                    // A started or arrived booking opens the trip map only if its id is not yet in
                    // offerIds. Adding it there keeps later refreshes from reopening the map, and
                    // continue skips the offer check for that booking.
                    if (r.status in listOf("started", "arrived") && id !in fragment.offerIds) {
                        fragment.offerIds.add(id); fragment.openTripMap(id); continue
                    }
                    val tieneOfertas = r.tieneofertas ?: false
                    val cantidad = r.ofertas?.size ?: 0
                    // An offer alert needs tieneofertas set, at least one offer and a status of
                    // programada or pending. It fires once per booking id, because the id is then
                    // recorded in bookingIds.
                    if (tieneOfertas && cantidad > 0 &&
                        r.status in listOf("programada", "pending") && id !in fragment.bookingIds
                    ) {
                        fragment.bookingIds.add(id)
                        // The vibration call depends on the API level: VibratorManager from S, a
                        // vibration effect from O, or a plain 150 ms pulse below that. Any
                        // exception is swallowed so the alert still shows.
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                fragment.requireContext().getSystemService(VibratorManager::class.java)
                                    ?.defaultVibrator?.vibrate(HapticEffects.offerEffect())
                            } else {
                                @Suppress("DEPRECATION")
                                val v = fragment.requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    v.vibrate(HapticEffects.offerEffect())
                                else {
                                    @Suppress("DEPRECATION")
                                    v.vibrate(150L)
                                }
                            }
                        } catch (_: Exception) {
                            // vibration is optional
                        }
                        // One offer gives the singular text. Otherwise the count is included, so 3
                        // offers gives "3 conductores propusieron precio".
                        Snackbar.make(recyclerView,
                            if (cantidad == 1) "1 conductor propuso un precio para tu reserva"
                            else "$cantidad conductores propusieron precio", Snackbar.LENGTH_LONG
                        ).apply {
                            // The action opens the offers through kind 11 of
                            // DialogActionClickListener, passing the fragment and the booking.
                            setAction("Ver ofertas", DialogActionClickListener(11, fragment, r))
                            // The snackbar gets a fixed blue background, white message text and
                            // gold action text.
                            view.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#0A78F2"))
                            ((view as ViewGroup).getChildAt(0) as SnackbarContentLayout).messageView.setTextColor(Color.WHITE)
                            ((view as ViewGroup).getChildAt(0) as SnackbarContentLayout).actionView.setTextColor(Color.parseColor("#FFD700"))
                            show()
                        }
                    }
                }
            }
            11 -> {
                @Suppress("UNCHECKED_CAST")
                val lista = result as List<BookingReserva>
                val emptyView = payload as View?
                val recyclerView = extra as RecyclerView
                val hf = target as ReservasHistorialFragment
                val adapter = hf.adapter
                adapter.formatter = lista.map { r -> r to false }.toMutableList()
                adapter.notifyDataSetChanged()
                emptyView?.visibility = if (lista.isEmpty()) View.VISIBLE else View.GONE
                recyclerView.visibility = if (lista.isEmpty()) View.GONE else View.VISIBLE
            }
            else -> {
                // This branch runs for kind 12 from the secondary constructor and for any other
                // unmatched kind.
                val preferences = target as SharedPreferences
                val userId = payload as String
                val verificarCorreoActivity = extra as VerificarCorreoActivity
                // All stored preferences are cleared before the messaging token is requested.
                // Success continues in ActivityCallback kind 18 with the user id, and failure goes
                // to TokenFailureListener.
                preferences.edit().clear().apply()
                FirebaseMessaging.getInstance().token
                    .addOnSuccessListener(SuccessDispatcher2(ActivityCallback(18, verificarCorreoActivity, userId), 6))
                    .addOnFailureListener(TokenFailureListener(verificarCorreoActivity, 2))
            }
        }
        return Unit
    }
}

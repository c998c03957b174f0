/*
 * Listens to Firestore snapshots and picks one of six behaviours from the integer kind given at
 * construction; target and argument are cast to whatever that branch needs. For a tow-trip booking
 * document it copies the booking fields into MapTripGruaActivity, draws the map markers once,
 * speaks status changes, animates a four-step stepper and status panels, and moves the
 * driver-location listener from one snapshot to the next. The service-search branch reacts to
 * accept or cancel. The two payment branches redirect or show a failure. The reservation-watch
 * branch calls one of two callbacks. Any other kind maps a query snapshot to a sorted
 * BookingReserva list and hands it to a callback.
 */
package app.callbacks

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.evbevel.auty.activities.MapTripGruaActivity
import com.evbevel.auty.activities.ServicioActivity
import com.evbevel.auty.models.BookingReserva
import com.evbevel.auty.provider.BookingReservaProvider
import app.payment.PagoConfig
import app.payment.WompiPaymentManager
import app.sorting.KeySelector

/**
 * Firestore snapshot listener whose behaviour is selected by [kind];
 * [target] and [argument] are the values the selected handler works on.
 */
class SnapshotEventHandler(
    val kind: Int,
    val target: Any,
    val argument: Any,
) : EventListener<Any?> {
    /**
     * Every branch casts snapshot, target and argument without a check, so a kind paired with the
     * wrong objects throws ClassCastException inside the Firestore callback. The branches read
     * only the snapshot and the objects passed in; they keep no state of their own.
     */
    override fun onEvent(snapshot: Any?, error: FirebaseFirestoreException?) {
        @Suppress("UNCHECKED_CAST")
        when (kind) {
            KIND_MAP_TRIP_GRUA -> {
                val documentSnapshot = snapshot as DocumentSnapshot?
                val activity = target as MapTripGruaActivity
                val bookingId = argument as String
                // Only an error message containing PERMISSION_DENIED (matched case-sensitively)
                // drops the live listener and falls back to a one-off fetch. Any other error is
                // ignored and the listener stays attached.
                if (error != null) {
                    val msg = error.message
                    if (msg != null && msg.contains("PERMISSION_DENIED", false)) {
                        activity.bookingListener?.remove()
                        activity.fetchBookingDetails(bookingId)
                        return
                    }
                    return
                }
                if (documentSnapshot != null && documentSnapshot.exists()) {
                    val driverStatus = documentSnapshot.getString("status")
                    // A missing idDriver becomes an empty string, and the later driver steps test
                    // for that.
                    var driverId = documentSnapshot.getString("idDriver") ?: ""
                    val metodoPagoGrua = documentSnapshot.getString("metodoPago")
                    if (!metodoPagoGrua.isNullOrEmpty()) activity.paymentMethod = metodoPagoGrua
                    // The first field that is present wins, even when its value is 0. For example,
                    // no finalPrice and a precioFinal of 45000 gives 45000, while a stored
                    // finalPrice of 0 stops the chain and leaves estimatedPrice unchanged.
                    val finalPrice = documentSnapshot.getDouble("finalPrice")
                        ?: documentSnapshot.getDouble("precioFinal")
                        ?: documentSnapshot.getDouble("maxprice")
                        ?: documentSnapshot.getDouble("minprice")
                        ?: 0.0
                    if (finalPrice > 0) activity.estimatedPrice = finalPrice
                    // If neither km nor distanciaKm is present, the distance from earlier
                    // snapshots is kept.
                    val distKm = documentSnapshot.getDouble("km") ?: documentSnapshot.getDouble("distanciaKm") ?: activity.distanceKm
                    activity.distanceKm = distKm
                    val timeHours = documentSnapshot.getDouble("time") ?: 0.0
                    // time is in hours and is truncated to whole minutes. For example, 0.75 gives
                    // 45. A value of 0.01 truncates to 0, which fails the check, so the previous
                    // pendingCount is kept.
                    val etaMin = (timeHours * 60).toInt().takeIf { it > 0 } ?: activity.pendingCount
                    activity.pendingCount = etaMin
                    val vType = documentSnapshot.getString("tipoVehiculo")
                    if (vType != null) activity.vehicleType = vType
                    // notes holds the driver id. The finished and arrived_to_destination branches
                    // require notes to be non-empty before they call createBooking.
                    if (driverId.isNotEmpty()) activity.notes = driverId
                    // Missing coordinates default to 0.0, so originLatLng and destLatLng are
                    // always non-null after these lines and the let blocks below always run their
                    // outer body.
                    val startLat = documentSnapshot.getDouble("originLat") ?: 0.0
                    val startLng = documentSnapshot.getDouble("originLng") ?: 0.0
                    activity.originLatLng = com.google.android.gms.maps.model.LatLng(startLat, startLng)
                    val endLat = documentSnapshot.getDouble("destinationLat") ?: 0.0
                    val endLng = documentSnapshot.getDouble("destinationLng") ?: 0.0
                    activity.destLatLng = com.google.android.gms.maps.model.LatLng(endLat, endLng)

                    // ── Markers: vehicle location + destination ──
                    // Drawn only once, when the booking is first loaded
                    if (!activity.alertRideFetched) {
                        // The flag is set before googleMap is checked. If the map is still null on
                        // the first loaded snapshot, no markers are added on any later snapshot
                        // either.
                        activity.alertRideFetched = true

                        // Vehicle marker at the origin
                        activity.originLatLng?.let { driverLatLng ->
                            activity.googleMap?.let { map ->
                                val driverOpts = com.google.android.gms.maps.model.MarkerOptions()
                                    .position(driverLatLng)
                                    .title("Ubicación del vehículo")
                                // Concentric-circle vehicle icon
                                val dSize = 90
                                // Draws a 90×90 icon as four concentric circles around (45,45)
                                // with radii 43, 28, 16 and 7. The 0.5,0.5 anchor centres the icon
                                // on the origin.
                                val dBitmap = android.graphics.Bitmap.createBitmap(dSize, dSize, android.graphics.Bitmap.Config.ARGB_8888)
                                val dCanvas = android.graphics.Canvas(dBitmap)
                                val dPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG)
                                val cx = dSize / 2f
                                val cy = dSize / 2f
                                // Outer pulse
                                dPaint.color = android.graphics.Color.parseColor("#20E65100")
                                dCanvas.drawCircle(cx, cy, cx - 2, dPaint)
                                dPaint.color = android.graphics.Color.parseColor("#60E65100")
                                dCanvas.drawCircle(cx, cy, cx - 17, dPaint)
                                // Inner circle
                                dPaint.color = android.graphics.Color.parseColor("#E65100")
                                dCanvas.drawCircle(cx, cy, 16f, dPaint)
                                dPaint.color = android.graphics.Color.WHITE
                                dCanvas.drawCircle(cx, cy, 7f, dPaint)
                                map.addMarker(driverOpts.icon(
                                    com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(dBitmap)
                                ).anchor(0.5f, 0.5f).zIndex(10f))
                            }
                        }

                        // Pin marker at destination
                        activity.destLatLng?.let { destLatLng ->
                            activity.googleMap?.let { map ->
                                val pinOpts = com.google.android.gms.maps.model.MarkerOptions()
                                    .position(destLatLng)
                                    .title("Destino")
                                // The pin bitmap is 60 wide and 80 tall, with the head circle
                                // centred at (30,30) and radius 26.
                                val pinW = 60; val pinH = 80
                                val pinBitmap = android.graphics.Bitmap.createBitmap(pinW, pinH, android.graphics.Bitmap.Config.ARGB_8888)
                                val pinCanvas = android.graphics.Canvas(pinBitmap)
                                val pinPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG)
                                val cx = pinW / 2f
                                // Shadow
                                pinPaint.color = android.graphics.Color.parseColor("#30E65100")
                                // The shadow oval spans x 14–46 and y 70–80, along the bottom edge
                                // of the bitmap.
                                pinCanvas.drawOval(android.graphics.RectF(cx - 16f, pinH - 10f, cx + 16f, pinH.toFloat()), pinPaint)
                                // Pin body (path: rounded top + pointed bottom)
                                val cR = 26f
                                val cCY = 30f
                                // The outline starts at the tip (30,76), curves up to the left
                                // edge of the head at (4,30), and arcs over the top half of the
                                // circle to (56,30). It then curves back down to the tip.
                                val pPath = android.graphics.Path().apply {
                                    moveTo(cx, pinH - 4f)
                                    cubicTo(cx, pinH - 4f, cx - cR, cCY + cR - 4f, cx - cR, cCY)
                                    arcTo(android.graphics.RectF(cx - cR, cCY - cR, cx + cR, cCY + cR), 180f, 180f, false)
                                    cubicTo(cx + cR, cCY + cR - 4f, cx, pinH - 4f, cx, pinH - 4f)
                                    close()
                                }
                                pinPaint.style = android.graphics.Paint.Style.FILL
                                pinPaint.color = android.graphics.Color.parseColor("#E65100")
                                pinCanvas.drawPath(pPath, pinPaint)
                                // Shine
                                pinPaint.color = android.graphics.Color.parseColor("#40FF8040")
                                pinCanvas.drawCircle(cx - 10f, cCY - 10f, 12f, pinPaint)
                                // Center dot
                                pinPaint.color = android.graphics.Color.WHITE
                                pinCanvas.drawCircle(cx, cCY, 12f, pinPaint)
                                pinPaint.color = android.graphics.Color.parseColor("#E65100")
                                pinCanvas.drawCircle(cx, cCY, 6f, pinPaint)
                                // The 0.5,1 anchor puts the bottom centre of the bitmap on the
                                // destination, so the pin's tip sits 4 px above the point.
                                map.addMarker(
                                    pinOpts.icon(
                                        com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(pinBitmap)
                                    ).anchor(0.5f, 1f).zIndex(10f)
                                )
                            }
                        }
                    }

                    // Comparing with lastNotificationType keeps repeated snapshots with the same
                    // status from repeating the speech. A blank status is never spoken.
                    if (!driverStatus.isNullOrBlank() && driverStatus != activity.lastNotificationType) {
                        activity.lastNotificationType = driverStatus
                        // topStatusMessage is used as the name unless it is empty or equal to
                        // "Conductor", in which case a generic label is used.
                        val dName = if (activity.topStatusMessage.isNotEmpty() && activity.topStatusMessage != "Conductor") activity.topStatusMessage else "Tu operador"
                        // For arrived_to_destination, the price is truncated, grouped by the
                        // default locale, and commas are turned into dots. For example, in a
                        // comma-grouping locale 45000.7 becomes 45,000 and then 45.000.
                        val msg = when (driverStatus) {
                            "accepted", "accept" -> "$dName confirmó tu grúa. Va en camino."
                            "started" -> "Cargando tu vehículo. En breve iniciamos el traslado."
                            "arrived" -> "$dName llegó al punto de auxilio."
                            "finished" -> "Servicio de grúa finalizado. Gracias por usar Vialto."
                            "canceled", "cancelled" -> "El servicio fue cancelado."
                            "arrived_to_destination" -> if (activity.estimatedPrice > 0) "Llegamos al destino. Total del servicio: ${String.format("%,d", activity.estimatedPrice.toInt()).replace(",", ".", false)} pesos." else "Llegamos al destino."
                            else -> null
                        }
                        // QUEUE_FLUSH cuts off any speech in progress. If TTS is not ready, the
                        // message is dropped, and because lastNotificationType has already been
                        // updated it is not retried.
                        if (msg != null && activity.ttsInitialized) activity.textToSpeech?.speak(msg, TextToSpeech.QUEUE_FLUSH, null, "auty-grua-event")
                    }

                    // ── Stepper animation ──
                    val activeGreen = Color.parseColor("#22C55E")
                    val activeOrange = Color.parseColor("#E65100")
                    val inactiveGray = Color.parseColor("#E2E8F0")
                    // There is one flag per step card. The first card is always marked complete,
                    // and an unknown or null status completes only that first card.
                    val completedSet: List<Boolean> = when (driverStatus) {
                        "accepted", "accept" -> listOf(true, true, false, false)
                        "started", "finished", "arrived_to_destination" -> listOf(true, true, true, true)
                        "arrived" -> listOf(true, true, true, false)
                        else -> listOf(true, false, false, false)
                    }
                    val icons = listOf("✓", "🚛", "📍", "🔧")
                    val cards = listOf(
                        activity.binding.stepCard1,
                        activity.binding.stepCard2,
                        activity.binding.stepCard3,
                        activity.binding.stepCard4
                    )
                    for (i in cards.indices) {
                        val card = cards[i]
                        val isDone = completedSet[i]
                        // Completed cards get the first colour. The first incomplete card after a
                        // completed one gets the second colour, marking the current step, and the
                        // rest get gray. For example, accepted gives [T,T,F,F], which colours the
                        // cards green, green, orange and gray.
                        val targetColor = when {
                            isDone -> activeGreen
                            i > 0 && completedSet[i - 1] -> activeOrange
                            else -> inactiveGray
                        }
                        // The animation starts from the card's current colour, so each snapshot
                        // continues from what the previous one set. Each card starts 90 ms after
                        // the one before it.
                        val startColor = card.cardBackgroundColor?.defaultColor ?: inactiveGray
                        ValueAnimator.ofArgb(startColor, targetColor).apply {
                            duration = 450; startDelay = (i * 90).toLong()
                            addUpdateListener { card.setCardBackgroundColor(it.animatedValue as Int) }
                            start()
                        }
                        val lbl = card.getChildAt(0) as? android.widget.TextView
                        // Because completedSet[0] is always true, the first card always shows the
                        // check mark. The other cards show their fixed icon whatever their state.
                        lbl?.text = if (isDone && i == 0) "✓" else icons[i]
                        lbl?.textSize = if (i == 0) 12f else 14f
                    }

                    // Animate connectors: fill when next step is reached
                    val greenColor = Color.parseColor("#E65100")
                    val grayColor = Color.parseColor("#E0E0E0")
                    val connectors = listOf(
                        activity.binding.connector1,
                        activity.binding.connector2,
                        activity.binding.connector3
                    )
                    // Connector ci sits between card ci and card ci+1, and it fills only when card
                    // ci+1 is complete. For example, arrived fills connectors 0 and 1 but not 2.
                    for (ci in connectors.indices) {
                        val connector = connectors[ci]
                        val filledOrange = completedSet.getOrElse(ci + 1) { false }
                        val targetW = if (filledOrange) ViewGroup.LayoutParams.MATCH_PARENT else 0
                        // The work is posted so that connector.width is read after layout; before
                        // layout the width reads as 0.
                        connector.post {
                            // MATCH_PARENT is the constant -1, so the interpolation runs toward -1
                            // and the last frame sets the width to match the parent.
                            ValueAnimator.ofInt(connector.width, targetW).apply {
                                duration = 400
                                addUpdateListener {
                                    connector.layoutParams.width = it.animatedValue as Int
                                    connector.requestLayout()
                                    // On the final frame, filled connectors fade from grayColor to
                                    // greenColor and empty ones fade the other way.
                                    if (it.animatedFraction >= 1f)
                                        ObjectAnimator.ofArgb(connector, "backgroundColor",
                                            if (filledOrange) grayColor else greenColor,
                                            if (filledOrange) greenColor else grayColor
                                        ).apply { duration = 300; start() }
                                }
                                start()
                            }
                        }
                    }

                    // Animate status text
                    val statusText = when (driverStatus) {
                        "accepted", "accept" -> "Tu grúa va en camino 🚛"
                        "started" -> "Servicio en curso 🔧"
                        "arrived" -> "¡Tu grúa llegó! 🚛✓"
                        "finished", "arrived_to_destination" -> "¡Servicio completado! 🎉"
                        else -> "Buscando tu vialto..."
                    }
                    // The label text is swapped only inside the end action, so the change is
                    // hidden behind a 150 ms fade-out and a 250 ms fade-in.
                    activity.binding.statusContainer.animate()
                        .alpha(0f).setDuration(150)
                        .withEndAction {
                            activity.binding.statusLabel.text = statusText
                            activity.binding.statusContainer.animate()
                                .alpha(1f).setDuration(250).start()
                        }.start()

                    val chatRepo = activity.locationProvider
                    when (driverStatus) {
                        "accepted", "accept" -> {
                            activity.binding.actionPanel.visibility = View.VISIBLE
                            activity.binding.secondaryPanel.visibility = View.VISIBLE
                            activity.binding.tertiaryPanel.visibility = View.VISIBLE
                        }
                        "started" -> {
                            activity.binding.actionPanel.visibility = View.GONE
                            activity.binding.secondaryPanel.visibility = View.GONE
                            activity.binding.tertiaryPanel.visibility = View.GONE
                            // The route is requested only when both the driver's current position
                            // and the destination are known.
                            activity.currentDriverLatLng?.let { from ->
                                activity.destLatLng?.let { to -> activity.requestRoute(from, to) }
                            }
                        }
                        "arrived" -> {
                            // This immediate text is replaced by statusText when the fade end
                            // action on the status container runs.
                            activity.binding.statusLabel.text = "Llegó ✓"
                            activity.binding.actionPanel.visibility = View.GONE
                            activity.binding.secondaryPanel.visibility = View.VISIBLE
                            activity.binding.tertiaryPanel.visibility = View.GONE
                            activity.binding.vehicleIcon.animate().scaleX(1.05f).scaleY(1.05f).setDuration(180)
                                .withEndAction { activity.binding.vehicleIcon.animate().scaleX(1f).scaleY(1f).setDuration(180).start() }.start()
                        }
                        "finished" -> {
                            activity.binding.statusLabel.text = "Finalizado ✓"
                            activity.binding.actionPanel.visibility = View.GONE
                            activity.binding.secondaryPanel.visibility = View.GONE
                            activity.binding.tertiaryPanel.visibility = View.GONE
                            // Detaches the driver-location listener from the working-location
                            // reference of the driver stored on the activity.
                            activity.driverId?.let { cid -> activity.driverLocationListener?.let { chatRepo.getWorkingLocationRef(cid).removeEventListener(it) } }
                            // isBookingLocked makes the createBooking or fetch step run at most
                            // once per activity, even if both terminal statuses arrive. It is
                            // skipped while isRequesting is true. The lock is set even when
                            // bookingId or the signed-in user is null, and in that case nothing is
                            // called.
                            if (!activity.isBookingLocked && !activity.isRequesting) {
                                activity.isBookingLocked = true
                                activity.bookingId?.let { bid ->
                                    FirebaseAuth.getInstance().currentUser?.uid?.let { uid ->
                                        if (activity.estimatedPrice > 0 && activity.notes.isNotEmpty()) activity.createBooking(bid, uid) else activity.fetchBookingDetails(bid)
                                    }
                                }
                            }
                        }
                        "arrived_to_destination" -> {
                            // This branch mirrors finished, except that actionPanel is shown and a
                            // different label is set.
                            activity.binding.statusLabel.text = "Procesando..."
                            activity.binding.actionPanel.visibility = View.VISIBLE
                            activity.binding.secondaryPanel.visibility = View.GONE
                            activity.binding.tertiaryPanel.visibility = View.GONE
                            activity.driverId?.let { cid -> activity.driverLocationListener?.let { chatRepo.getWorkingLocationRef(cid).removeEventListener(it) } }
                            if (!activity.isBookingLocked && !activity.isRequesting) {
                                activity.isBookingLocked = true
                                activity.bookingId?.let { bid ->
                                    FirebaseAuth.getInstance().currentUser?.uid?.let { uid ->
                                        if (activity.estimatedPrice > 0 && activity.notes.isNotEmpty()) activity.createBooking(bid, uid) else activity.fetchBookingDetails(bid)
                                    }
                                }
                            }
                        }
                    }
                    // Both driver steps below are skipped until the booking document carries an
                    // idDriver.
                    if (driverId.isNotEmpty()) {
                        // Requested only once per activity
                        if (!activity.hasNotified) {
                            // hasNotified limits the driver lookup to the first snapshot that has
                            // a driver id.
                            activity.hasNotified = true
                            activity.driverId = driverId
                            val routeTask = activity.driverProvider.getDriver(driverId)
                            routeTask.addOnSuccessListener(TaskResultDispatcher(20, ActivityCallback(7, activity, driverId)))
                        }
                        // On each status change, the old location listener is detached before any
                        // new one is attached, so only one TripValueListener listens at a time.
                        // For the two terminal statuses no new listener is attached.
                        if (driverStatus != activity.bookingStatus) {
                            activity.bookingStatus = driverStatus
                            activity.driverLocationListener?.let { chatRepo.getWorkingLocationRef(driverId).removeEventListener(it) }
                            if (driverStatus != "finished" && driverStatus != "arrived_to_destination") {
                                activity.driverLocationListener = TripValueListener(activity)
                                chatRepo.getWorkingLocationRef(driverId).addValueEventListener(activity.driverLocationListener!!)
                            }
                        }
                    }
                } else {
                    // A missing or deleted document, or a null snapshot, stops the live listener
                    // and falls back to a one-off fetch.
                    activity.bookingListener?.remove()
                    activity.fetchBookingDetails(bookingId)
                }
            }
            KIND_SERVICIO -> {
                // The error parameter is not checked here. A null snapshot simply does nothing,
                // and a document without a status returns early.
                val documentSnapshot = snapshot as DocumentSnapshot?
                if (documentSnapshot != null && documentSnapshot.exists()) {
                    val status = documentSnapshot.getString("status") ?: return
                    val activity = target as ServicioActivity
                    when (status) {
                        "accept" -> {
                            // On accept, the snapshot registration, the search timeout, the
                            // countdown and every pending delayHandler callback are all cleared
                            // first, so none of them fire after openMapTrip opens the trip with
                            // the id given as argument.
                            activity.registration?.remove()
                            activity.registration = null
                            activity.searchTimeoutTask?.let { activity.mainHandler.removeCallbacks(it) }
                            activity.countDownTimer?.cancel()
                            activity.countDownTimer = null
                            activity.delayHandler.removeCallbacksAndMessages(null)
                            activity.openMapTrip(argument as String)
                        }
                        "cancel" -> {
                            // On cancel, the registration stays attached, unlike accept. The
                            // current status is queued in pendingStops before resetSearch runs.
                            activity.searchTimeoutTask?.let { activity.mainHandler.removeCallbacks(it) }
                            activity.countDownTimer?.cancel()
                            activity.countDownTimer = null
                            activity.pendingStops.add(activity.status)
                            activity.resetSearch()
                        }
                    }
                }
            }
            KIND_WOMPI_PAYMENT -> {
                val documentSnapshot = snapshot as DocumentSnapshot?
                if (error != null || documentSnapshot == null || !documentSnapshot.exists()) return
                val confirmado = documentSnapshot.getBoolean("pagoConfirmado") ?: false
                if (confirmado) {
                    val manager = target as WompiPaymentManager
                    // Nothing happens while awaitingReturn is true or the activity is finishing.
                    // Removing the listener before redirecting keeps a later snapshot from
                    // redirecting a second time.
                    if (!manager.awaitingReturn && !(manager.activity).isFinishing) {
                        manager.paymentListener?.remove()
                        manager.paymentListener = null
                        val metodoFinal = documentSnapshot.getString("metodoPagoFinal")
                        // The method stored in metodoPagoFinal takes precedence over the method in
                        // the PagoConfig argument.
                        manager.beginRedirect(metodoFinal ?: (argument as PagoConfig).metodo, "")
                    }
                }
            }
            KIND_WOMPI_STATUS -> {
                val documentSnapshot = snapshot as DocumentSnapshot?
                if (error != null || documentSnapshot == null || !documentSnapshot.exists()) return
                val manager = target as WompiPaymentManager
                // While awaitingReturn is true, snapshots are ignored. A document without
                // resultadoWompi also returns early, even if pagoConfirmado is already true.
                if (manager.awaitingReturn) return
                val wompiResult = documentSnapshot.getString("resultadoWompi") ?: return
                val confirmado = documentSnapshot.getBoolean("pagoConfirmado") ?: false
                val metodoPagoActual = argument as String
                when {
                    // Either signal counts as success. For example, resultadoWompi PENDING with
                    // pagoConfirmado true takes this branch.
                    wompiResult == "APPROVED" || confirmado -> {
                        manager.statusListener?.remove()
                        manager.statusListener = null
                        manager.cancelTimeout()
                        manager.dismissDialog()
                        // Clearing wompiId and redirectRef, together with removing the listener
                        // and cancelling the timeout, ends this payment attempt before the
                        // redirect.
                        manager.wompiId = ""
                        manager.redirectRef = ""
                        val finalMethod = documentSnapshot.getString("metodoPagoFinal") ?: metodoPagoActual
                        manager.beginRedirect(finalMethod, "")
                    }
                    // Only these three results count as failure. Any other result, such as PENDING
                    // with no confirmation, leaves the listener and timeout running for the next
                    // snapshot.
                    wompiResult in listOf("DECLINED", "VOIDED", "ERROR") -> {
                        manager.statusListener?.remove()
                        manager.statusListener = null
                        manager.cancelTimeout()
                        manager.dismissDialog()
                        manager.wompiId = ""
                        manager.redirectRef = ""
                        manager.showFailureDialog(metodoPagoActual, wompiResult)
                    }
                }
                return
            }
            KIND_RESERVAS_SERVICE_WATCH -> {
                // target is called for cancelled and for a missing or null document, while
                // argument is called for arrived or started. Any other status does nothing.
                val documentSnapshot = snapshot as DocumentSnapshot?
                if (documentSnapshot != null && documentSnapshot.exists()) {
                    val status = documentSnapshot.getString("status") ?: return
                    when (status) {
                        "cancelled" -> (target as () -> Unit).invoke()
                        "arrived", "started" -> (argument as () -> Unit).invoke()
                    }
                } else {
                    (target as () -> Unit).invoke()
                }
            }
            else -> {
                // Any kind without its own branch lands here, including values above 4. The error
                // parameter is not checked.
                val querySnapshot = snapshot as QuerySnapshot?
                val list = if (querySnapshot == null) {
                    emptyList<BookingReserva>()
                } else {
                    val docs = querySnapshot.documents
                    if (docs == null) {
                        emptyList<BookingReserva>()
                    } else {
                        val mapped = ArrayList<BookingReserva>()
                        for (doc in docs) {
                            // Documents that fromSnapshot returns null for are skipped rather than
                            // stopping the whole mapping.
                            val booking = (argument as BookingReservaProvider)
                                .fromSnapshot(doc)
                            if (booking != null) mapped.add(booking)
                        }
                        mapped.sortedWith(KeySelector(17))
                    }
                }
                (target as (List<BookingReserva>) -> Unit).invoke(list)
            }
        }
    }

    /**
     * The last branch has no constant; any value other than these five selects it.
     */
    companion object {
        const val KIND_MAP_TRIP_GRUA = 0
        const val KIND_SERVICIO = 1
        const val KIND_WOMPI_PAYMENT = 2
        const val KIND_WOMPI_STATUS = 3
        const val KIND_RESERVAS_SERVICE_WATCH = 4
    }
}

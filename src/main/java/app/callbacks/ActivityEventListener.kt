/*
 * Turns Firestore document snapshots into the state, map markers, dialogs and spoken messages of
 * one screen. onEvent routes each event by the constructor's kind to a single handler. That
 * handler casts the stored activity to its screen class and reads and writes that activity's
 * fields directly. The three map handlers keep their one-time work (marker drawing, driver profile
 * lookups, charge prompts) behind boolean flags on the activity. They redo per-status work only
 * when the status differs from a cached copy, so repeated snapshots of an unchanged document do
 * not repeat it. Along the way they attach, replace or remove follow-up location listeners, so the
 * activity's listener fields change as the status advances.
 */
package app.callbacks

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.speech.tts.TextToSpeech
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.helpers.AppHelper
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.evbevel.auty.R
import com.evbevel.auty.activities.EsperaGruaActivity
import com.evbevel.auty.activities.EsperaMudanzaActivity
import com.evbevel.auty.activities.MapTripActivity
import com.evbevel.auty.activities.MapTripMudanzaActivity
import com.evbevel.auty.activities.MapTripReservaActivity
import com.evbevel.auty.activities.PerfilUsuarioActivity
import com.evbevel.auty.models.OfertaGrua
import java.util.Locale

/**
 * Listener de Firestore compartido por varias pantallas; [kind] indica qué pantalla lo usa.
 */
class ActivityEventListener(@JvmField val activity: AppCompatActivity, @JvmField val kind: Int) :
    EventListener<DocumentSnapshot> {

    /**
     * kind 0 to 4 select the five handlers below in that order, and every other value, negative
     * ones included, goes to the profile handler. Each handler casts activity to one concrete
     * screen class. A kind paired with an activity of another class therefore throws
     * ClassCastException on the first event that reaches the cast.
     */
    override fun onEvent(snapshot: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        when (kind) {
            0 -> handleEsperaGrua(snapshot, error)
            1 -> handleEsperaMudanza(snapshot, error)
            2 -> handleMapTrip(snapshot, error)
            3 -> handleMapMudanza(snapshot, error)
            4 -> handleMapReservas(snapshot, error)
            else -> handlePerfil(snapshot, error)
        }
    }

    /**
     * Works in a fixed order. An accepted request with a driver opens the trip map and stops. A
     * cancelled one closes the screen. Otherwise any offers replace the current sheet. Errors,
     * null snapshots and missing documents cause no change at all.
     */
    private fun handleEsperaGrua(snapshot: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        if (error == null && snapshot != null && snapshot.exists()) {
            val status = snapshot.getString("status")
            // Only the exact status "accept" counts here, while the moving flow below checks
            // "accepted". An accepted document whose idDriver is missing or empty falls through to
            // the cancel check and the offer display.
            val isAceptado = status == "accept"
            val activity = this.activity as EsperaGruaActivity
            if (isAceptado) {
                val driverId = snapshot.getString("idDriver") ?: ""
                if (driverId.isNotEmpty()) {
                    // The early return keeps offer sheets from opening once the screen has moved
                    // on to the trip.
                    activity.openTripMap(null)
                    return
                }
            }
            if (status == "cancelled") {
                // finish() closes the waiting screen, and the return skips the offer handling.
                activity.finish()
                return
            }
            // A missing field, a value that is not a list, or an empty list leaves the screen and
            // any open sheet exactly as they were.
            val ofertas = snapshot.get("ofertas") as? List<*>
            if (ofertas == null || ofertas.isEmpty()) {
                return
            }
            // Each entry becomes one OfertaGrua in document order. Sorting happens afterwards, so
            // this list still holds every offer for the count line.
            val list = ArrayList<OfertaGrua>(ofertas.size)
            for (item in ofertas) {
                // Each offer must be a map, or the cast throws. Missing fields default, and the
                // rating defaults to 5.0. A price stored as a Firestore integer is read as its
                // numeric value.
                val o = item as Map<*, *>
                val idDriver = o["idDriver"] as? String ?: ""
                val nombreDriver = o["nombreDriver"] as? String ?: ""
                val fotoDriver = o["fotoDriver"] as? String ?: ""
                val calificacion = (o["calificacion"] as? Number)?.toDouble() ?: 5.0
                val precio = (o["precio"] as? Number)?.toDouble() ?: 0.0
                val distanciaKm = (o["distanciaKm"] as? Number)?.toDouble() ?: 0.0
                val timestamp = o["timestamp"] as? Long ?: 0L
                list.add(OfertaGrua(idDriver, nombreDriver, fotoDriver, calificacion, precio, distanciaKm, timestamp))
            }
            // Shows the three cheapest offers. sortedBy is stable, so equal prices keep their
            // Firestore order. Example: prices 12000, 9000, 15000 and 10000 show 9000, 10000 and
            // 12000. The count line still reads "4 oferta(s) recibida(s)" because it uses the full
            // list.
            val topOfertas = list.sortedBy { it.precio }.take(3)
            val binding = activity.binding
            binding.tvOfferCount.text = list.size.toString() + " oferta(s) recibida(s)"
            binding.tvOfferHint.text = "Elige la más conveniente"
            binding.searchingLayout.visibility = View.GONE
            // The previous sheet is closed before the new one is stored in searchDialog below.
            // Each snapshot that carries offers therefore leaves one visible sheet holding that
            // snapshot's top three.
            val dialog = activity.searchDialog
            if (dialog != null && dialog.isShowing) {
                activity.searchDialog?.dismiss()
            }
            val sheet = BottomSheetDialog(activity)
            val sheetView = activity.layoutInflater.inflate(R.layout.bottom_sheet_ofertas, null)
            sheet.setContentView(sheetView)
            // Back presses and outside taps cannot close it. It goes away through code that holds
            // it, either ActivityCallback, which receives the sheet, or the dismissal above on the
            // next snapshot with offers.
            sheet.setCancelable(false)
            val rvOfertas = sheetView.findViewById<RecyclerView>(R.id.rvOfertas)
            rvOfertas.layoutManager = LinearLayoutManager(activity)
            // The adapter gets only the top three offers. ActivityCallback is built with code 2
            // together with the sheet and the activity.
            rvOfertas.adapter = RideAdapter(topOfertas, ActivityCallback(2, sheet, activity))
            // Storing the sheet is what lets the next snapshot find it and dismiss it.
            activity.searchDialog = sheet
            sheet.show()
        }
    }

    /**
     * Same flow as the tow waiting handler, with these differences: acceptance needs the status
     * "accepted", goToTrip is called, the sheet uses its own layout and lives in waitingDialog,
     * and the adapter gets callback code 3 plus an extra byte argument.
     */
    private fun handleEsperaMudanza(snapshot: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        if (error == null && snapshot != null && snapshot.exists()) {
            val status = snapshot.getString("status")
            // Exact match on "accepted". A document whose status is "accept" goes on to the offer
            // display here.
            val isAceptado = status == "accepted"
            val activity = this.activity as EsperaMudanzaActivity
            if (isAceptado) {
                val driverId = snapshot.getString("idDriver") ?: ""
                if (driverId.isNotEmpty()) {
                    activity.goToTrip(null)
                    return
                }
            }
            // Cancellation closes the screen before any offers are read, as in the tow flow.
            if (status == "cancelled") {
                activity.finish()
                return
            }
            val ofertas = snapshot.get("ofertas") as? List<*>
            if (ofertas == null || ofertas.isEmpty()) {
                return
            }
            val list = ArrayList<OfertaGrua>(ofertas.size)
            for (item in ofertas) {
                // Offer maps are read with the same casts and defaults as the tow flow. A non-map
                // entry throws, missing numbers become 0.0, the rating becomes 5.0, and a
                // timestamp not stored as a Long becomes 0.
                val o = item as Map<*, *>
                val idDriver = o["idDriver"] as? String ?: ""
                val nombreDriver = o["nombreDriver"] as? String ?: ""
                val fotoDriver = o["fotoDriver"] as? String ?: ""
                val calificacion = (o["calificacion"] as? Number)?.toDouble() ?: 5.0
                val precio = (o["precio"] as? Number)?.toDouble() ?: 0.0
                val distanciaKm = (o["distanciaKm"] as? Number)?.toDouble() ?: 0.0
                val timestamp = o["timestamp"] as? Long ?: 0L
                list.add(OfertaGrua(idDriver, nombreDriver, fotoDriver, calificacion, precio, distanciaKm, timestamp))
            }
            // Again the three cheapest by price, with ties in document order. The count line below
            // uses all offers.
            val topOfertas = list.sortedBy { it.precio }.take(3)
            val binding = activity.binding
            binding.tvOfferCount.text = list.size.toString() + " oferta(s) recibida(s)"
            binding.tvOfferHint.text = "Elige el conductor más conveniente"
            binding.searchingLayout.visibility = View.GONE
            // waitingDialog plays the same role here that searchDialog plays in the tow flow: it
            // holds the one sheet to dismiss on the next update.
            val dialog = activity.waitingDialog
            if (dialog != null && dialog.isShowing) {
                activity.waitingDialog?.dismiss()
            }
            val sheet = BottomSheetDialog(activity)
            val sheetView = activity.layoutInflater.inflate(R.layout.bottom_sheet_ofertas_mudanza, null)
            sheet.setContentView(sheetView)
            sheet.setCancelable(false)
            val rvOfertas = sheetView.findViewById<RecyclerView>(R.id.rvOfertas)
            rvOfertas.layoutManager = LinearLayoutManager(activity)
            rvOfertas.adapter = RideAdapter(topOfertas, ActivityCallback(3, sheet, activity), 0.toByte())
            activity.waitingDialog = sheet
            sheet.show()
        }
    }

    /**
     * Drives the live trip screen. Errors other than permission errors are dropped. A permission
     * error or a missing document requests a fresh booking fetch and removes this listener.
     * Otherwise each snapshot refreshes payment, fare, demand banner, coordinates and stops, and
     * draws markers once. It recolors stop markers when the stop index moves, updates the step
     * cards, speaks on status changes, sets per-status texts, and keeps a driver location listener
     * matched to the status.
     */
    private fun handleMapTrip(snapshot: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        val activity = this.activity as MapTripActivity

        if (error != null) {
            val message = error.message
            // A substring test on the exception message decides. A null message counts as some
            // other error, and for those the listener stays attached and nothing changes.
            if (message == null || !message.contains("PERMISSION_DENIED")) {
                return
            }
            // The refetch is requested before bookingListener is removed. With no bookingId, only
            // the removal happens.
            val id = activity.bookingId
            if (id != null) {
                activity.fetchBookingAndStart(id)
            }
            activity.bookingListener?.remove()
            return
        }

        // A deleted or absent booking takes the same path as a permission error.
        if (snapshot == null || !snapshot.exists()) {
            val id = activity.bookingId
            if (id != null) {
                activity.fetchBookingAndStart(id)
            }
            activity.bookingListener?.remove()
            return
        }

        val status = snapshot.getString("status")

        // rideId is rewritten on every snapshot and becomes empty when idDriver is absent. The
        // driver lookup at the end runs only while it is non-empty.
        activity.rideId = snapshot.getString("idDriver") ?: ""

        // An empty or missing metodoPago keeps whatever method was stored earlier.
        val mp = snapshot.getString("metodoPago")
        if (!mp.isNullOrEmpty()) {
            activity.paymentMethod = mp
        }

        // The fare falls back from finalPrice to minprice, then to a fixed 8000.0 when both are
        // missing. getDouble converts any stored number, so integer fields are read too.
        var fp = snapshot.getDouble("finalPrice")
        if (fp == null) fp = snapshot.getDouble("minprice")
        activity.fareAmount = fp ?: 8000.0

        // ── Actualizar banner de demanda ──
        val nivelDemanda = snapshot.getString("nivelDemanda") ?: ""
        val multFirestore = snapshot.getDouble("multiplicadorPrecio")
        // A missing multiplier counts as 1.0, which keeps the banner hidden.
        val mult = multFirestore ?: 1.0
        // The banner needs a non-empty level and a multiplier above 1.05, so exactly 1.05 stays
        // hidden. The view work is posted with runOnUiThread.
        if (nivelDemanda.isNotEmpty() && mult > 1.05) {
            activity.runOnUiThread {
                val label: String
                val emoji: String
                val bgColor: Int
                val textColor: Int
                when (nivelDemanda) {
                    "extrema" -> {
                        // The percentage is (mult - 1) * 100, rounded. A multiplier of 1.3 gives
                        // 30.000000000000004, which rounds to 30, so the banner reads "Demanda
                        // extrema · +30%".
                        emoji = "🔴"; label = "Demanda extrema · +" + Math.round((mult - 1) * 100).toInt() + "%"
                        bgColor = 0xFFFFEBEE.toInt(); textColor = 0xFFDC2626.toInt()
                    }
                    "alta" -> {
                        emoji = "🟠"; label = "Demanda alta · +" + Math.round((mult - 1) * 100).toInt() + "%"
                        bgColor = 0xFFFFF3E0.toInt(); textColor = 0xFFEA580C.toInt()
                    }
                    else -> {
                        // Any level other than "extrema" or "alta", unknown text included, gets
                        // the night-rate label and the purple colors.
                        emoji = "🌙"; label = "Tarifa nocturna · +" + Math.round((mult - 1) * 100).toInt() + "%"
                        bgColor = 0xFFEDE9FE.toInt(); textColor = 0xFF7C3AED.toInt()
                    }
                }
                activity.binding.rowDemanda.visibility = View.VISIBLE
                activity.binding.rowDemanda.setBackgroundColor(bgColor)
                activity.binding.tvDemanda.text = emoji + "  " + label
                activity.binding.tvDemanda.setTextColor(textColor)
            }
        }

        val originLatV = snapshot.getDouble("originLat")
        val originLngV = snapshot.getDouble("originLng")
        // Missing coordinates become 0.0, so both points are non-null after every snapshot. A pair
        // with only one value present still yields a point.
        activity.pickupPoint = LatLng(originLatV ?: 0.0, originLngV ?: 0.0)
        val destLatV = snapshot.getDouble("destinationLat")
        val destLngV = snapshot.getDouble("destinationLng")
        activity.dropoffPoint = LatLng(destLatV ?: 0.0, destLngV ?: 0.0)

        // Each stop must be a map whose lat and lng are stored as doubles. An entry with either
        // one missing or stored as an integer type is skipped, and an entry that is not a map
        // throws.
        val stopPoints = snapshot.get("stopPoints") as? List<*>
        if (stopPoints != null && stopPoints.isNotEmpty()) {
            val parsedStops = ArrayList<LatLng>()
            for (item in stopPoints) {
                val sp = item as Map<*, *>
                val lat = sp["lat"] as? Double
                val lng = sp["lng"] as? Double
                if (lat != null && lng != null) {
                    parsedStops.add(LatLng(lat, lng))
                }
            }
            // When no stop parses, the earlier stops and count stay in place. rideStatus receives
            // the stop count, which the "started" title reads later.
            if (parsedStops.isNotEmpty()) {
                activity.intermediateStops = ArrayList(parsedStops)
                activity.rideStatus = parsedStops.size
            }
        }

        // ── Nombres de paradas desde Firestore ──
        val stopNamesFs = snapshot.get("stopNames") as? List<*>
        if (stopNamesFs != null && stopNamesFs.isNotEmpty()) {
            // The cast does not check element types. Names are matched to stops by position when
            // the markers are drawn, with "Parada n" for any position without a name.
            activity.pendingStops = ArrayList(stopNamesFs as List<String>)
        }
        // ── Índice de parada actual desde Firestore ──
        val csi = snapshot.getLong("currentStopIndex")
        // A value of -1 means no stop has been completed. Stop k (numbered from 1) counts as
        // completed when k-1 <= selectedIndex, so an index of 0 marks the first stop done. Taken
        // here for the first drawing only: later changes go through the marker update below.
        if (!activity.routeDrawn) activity.selectedIndex = (csi ?: -1L).toInt()
        // The one-time drawing below fills this list and the index update further down recolors
        // it. The update numbers markers by their order in this list.
        val markers = activity.markers

        // ── Dibujar marcadores en el mapa (una sola vez) ──
        if (!activity.routeDrawn) {
            // Set before anything is drawn, so this whole block runs on the first snapshot that
            // reaches it and never again.
            activity.routeDrawn = true

            // Tinta en el PUNTO DE RECOGIDA
            val pickup = activity.pickupPoint
            if (pickup != null) {
                val googleMap = activity.googleMap
                if (googleMap != null) {
                    val piOpts = MarkerOptions()
                        .position(pickup)
                        .title("Punto de recogida")
                    // Four concentric circles of radius 38, 26, 16 and 7 px on an 80 px bitmap,
                    // from a faint ring to a white center. Anchor (0.5, 0.5) centers the icon on
                    // the pickup point. zIndex 10 keeps it above the stop markers at 8.
                    val sz = 80
                    val ppBmp = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888)
                    val ppCvs = Canvas(ppBmp)
                    val ppPnt = Paint(Paint.ANTI_ALIAS_FLAG)
                    ppPnt.color = Color.parseColor("#4022C55E"); ppCvs.drawCircle(sz / 2f, sz / 2f, sz / 2f - 2, ppPnt)
                    ppPnt.color = Color.parseColor("#8022C55E"); ppCvs.drawCircle(sz / 2f, sz / 2f, sz / 2f - 14, ppPnt)
                    ppPnt.color = Color.parseColor("#22C55E"); ppCvs.drawCircle(sz / 2f, sz / 2f, sz / 2f - 24, ppPnt)
                    ppPnt.color = Color.WHITE; ppCvs.drawCircle(sz / 2f, sz / 2f, sz / 2f - 33, ppPnt)
                    googleMap.addMarker(piOpts.icon(BitmapDescriptorFactory.fromBitmap(ppBmp)).anchor(0.5f, 0.5f).zIndex(10f))
                }
            }

            // Tinta en el DESTINO FINAL
            val dropoff = activity.dropoffPoint
            if (dropoff != null) {
                val googleMap = activity.googleMap
                if (googleMap != null) {
                    val doOpts = MarkerOptions()
                        .position(dropoff)
                        .title("Destino")
                    // A 56 by 72 px pin: a shadow oval across the bottom 10 px, a filled and
                    // outlined body, then a white dot of radius 10 and a blue dot of radius 5 at
                    // (28, 28). Anchor (0.5, 1) puts the bottom middle, where the tip sits, on the
                    // destination.
                    val w = 56
                    val h = 72
                    val dpBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                    val dpCvs = Canvas(dpBmp)
                    val dpPnt = Paint(Paint.ANTI_ALIAS_FLAG)
                    dpPnt.color = Color.parseColor("#330A78F2"); dpCvs.drawOval(RectF(12f, h - 10f, w - 12f, h.toFloat()), dpPnt)
                    val dpPath = Path()
                    dpPath.moveTo(w / 2f, h - 4f); dpPath.cubicTo(w / 2f, h - 4f, 4f, h - 26f, 4f, 26f)
                    // The arc runs from 180 degrees sweeping 180 across the top of a circle inset
                    // 4px, forming the rounded head of the pin. The two cubics join it to the tip
                    // at (w/2, h-4).
                    dpPath.arcTo(RectF(4f, 4f, w - 4f, w - 4f), 180f, 180f, false)
                    dpPath.cubicTo(w - 4f, h - 26f, w / 2f, h - 4f, w / 2f, h - 4f); dpPath.close()
                    dpPnt.color = Color.parseColor("#0A78F2"); dpCvs.drawPath(dpPath, dpPnt)
                    dpPnt.color = Color.parseColor("#1A8FFF"); dpPnt.style = Paint.Style.STROKE; dpPnt.strokeWidth = 2f; dpCvs.drawPath(dpPath, dpPnt)
                    dpPnt.style = Paint.Style.FILL; dpPnt.color = Color.WHITE; dpCvs.drawCircle(w / 2f, w / 2f, 10f, dpPnt)
                    dpPnt.color = Color.parseColor("#0A78F2"); dpCvs.drawCircle(w / 2f, w / 2f, 5f, dpPnt)
                    googleMap.addMarker(doOpts.icon(BitmapDescriptorFactory.fromBitmap(dpBmp)).anchor(0.5f, 1f).zIndex(10f))
                }
            }

            // Marcadores de paradas intermedias
            val stops = activity.intermediateStops
            // Stops are drawn only while the marker list is empty, so markers are not duplicated.
            if (markers.isEmpty() && stops != null) {
                var idx = 0
                for (stop in stops) {
                    idx++
                    val stopName = (activity.pendingStops?.getOrNull(idx - 1) as String?) ?: "Parada $idx"
                    val completed = idx - 1 <= activity.selectedIndex
                    // A 64 px icon: a translucent ring of radius 30, a solid disc of radius 18
                    // (64/4 + 2), and the stop number in 16 px white text. The baseline sits 6 px
                    // below center so the digit looks vertically centered. Completed stops are
                    // green and pending ones amber.
                    val size = 64
                    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
                    circlePaint.color = if (completed) Color.parseColor("#4022C55E") else Color.parseColor("#40F59E0B")
                    canvas.drawCircle(size / 2f, size / 2f, size / 2f - 2, circlePaint)
                    circlePaint.color = if (completed) Color.parseColor("#22C55E") else Color.parseColor("#F59E0B")
                    canvas.drawCircle(size / 2f, size / 2f, size / 4f + 2, circlePaint)
                    circlePaint.color = Color.WHITE
                    circlePaint.textSize = 16f
                    circlePaint.textAlign = Paint.Align.CENTER
                    circlePaint.isFakeBoldText = true
                    canvas.drawText(idx.toString(), size / 2f, size / 2f + 6, circlePaint)
                    val googleMap = activity.googleMap
                    if (googleMap != null) {
                        val marker = googleMap.addMarker(
                            MarkerOptions()
                                .position(stop)
                                .title(stopName)
                                .snippet(if (completed) "✓ Completada" else "Pendiente")
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                .anchor(0.5f, 0.5f)
                                .zIndex(8f)
                        )
                        // Only markers the map returned are kept for the recoloring below.
                        if (marker != null) markers.add(marker)
                    }
                }
            }
        }

        // ── Actualizar marcadores de paradas si cambió el índice actual ──
        val csi2 = snapshot.getLong("currentStopIndex")
        // On the first pass, selectedIndex was just set from this same field above, so the test is
        // false then. After that it fires only when currentStopIndex changes. A missing field
        // counts as -1, which marks every stop pending.
        val newIdx = (csi2 ?: -1L).toInt()
        if (newIdx != activity.selectedIndex) {
            activity.selectedIndex = newIdx
            var i2 = 0
            // Each marker gets a fresh bitmap with the same layout as at creation and a new
            // snippet. Example: with three markers and index 1, markers 1 and 2 turn green and
            // marker 3 stays amber.
            for (m in markers) {
                i2++
                val comp = i2 - 1 <= activity.selectedIndex
                val sz = 64
                val bm = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888)
                val cv = Canvas(bm)
                val pt = Paint(Paint.ANTI_ALIAS_FLAG)
                pt.color = if (comp) Color.parseColor("#4022C55E") else Color.parseColor("#40F59E0B")
                cv.drawCircle(sz / 2f, sz / 2f, sz / 2f - 2, pt)
                pt.color = if (comp) Color.parseColor("#22C55E") else Color.parseColor("#F59E0B")
                cv.drawCircle(sz / 2f, sz / 2f, sz / 4f + 2, pt)
                pt.color = Color.WHITE
                pt.textSize = 16f
                pt.textAlign = Paint.Align.CENTER
                pt.isFakeBoldText = true
                cv.drawText(i2.toString(), sz / 2f, sz / 2f + 6, pt)
                m.setIcon(BitmapDescriptorFactory.fromBitmap(bm))
                m.snippet = if (comp) "✓ Completada" else "Pendiente"
            }
        }
        val activePrimary = Color.parseColor("#22C55E")
        val doneColor = Color.parseColor("#33FFFFFF")
        val pendingColor = Color.parseColor("#30FFFFFF")
        val activeCount: Int
        // This is the number of lit steps. "accept" and "accepted" give 2, "arrived" gives 3, and
        // started, arrived-to-destination and finished give 4. A null, cancelled or unknown status
        // gives 1, so only the requested step is lit.
        when (status) {
            "accept", "accepted" -> activeCount = 2
            "arrived" -> activeCount = 3
            "started", "arrived_to_destination", "finished" -> activeCount = 4
            else -> activeCount = 1
        }
        val stepCards = arrayOf<MaterialCardView>(
            activity.binding.stepRequestedCard, activity.binding.stepAcceptedCard,
            activity.binding.stepArrivedCard, activity.binding.stepStartedCard
        )
        val connectors = arrayOf<View>(
            activity.binding.connectorAccepted, activity.binding.connectorArrived, activity.binding.connectorStarted
        )
        // Cards whose index is below activeCount take the primary color and the others take
        // doneColor. Example: "arrived" gives 3, so the first three cards are green and the fourth
        // is translucent white.
        for (i in stepCards.indices) {
            val active = i < activeCount
            val isCurrent = i < stepCards.size - 1 && active && i + 1 >= activeCount
            stepCards[i].setCardBackgroundColor(
                if (active) activePrimary else if (isCurrent) Color.WHITE else doneColor
            )
        }
        // Connector i joins card i to card i + 1 and is lit when i + 1 < activeCount. With
        // "arrived" the first two are white and the last stays pending.
        for (i in connectors.indices) {
            val lit = i + 1 < activeCount
            connectors[i].setBackgroundColor(if (lit) Color.WHITE else pendingColor)
        }

        // In this handler driverName holds the status that was last spoken. Speech therefore
        // happens once per status change, not on every snapshot of the same state.
        if (status != null && !status.isBlank() && status != activity.driverName) {
            activity.driverName = status
            // The spoken name comes from pickupAddress unless that is empty or equals a fixed
            // default string, in which case a generic phrase is used. destinationAddress,
            // uppercased, is read out as the plate.
            val driverName = if (activity.pickupAddress.isNotEmpty() && "Autypp" != activity.pickupAddress) {
                activity.pickupAddress
            } else {
                "Tu conductor"
            }
            var voz: String? = null
            when (status) {
                "accepted", "accept" ->
                    voz = driverName + " acept\u00f3 tu viaje" +
                        (if (activity.destinationAddress.isNotEmpty()) ", placa " + activity.destinationAddress.uppercase(Locale.ROOT) else "") +
                        ". Va en camino."
                "arrived" ->
                    voz = driverName + " lleg\u00f3 al punto de recogida. Est\u00e1 esperando afuera."
                "started" ->
                    voz = "Viaje iniciado. Que tengas un buen camino."
                "arrived_to_destination" ->
                    if (activity.fareAmount > 0.0) {
                        // %,d groups thousands with the default locale's separator, and every
                        // comma is then turned into a dot. In an English locale 12500.0 becomes
                        // "12,500" and then "12.500". toInt drops any fraction.
                        val precio = String.format("%,d", activity.fareAmount.toInt()).replace(",", ".")
                        voz = "Llegaste a tu destino. Total: " + precio + " pesos en " + activity.paymentMethod + "."
                    } else {
                        voz = "Llegaste a tu destino."
                    }
                "finished" ->
                    voz = "Servicio finalizado. Gracias por usar Autypp."
                "cancelled", "canceled" ->
                    voz = "El viaje fue cancelado."
            }
            // Speech is dropped, not queued, while the engine is not ready. QUEUE_FLUSH cuts off
            // anything still being spoken.
            if (voz != null && activity.ttsReady) {
                activity.tts?.speak(voz, TextToSpeech.QUEUE_FLUSH, null, "auty-trip-event")
            }
        }

        // Only these five statuses change the texts. Any other status leaves the previous texts
        // and visibility in place.
        when (status) {
            "arrived" -> {
                activity.binding.tvStatusTitle.text = "¡Tu autypp llegó! 🚕"
                activity.binding.tvStatusSubtitle.text = "Esperando en el punto de recogida"
                activity.binding.tvStatusBadge.text = "Llegó ✓"
                activity.binding.progressIndicator.visibility = View.GONE
                activity.binding.contactLayout.visibility = View.VISIBLE
                activity.binding.cancelButton.visibility = View.GONE
                activity.stopPulse()
                // A short pulse that scales the driver card to 1.04 over 200 ms, then back to 1
                // over another 200 ms.
                activity.binding.driverCard.animate().scaleX(1.04f).scaleY(1.04f).setDuration(200)
                    .withEndAction { activity.binding.driverCard.animate().scaleX(1f).scaleY(1f).setDuration(200).start() }
                    .start()
            }
            "started" -> {
                // Example with 3 stops: selectedIndex -1 gives "Hacia parada 1 de 3", 1 gives
                // "Hacia parada 3 de 3", and 2 gives the final-destination title. With no parsed
                // stops the count is 0 and the generic title shows.
                val stopCount = activity.rideStatus
                val titulo = if (stopCount == 0) {
                    "Servicio en curso 🚕"
                } else if (activity.selectedIndex < stopCount - 1) {
                    "Hacia parada " + (activity.selectedIndex + 2) + " de " + stopCount + " 📍"
                } else {
                    "Hacia el destino final 🏁"
                }
                activity.binding.tvStatusTitle.text = titulo
                activity.binding.tvStatusSubtitle.text = "Viaje en curso"
                activity.binding.progressIndicator.visibility = View.VISIBLE
                activity.binding.contactLayout.visibility = View.GONE
                activity.binding.cancelButton.visibility = View.GONE
                activity.startPulse()
            }
            "finished" -> {
                activity.binding.tvStatusTitle.text = "¡Hemos llegado! 🎉"
                activity.binding.tvStatusSubtitle.text = "Gracias por usar Autypp"
                activity.binding.tvStatusBadge.text = "Finalizado ✓"
                activity.binding.progressIndicator.visibility = View.GONE
                activity.binding.contactLayout.visibility = View.GONE
                activity.binding.cancelButton.visibility = View.GONE
                activity.stopPulse()
                // The driver location listener is detached before the refetch. The refetch runs
                // only when neither the searching flag nor the trip-active flag is set.
                activity.detachRideListener()
                if (!activity.isSearching && !activity.isTripActive) {
                    val id = activity.bookingId
                    if (id != null) {
                        activity.fetchBookingAndStart(id)
                    }
                }
            }
            "arrived_to_destination" -> {
                activity.binding.tvStatusTitle.text = "¡Hemos llegado! 🎉"
                activity.binding.tvStatusSubtitle.text = "Procesando pago..."
                activity.binding.tvStatusBadge.text = "Procesando..."
                activity.binding.progressIndicator.visibility = View.VISIBLE
                activity.binding.contactLayout.visibility = View.GONE
                activity.binding.cancelButton.visibility = View.GONE
                activity.stopPulse()
                activity.detachRideListener()
                // isSearching is set before the fetch, so later snapshots with this same status do
                // not fetch again.
                if (!activity.isSearching) {
                    activity.isSearching = true
                    val id = activity.bookingId
                    if (id != null) {
                        activity.fetchBookingAndStart(id)
                    }
                }
            }
            "accepted", "accept" -> {
                activity.binding.tvStatusTitle.text = "El autypp va en camino 🚕"
                activity.binding.tvStatusSubtitle.text = "En camino hacia ti"
                activity.binding.progressIndicator.visibility = View.VISIBLE
                activity.binding.contactLayout.visibility = View.VISIBLE
                activity.binding.cancelButton.visibility = View.VISIBLE
                activity.startPulse()
            }
            else -> {
            }
        }

        val rideId = activity.rideId
        if (!rideId.isNullOrEmpty()) {
            // listenerAttached makes the driver profile request run once per activity. Its result
            // goes to TaskResultDispatcher code 16 wrapping ActivityCallback code 5.
            if (!activity.listenerAttached) {
                activity.listenerAttached = true
                activity.firestoreGeoProvider.getDriver(rideId)
                    .addOnSuccessListener(TaskResultDispatcher(16, ActivityCallback(5, activity, rideId)))
            }
            // chatKey holds the status the current location listener was built with. On each
            // status change the old listener is detached first, then a new DriverLocationListener
            // carrying the new status is attached to the driver's working-location reference and
            // remembered in rideEventListener and rideRef.
            if (status != activity.chatKey) {
                activity.chatKey = status
                activity.detachRideListener()
                val listener = DriverLocationListener(activity, status)
                activity.rideEventListener = listener
                val reference = activity.firebaseFirestoreProvider.getWorkingLocationRef(rideId)
                reference.addValueEventListener(listener)
                activity.rideRef = reference
            }
        }
    }

    /**
     * Drives the moving-trip screen. A permission error or a missing document may start payment
     * once. Otherwise each snapshot speaks on a status change, refreshes payment, totals, vehicle
     * size, labels, buttons, route and details, and draws the two markers once. It animates the
     * progress timeline, fetches the driver profile once, and re-subscribes to driver location on
     * each status change. Unloading and finished prompt the charge once.
     */
    private fun handleMapMudanza(snapshot: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        val activity = this.activity as MapTripMudanzaActivity

        if (error != null) {
            val message = error.message
            // Errors whose message is null or lacks the permission text are ignored, and the
            // listener stays attached.
            if (message == null || !message.contains("PERMISSION_DENIED")) {
                return
            }
            activity.snapshotListener?.remove()
            activity.snapshotListener = null
            // chargeEnabled is set before payment starts, and the same flag guards the
            // missing-document path and the charge prompts at the end. Payment is therefore
            // started at most once. A total of zero skips payment and leaves the flag clear.
            if (!activity.chargeEnabled && activity.totalPrice > 0.0) {
                activity.chargeEnabled = true
                val user = FirebaseAuth.getInstance().currentUser
                if (user != null) {
                    val uid = user.uid
                    if (uid != null) {
                        activity.startPayment(activity.bookingId, uid)
                    }
                }
            }
            return
        }

        // Same payment trigger as the permission error path, but the snapshot listener is not
        // removed here.
        if (snapshot == null || !snapshot.exists()) {
            if (!activity.chargeEnabled && activity.totalPrice > 0.0) {
                activity.chargeEnabled = true
                val user = FirebaseAuth.getInstance().currentUser
                if (user != null) {
                    val uid = user.uid
                    if (uid != null) {
                        activity.startPayment(activity.bookingId, uid)
                    }
                }
            }
            return
        }

        // A document without a status changes nothing at all.
        val status = snapshot.getString("status") ?: return
        // TTS solo cuando cambia el estado (no en cada re-sync)
        if (!status.isBlank() && status != activity.driverId) {
            activity.driverId = status
            val opNombre = if (activity.driverNote.isNotEmpty() && "Conductor" != activity.driverNote) {
                activity.driverNote
            } else {
                "El operador"
            }
            var voz: String? = null
            when (status) {
                "accepted", "accept", "on_way" ->
                    voz = opNombre + " acept\u00f3 tu mudanza. Cami\u00f3n va en camino."
                "arrived" ->
                    voz = opNombre + " lleg\u00f3 al punto de carga."
                "loading" ->
                    voz = "El equipo est\u00e1 cargando tu mudanza."
                "started", "in_transit" ->
                    voz = "Tu mudanza est\u00e1 en camino al destino."
                "unloading" ->
                    voz = "El equipo est\u00e1 descargando en el destino."
                "finished", "arrived_to_destination" ->
                    if (activity.totalPrice > 0.0) {
                        // Same grouping as the trip screen: the locale separator is used, commas
                        // become dots, and cents are dropped.
                        val precio = String.format("%,d", activity.totalPrice.toInt()).replace(",", ".")
                        voz = "Mudanza finalizada. Total: " + precio + " pesos. Gracias por usar Autypp."
                    } else {
                        voz = "Mudanza finalizada. Gracias por usar Autypp."
                    }
                "canceled", "cancelled" ->
                    voz = "La mudanza fue cancelada."
            }
            if (voz != null && activity.ttsReady) {
                activity.tts?.speak(voz, TextToSpeech.QUEUE_FLUSH, null, "auty-mudanza-event")
            }
        }

        // ── Método de pago — leer y aplicar en binding ──
        val metodoPago = snapshot.getString("metodoPago")
        if (!metodoPago.isNullOrEmpty()) {
            activity.paymentMethod = metodoPago
            val icon: String
            // Case-insensitive substring tests in this order, where the first match wins. The two
            // wallet names share one icon, and anything unmatched gets the cash icon. A missing
            // method leaves both the label and the stored method unchanged.
            if (metodoPago.contains("Nequi", true) || metodoPago.contains("Daviplata", true)) {
                icon = "\uD83D\uDCF1"
            } else if (metodoPago.contains("Tarjeta", true)) {
                icon = "\uD83D\uDCB3"
            } else if (metodoPago.contains("Transferencia", true)) {
                icon = "\uD83C\uDFE6"
            } else {
                icon = "\uD83D\uDCB5"
            }
            activity.binding.tvPaymentMethod.text = icon + "  " + metodoPago
        }

        // ── Costos desde Firestore ──
        var tarifaReal = snapshot.getDouble("tarifaTotal")
        if (tarifaReal == null) tarifaReal = snapshot.getDouble("precioFinal")
        if (tarifaReal == null) tarifaReal = snapshot.getDouble("precioAcordado")
        if (tarifaReal != null && tarifaReal > 0) {
            activity.totalPrice = tarifaReal
        }
        var kmReal = snapshot.getDouble("distanciaKm")
        if (kmReal == null) kmReal = snapshot.getDouble("km")
        if (kmReal != null && kmReal > 0) {
            activity.totalKm = kmReal
        }
        val horasEst = snapshot.getDouble("time")
        // time is read in hours. 1.5 becomes 90, stored in paymentRetries. Anything under one
        // minute truncates to 0 and keeps the old value.
        val minutos = ((horasEst ?: 0.0) * 60).toInt()
        if (minutos > 0) {
            activity.paymentRetries = minutos
        }

        val driver = snapshot.getString("idDriver") ?: ""
        if (driver.isNotEmpty()) {
            activity.driverName = driver
        }
        // ── Tamaño de vehículo — traducir tipoMudanza ──
        val tipoM = snapshot.getString("tipoMudanza") ?: "trasteo"
        // Matching uses lowercase with trimmed spaces. An unknown type is stored as read, and a
        // missing field maps to "pequena".
        activity.vehicleSize = when (tipoM.lowercase(Locale.ROOT).trim()) {
            "trasteo" -> "pequena"
            "completa" -> "grande"
            "muebles" -> "mediana"
            else -> tipoM
        }
        // Known statuses take their text from string resources, "cancelled" uses a literal, and
        // any other status is shown as its raw value.
        val label: String = when (status) {
            "create" -> activity.getString(2131951865)
            "waiting_list" -> activity.getString(2131951865)
            "accepted", "on_way" -> activity.getString(2131951869)
            "loading" -> activity.getString(2131951866)
            "in_transit" -> activity.getString(2131951870)
            "unloading" -> activity.getString(2131951868)
            "finished" -> activity.getString(2131951867)
            "cancelled" -> "Mudanza cancelada"
            else -> status
        }
        // Animación fade-out / fade-in al cambiar estado
        activity.binding.tvStatusLabel.animate().alpha(0f).setDuration(150).withEndAction {
            // The text changes in the end action, while the label is fully transparent, then fades
            // back in. That is 300 ms in total.
            activity.binding.tvStatusLabel.text = label
            activity.binding.tvStatusLabel.animate().alpha(1f).setDuration(150).start()
        }.start()

        val statusTitulo: String = when (status) {
            "create" -> "Buscando conductor\u2026"
            "accepted", "on_way" -> "En camino al origen"
            "loading" -> "Cargando objetos"
            "in_transit" -> "En tr\u00e1nsito al destino"
            "unloading" -> "Descargando en destino"
            "finished" -> "Servicio completado"
            "cancelled" -> "Cancelado"
            "waiting_list" -> "En lista de espera\u2026"
            else -> "Mudanza"
        }
        activity.binding.tvStatusTitle.text = statusTitulo

        // Subtítulo descriptivo
        val subtitulo: String = when (status) {
            "accepted", "on_way" -> "En camino al origen"
            "loading" -> "Cargando en tu domicilio"
            "in_transit" -> "Transportando tus cosas"
            "unloading" -> "Descargando en destino"
            "finished" -> "Servicio completado"
            else -> "Conductor de mudanza"
        }
        activity.binding.tvStatusSubtitle.text = subtitulo

        // Panel de búsqueda: visible solo en create
        val buscando = "create" == status
        // Recomputed on every snapshot. The final when below shows the panel again for unloading
        // and finished, so that block must keep running after this line.
        activity.binding.searchingPanel.visibility = if (buscando) View.VISIBLE else View.GONE

        // Botón Cancelar visible en create y on_way
        val mostrarCancelar = "create" == status || "on_way" == status
        // "accepted" does not show the cancel button, while "on_way" does.
        activity.binding.cancelButton.visibility = if (mostrarCancelar) View.VISIBLE else View.GONE

        // Botón contacto: visible cuando hay conductor asignado y no está finalizado/cancelado
        val conductorAsignado = "accepted" == status || "on_way" == status ||
            "loading" == status || "in_transit" == status || "unloading" == status
        // Finished, cancelled and unknown statuses hide the contact button.
        activity.binding.contactButton.visibility = if (conductorAsignado) View.VISIBLE else View.GONE

        // ── Ruta: direcciones desde Firestore ──
        val originAddr = snapshot.getString("originAddress") ?: ""
        val destAddr = snapshot.getString("destAddress") ?: ""
        activity.binding.tvRoute.text = "De: " + originAddr + "\nA: " + destAddr

        // ── Info secundaria: tipo · ayudantes · precio ──
        val tipoMud = snapshot.getString("tipoMudanza") ?: "-"
        val ayudantes = snapshot.getLong("ayudantesSolicitados") ?: 0L
        var precioFinal = snapshot.getDouble("tarifaTotal")
        if (precioFinal == null) precioFinal = snapshot.getDouble("precioFinal")
        val precio = precioFinal ?: 0.0
        // This price reads only tarifaTotal and precioFinal, and truncates. Example: "completa · 2
        // ayudante(s) · $450000".
        val precioStr = if (precio > 0) " \u00b7 $" + precio.toInt() else ""
        activity.binding.tvDetails.text = tipoMud + " \u00b7 " + ayudantes + " ayudante(s)" + precioStr

        // ── Mapa: LatLng origen/destino ──
        activity.userLocation =
            MapTripMudanzaActivity.toLatLngOrNull(snapshot.getDouble("originLat"), snapshot.getDouble("originLng"))
        val destLL = MapTripMudanzaActivity.toLatLngOrNull(snapshot.getDouble("destLat"), snapshot.getDouble("destLng"))
        // driverLocation receives the destination point, and the marker code below draws the pin
        // from the same value.
        activity.driverLocation = destLL

        // ── Marcadores en el mapa (una sola vez) ──
        if (!activity.isRouteDrawn) {
            val originLL = activity.userLocation
            // isRouteDrawn is set only when both points exist. A snapshot lacking coordinates
            // therefore leaves the drawing to a later snapshot.
            if (originLL != null && destLL != null) {
                activity.isRouteDrawn = true
                val originMap = activity.googleMap
                if (originMap != null) {
                    val oOpts = MarkerOptions().position(originLL).title("Origen")
                    // Concentric circles of radius 43, 28, 16 and 7 px on a 90 px bitmap, centered
                    // on the origin.
                    val oSize = 90
                    val oBmp = Bitmap.createBitmap(oSize, oSize, Bitmap.Config.ARGB_8888)
                    val oCvs = Canvas(oBmp)
                    val oPnt = Paint(Paint.ANTI_ALIAS_FLAG)
                    oPnt.color = Color.parseColor("#20E65100"); oCvs.drawCircle(oSize / 2f, oSize / 2f, oSize / 2f - 2, oPnt)
                    oPnt.color = Color.parseColor("#60E65100"); oCvs.drawCircle(oSize / 2f, oSize / 2f, oSize / 2f - 17, oPnt)
                    oPnt.color = Color.parseColor("#E65100"); oCvs.drawCircle(oSize / 2f, oSize / 2f, oSize / 2f - 29, oPnt)
                    oPnt.color = Color.WHITE; oCvs.drawCircle(oSize / 2f, oSize / 2f, oSize / 2f - 38, oPnt)
                    originMap.addMarker(oOpts.icon(BitmapDescriptorFactory.fromBitmap(oBmp)).anchor(0.5f, 0.5f).zIndex(10f))
                }
                val destMap = activity.googleMap
                if (destMap != null) {
                    val dOpts = MarkerOptions().position(destLL).title("Destino")
                    // A 60 by 80 px pin anchored at its bottom middle. It has a soft highlight
                    // near the top left, then a white disc of radius 12 and an orange dot of
                    // radius 6 at (30, 30).
                    val dw = 60
                    val dh = 80
                    val dBmp = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888)
                    val dCvs = Canvas(dBmp)
                    val dPnt = Paint(Paint.ANTI_ALIAS_FLAG)
                    dPnt.color = Color.parseColor("#30E65100"); dCvs.drawOval(RectF(14f, dh - 10f, dw - 14f, dh.toFloat()), dPnt)
                    val dPath = Path()
                    dPath.moveTo(dw / 2f, dh - 4f); dPath.cubicTo(dw / 2f, dh - 4f, 4f, dh - 28f, 4f, dw / 2f)
                    dPath.arcTo(RectF(4f, 4f, dw - 4f, dw - 4f), 180f, 180f, false)
                    dPath.cubicTo(dw - 4f, dh - 28f, dw / 2f, dh - 4f, dw / 2f, dh - 4f); dPath.close()
                    dPnt.style = Paint.Style.FILL; dPnt.color = Color.parseColor("#E65100"); dCvs.drawPath(dPath, dPnt)
                    dPnt.color = Color.parseColor("#40FF8040"); dCvs.drawCircle(20f, 20f, 12f, dPnt)
                    dPnt.color = Color.WHITE; dCvs.drawCircle(dw / 2f, dw / 2f, dw / 2f - 18, dPnt)
                    dPnt.color = Color.parseColor("#E65100"); dCvs.drawCircle(dw / 2f, dw / 2f, dw / 2f - 24, dPnt)
                    destMap.addMarker(dOpts.icon(BitmapDescriptorFactory.fromBitmap(dBmp)).anchor(0.5f, 1f).zIndex(10f))
                }
            }
        }

        // ── Animar timeline live: dots + conectores ──
        val naranja = Color.parseColor("#E65100")
        val verde = Color.parseColor("#22C55E")
        val trackGris = Color.parseColor("#E2E8F0")
        val rank: Int
        // A null, create, waiting or cancelled status gives rank 0, which leaves every dot gray
        // and every connector hidden.
        when (status) {
            "accepted", "on_way" -> rank = 1
            "loading" -> rank = 2
            "in_transit" -> rank = 3
            "unloading" -> rank = 4
            "finished" -> rank = 5
            else -> rank = 0
        }
        // Animar dots (card fill)
        // Orden: buscando(0) → asignado(1) → carga(2) → en_ruta(3) → descarga(4) → entregada(5)
        // rank representa: 1=accepted/on_way, 2=loading, 3=in_transit, 4=unloading, 5=finished
        val dotCards = arrayOf<MaterialCardView>(
            activity.binding.stepAssignedCard, activity.binding.stepLoadingCard, activity.binding.stepTransitCard,
            activity.binding.stepUnloadingCard, activity.binding.stepDeliveredCard
        )
        // Example for rank 3: dots 1 and 2 are orange as passed steps, dot 3 is orange as the
        // current step, and dots 4 and 5 are gray. Only "finished" turns the current dot green.
        // Each dot animates from its present color over 450 ms, and each starts 90 ms after the
        // previous one.
        for (i in dotCards.indices) {
            val step = i + 1
            // pasos anteriores en naranja, el actual en naranja (verde si finalizó), futuros en gris
            val targetColor = if (step < rank) {
                naranja
            } else if (step == rank) {
                if (status == "finished") verde else naranja
            } else {
                trackGris
            }
            val card = dotCards[i]
            // Starts from the card's current color, so repeated snapshots animate from wherever
            // the last one left it. Gray is used when the card has no color.
            val fromColor = card.cardBackgroundColor?.defaultColor ?: trackGris
            val cardAnim = ValueAnimator.ofArgb(fromColor, targetColor)
            cardAnim.duration = 450
            cardAnim.startDelay = i * 90L
            cardAnim.addUpdateListener { anim ->
                card.setCardBackgroundColor(anim.animatedValue as Int)
            }
            cardAnim.start()
        }
        // Animar conectores: "done" cuando rank supera el paso del conector
        val connViews = arrayOf<View>(
            activity.binding.connectorLoading, activity.binding.connectorTransit,
            activity.binding.connectorUnloading, activity.binding.connectorDelivered
        )
        // Connector i follows step i + 1 and fades in when rank > i + 1. Rank 3 shows the first
        // two and fades out the last two. post() delays each animator until the view's message
        // queue runs it.
        for (i in connViews.indices) {
            val justPassed = rank > i + 1
            val cv = connViews[i]
            cv.post {
                val alpha = ObjectAnimator.ofFloat(cv, "alpha", if (justPassed) 1f else 0f)
                alpha.duration = 450
                alpha.startDelay = i * 90L
                alpha.start()
            }
        }
        val driverUid = snapshot.getString("idDriver")
        if (driverUid != null && driverUid.isNotEmpty()) {
            // isTracking makes the profile fetch run once. driverName is overwritten here with the
            // driver uid.
            if (!activity.isTracking) {
                activity.isTracking = true
                activity.driverName = driverUid
                FirebaseFirestore.getInstance().collection("Drivers").document(driverUid)
                    .get().addOnSuccessListener(TaskResultDispatcher(25, DriverProfileCallback(activity, 0)))
            }
            // routeStatus holds the status the location listener was built for. The previous
            // listener is removed from the reference at bookingPath, or at this uid if none was
            // stored, before a new DriverLocationListener2 is attached and its path remembered.
            if (status != activity.routeStatus) {
                activity.routeStatus = status
                val previousListener = activity.bookingListener
                val geoProvider = activity.geoProvider
                if (previousListener != null) {
                    geoProvider.getWorkingLocationRef(activity.bookingPath ?: driverUid)
                        .removeEventListener(previousListener)
                }
                activity.bookingPath = driverUid
                activity.bookingListener = DriverLocationListener2(activity)
                val query = geoProvider.getWorkingLocationRef(driverUid)
                query.addValueEventListener(activity.bookingListener!!)
            }
        }

        // Runs last so it can override the searching panel visibility set earlier. chargeEnabled
        // makes promptChargeIfEligible run once, shared with the payment paths above.
        when (status) {
            "unloading" -> {
                activity.binding.searchingPanel.visibility = View.VISIBLE
                if (!activity.chargeEnabled) {
                    activity.chargeEnabled = true
                    activity.promptChargeIfEligible()
                }
            }
            "cancelled" -> {
                activity.binding.backButton.visibility = View.VISIBLE
                activity.binding.backButton.text = "Volver"
            }
            "finished" -> {
                activity.binding.searchingPanel.visibility = View.VISIBLE
                if (!activity.chargeEnabled) {
                    activity.chargeEnabled = true
                    activity.promptChargeIfEligible()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Drives the reservation trip screen. Errors are logged and nothing else happens. A missing
     * document sends the user back to reservations. Otherwise the handler refreshes coordinates,
     * prices and payment, shows either the list of offers or a single counter-offer dialog, and
     * draws numbered stops and both endpoints once. It then calls updateUI, follows the driver,
     * and removes the booking listener on finished or cancelled.
     */
    private fun handleMapReservas(snapshot: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        if (error != null) {
            AppHelper.logger.logError("MAP_RESERVA", error)
            return
        }
        val activity = this.activity as MapTripReservaActivity
        if (snapshot == null || !snapshot.exists()) {
            // Posted to the UI thread and skipped while the activity is finishing, so no toast or
            // navigation starts from a closing screen.
            activity.runOnUiThread {
                if (!activity.isFinishing) {
                    Toast.makeText(activity, "Viaje no encontrado", Toast.LENGTH_SHORT).show()
                    activity.goToReservas()
                }
            }
            return
        }

        val status = snapshot.getString("status") ?: ""
        // Each coordinate tries the snake_case field first and the camelCase one second. When both
        // are missing the point uses 0.0.
        var originLat = snapshot.getDouble("origin_lat")
        if (originLat == null) originLat = snapshot.getDouble("originLat")
        var originLng = snapshot.getDouble("origin_lng")
        if (originLng == null) originLng = snapshot.getDouble("originLng")
        activity.originLatLng = LatLng(originLat ?: 0.0, originLng ?: 0.0)

        var destLat = snapshot.getDouble("dest_lat")
        if (destLat == null) destLat = snapshot.getDouble("destinationLat")
        var destLng = snapshot.getDouble("dest_lng")
        if (destLng == null) destLng = snapshot.getDouble("destinationLng")
        activity.destinationLatLng = LatLng(destLat ?: 0.0, destLng ?: 0.0)
        val metodo = snapshot.getString("metodoPago")
        activity.vehicleCategory = snapshot.getString("servicio") ?: "Taxi"
        // Missing values default to "Taxi" and "Efectivo".
        activity.paymentMethod = metodo ?: "Efectivo"
        val precioObj = snapshot.getDouble("precio")
        val precioEstimado = precioObj ?: 0.0
        val precioAcordado = snapshot.getDouble("precioAcordado")
        // estimatedPrice is written only while it is still 0.0, so the first positive estimate is
        // kept across later snapshots.
        if (activity.estimatedPrice == 0.0) {
            activity.estimatedPrice = precioEstimado
        }
        // Example: with no precioAcordado, a precio of 0 and an earlier estimate of 9500, the
        // price is 9500. With none of them it is 8000.0.
        activity.price = precioAcordado
            ?: if (precioEstimado > 0) precioEstimado else if (activity.estimatedPrice > 0) activity.estimatedPrice else 8000.0
        val km = snapshot.getDouble("km")
        activity.searchRadius = km ?: 0.0
        snapshot.getDouble("time")

        // ── Ofertas — mostrar bottom sheet para que el pasajero elija ──
        val ofertas = snapshot.get("ofertas") as? List<*>
        // The offer list is used only when the tieneofertas flag is true. Otherwise the
        // single-price branch below may run.
        val tieneOfertas = snapshot.getBoolean("tieneofertas") ?: false
        val precioOfertaDoble = snapshot.getDouble("precioOferta")

        if (ofertas != null && ofertas.isNotEmpty() && tieneOfertas) {
            // Each offer becomes "idConductor:precio", joined by commas, for example
            // "d1:9000,d2:9500". A missing key prints as "null", and an entry that is not a map
            // throws. The sheet reopens only when this text differs from the last one kept in
            // requestAttempt.
            val signature = ofertas.map { item ->
                val o = item as Map<*, *>
                "" + o["idConductor"] + ":" + o["precio"]
            }.joinToString(",")
            if (signature != activity.requestAttempt) {
                activity.requestAttempt = signature
                activity.showOffersSheet(ofertas.filterNotNull(), precioEstimado)
            }
        } else if (precioOfertaDoble != null && precioOfertaDoble > 0 && precioOfertaDoble != activity.searchTimeout) {
            activity.searchTimeout = precioOfertaDoble
            // Missing counts default to offer 1 of 3.
            val maxOfertas = (snapshot.getLong("maxOfertas") ?: 3L).toInt()
            val ofertaNumero = (snapshot.getLong("ofertaNumero") ?: 1L).toInt()
            val precioOferta: Double = precioOfertaDoble
            if (!activity.isFinishing) {
                activity.offerDialog?.dismiss()
                val precioOfertaTexto = "$ " + String.format("%,d", precioOferta.toInt()).replace(",", ".")
                val precioEstimadoTexto = "$ " + String.format("%,d", precioEstimado.toInt()).replace(",", ".")
                // Example: offer 1 of 3 leaves 2, which shows "Quedan 2 ofertas más si rechazas".
                // Offer 3 of 3 leaves 0, which shows the last-offer text.
                val restantes = maxOfertas - ofertaNumero
                val diferencia = precioOferta - precioEstimado
                // Example: an estimate of 10000 against an offer of 12000 gives "+$ 2.000 sobre el
                // estimado". An exactly equal price gives the equal text.
                val diferenciaTexto = if (diferencia > 0.0) {
                    "+$ " + String.format("%,d", diferencia.toInt()).replace(",", ".") + " sobre el estimado"
                } else if (!(diferencia < 0.0)) {
                    "Igual al precio estimado"
                } else {
                    "-$ " + String.format("%,d", (-diferencia).toInt()).replace(",", ".") + " bajo el estimado"
                }
                val restantesTexto = if (restantes == 0) {
                    "Esta es la \u00faltima oferta disponible"
                } else if (restantes == 1) {
                    "Queda 1 oferta m\u00e1s si rechazas"
                } else {
                    "Quedan " + restantes + " ofertas m\u00e1s si rechazas"
                }
                // Sizes are dp times density, truncated. 32 dp at a density of 2.0 gives 64 px.
                val density = activity.resources.displayMetrics.density
                val layout = LinearLayout(activity)
                layout.orientation = LinearLayout.VERTICAL
                layout.setBackgroundColor(Color.WHITE)
                layout.setPadding(0, 0, 0, (32 * density).toInt())
                val handle = View(activity)
                val space4 = (4 * density).toInt()
                val handleParams = LinearLayout.LayoutParams((40 * density).toInt(), space4)
                handleParams.gravity = Gravity.CENTER_HORIZONTAL
                val space12 = (12 * density).toInt()
                handleParams.topMargin = space12
                val space8 = (8 * density).toInt()
                handleParams.bottomMargin = space8
                handle.layoutParams = handleParams
                handle.setBackgroundColor(Color.parseColor("#E0E0E0"))
                layout.addView(handle)
                val header = LinearLayout(activity)
                header.orientation = LinearLayout.VERTICAL
                header.setBackgroundColor(Color.parseColor("#0A78F2"))
                val space20 = (20 * density).toInt()
                header.setPadding(space20, space20, space20, space20)
                val tvNumero = TextView(activity)
                tvNumero.text = "Oferta " + ofertaNumero + " de " + maxOfertas
                tvNumero.textSize = 12f
                tvNumero.setTextColor(Color.parseColor("#CCE0FF"))
                header.addView(tvNumero)
                val tvTitulo = TextView(activity)
                tvTitulo.text = "El conductor propone un precio"
                tvTitulo.textSize = 18f
                tvTitulo.setTypeface(null, Typeface.BOLD)
                tvTitulo.setTextColor(Color.WHITE)
                header.addView(tvTitulo)
                layout.addView(header)
                val tvPrecio = TextView(activity)
                tvPrecio.text = precioOfertaTexto
                tvPrecio.textSize = 44f
                tvPrecio.setTypeface(null, Typeface.BOLD)
                tvPrecio.setTextColor(Color.parseColor("#0A78F2"))
                tvPrecio.gravity = Gravity.CENTER
                val space28 = (28 * density).toInt()
                tvPrecio.setPadding(space28, space28, space28, space8)
                layout.addView(tvPrecio)
                val tvDiferencia = TextView(activity)
                tvDiferencia.text = diferenciaTexto
                tvDiferencia.textSize = 13f
                tvDiferencia.setTextColor(Color.parseColor("#757575"))
                tvDiferencia.gravity = Gravity.CENTER
                tvDiferencia.setPadding(0, 0, 0, space12)
                layout.addView(tvDiferencia)
                val divider = View(activity)
                val dividerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (1 * density).toInt())
                val space24 = (24 * density).toInt()
                dividerParams.leftMargin = space24
                dividerParams.rightMargin = space24
                dividerParams.topMargin = space4
                dividerParams.bottomMargin = space12
                divider.layoutParams = dividerParams
                divider.setBackgroundColor(Color.parseColor("#F0F0F0"))
                layout.addView(divider)
                val tvEstimado = TextView(activity)
                tvEstimado.text = "Precio estimado original: " + precioEstimadoTexto
                tvEstimado.textSize = 13f
                tvEstimado.setTextColor(Color.parseColor("#9E9E9E"))
                tvEstimado.gravity = Gravity.CENTER
                tvEstimado.setPadding(space24, 0, space24, (6 * density).toInt())
                layout.addView(tvEstimado)
                val tvRestantes = TextView(activity)
                tvRestantes.text = restantesTexto
                tvRestantes.textSize = 12f
                tvRestantes.setTextColor(Color.parseColor("#E65100"))
                tvRestantes.gravity = Gravity.CENTER
                tvRestantes.setPadding(space24, 0, space24, space20)
                layout.addView(tvRestantes)
                // Created before the buttons because both click listeners receive this dialog.
                val dialog = BottomSheetDialog(activity, 2132017480)
                val btnAceptar = MaterialButton(activity, null)
                btnAceptar.text = "\u2713  Aceptar precio"
                btnAceptar.textSize = 15f
                btnAceptar.setTextColor(Color.WHITE)
                btnAceptar.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#0A78F2"))
                btnAceptar.cornerRadius = space12
                val buttonHeight = (52 * density).toInt()
                val aceptarParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight)
                aceptarParams.leftMargin = space24
                aceptarParams.rightMargin = space24
                aceptarParams.bottomMargin = (10 * density).toInt()
                btnAceptar.layoutParams = aceptarParams
                // AcceptOfferClickListener is given the dialog, the activity and the offered
                // price.
                btnAceptar.setOnClickListener(AcceptOfferClickListener(dialog, activity, precioOferta))
                val btnRechazar = MaterialButton(activity, null, 2130969362)
                btnRechazar.textSize = 14f
                btnRechazar.setTextColor(Color.parseColor("#F44336"))
                btnRechazar.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFF3F3"))
                btnRechazar.strokeColor = ColorStateList.valueOf(Color.parseColor("#FFCDD2"))
                btnRechazar.cornerRadius = space12
                val rechazarParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight)
                rechazarParams.leftMargin = space24
                rechazarParams.rightMargin = space24
                btnRechazar.layoutParams = rechazarParams
                // On the last allowed offer (ofertaNumero >= maxOfertas) the button offers the
                // estimated price instead of naming how many remain.
                btnRechazar.text = if (ofertaNumero >= maxOfertas) {
                    "Usar precio estimado (" + precioEstimadoTexto + ")"
                } else {
                    "Rechazar (" + restantes + " m\u00e1s disponibles)"
                }
                // OfferRejectClickListener receives the offer number and maximum, so it can tell a
                // plain rejection from a final one.
                btnRechazar.setOnClickListener(OfferRejectClickListener(dialog, ofertaNumero, maxOfertas, activity))
                layout.addView(btnAceptar)
                layout.addView(btnRechazar)
                dialog.setContentView(layout)
                // Not cancelable, so the user must press one of the buttons. It is stored in
                // offerDialog so the next offer dismisses it first.
                dialog.setCancelable(false)
                activity.offerDialog = dialog
                // The layout starts transparent and fades in over 300 ms as the sheet appears.
                layout.alpha = 0f
                layout.animate().alpha(1f).setDuration(300).start()
                dialog.show()
            }
        }

        snapshot.getString("origin")
        snapshot.getString("destination")
        activity.bookingDate = snapshot.getString("fecha") ?: ""
        activity.pickupTime = snapshot.getString("hora") ?: ""

        val paradasFirestore = snapshot.get("paradas") as? List<*>
        if (paradasFirestore != null && paradasFirestore.isNotEmpty()) {
            // Ordenar por campo "orden"
            val paradasOrdenadas = paradasFirestore.sortedBy { ((it as Map<*, *>)["orden"] as? Number)?.toLong() ?: 0L }
            val paradaPoints = ArrayList<LatLng>()
            for (item in paradasOrdenadas) {
                val p = item as Map<*, *>
                // Coordinates must be stored as doubles. Entries with either value missing or
                // stored as an integer are skipped, which shifts the numbering of later stops.
                val lat = p["latitud"] as? Double
                val lng = p["longitud"] as? Double
                if (lat != null && lng != null) {
                    paradaPoints.add(LatLng(lat, lng))
                }
            }
            if (paradaPoints.isNotEmpty()) {
                // Marcadores numerados por parada
                val pendingMarkers = activity.pendingMarkers
                // Markers are drawn only while the list is empty, so stops appear once.
                if (pendingMarkers.isEmpty()) {
                    for (i in paradaPoints.indices) {
                        val pt = paradaPoints[i]
                        val num = i + 1
                        val googleMap = activity.googleMap
                        if (googleMap != null) {
                            // The title is looked up by index in the list as received, with
                            // "Parada n" when no name is found.
                            val parada = paradasFirestore.getOrNull(i) as Map<*, *>?
                            val nombre = parada?.get("nombre") as? String
                            // A 72 px icon: a translucent ring of radius 34, a blue disc of radius
                            // 20, and the number in white 18 px text with its baseline 7 px below
                            // center.
                            val sz = 72
                            val bm = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888)
                            val cv = Canvas(bm)
                            val pt2 = Paint(Paint.ANTI_ALIAS_FLAG)
                            pt2.color = Color.parseColor("#300A78F2")
                            cv.drawCircle(sz / 2f, sz / 2f, sz / 2f - 2, pt2)
                            pt2.color = Color.parseColor("#0A78F2")
                            cv.drawCircle(sz / 2f, sz / 2f, sz / 2f - 16, pt2)
                            pt2.color = Color.WHITE
                            pt2.textSize = 18f; pt2.textAlign = Paint.Align.CENTER; pt2.isFakeBoldText = true
                            cv.drawText(num.toString(), sz / 2f, sz / 2f + 7, pt2)
                            val m = googleMap.addMarker(
                                MarkerOptions()
                                    .position(pt)
                                    .title(nombre ?: "Parada $num")
                                    .icon(BitmapDescriptorFactory.fromBitmap(bm))
                                    .anchor(0.5f, 0.5f)
                                    .zIndex(8f)
                            )
                            if (m != null) pendingMarkers.add(m)
                        }
                    }
                }
            }
        }

        val driverId = snapshot.getString("idDriver") ?: ""
        // An empty idDriver is stored as null, not as an empty string.
        activity.driverId = if (driverId.isEmpty()) null else driverId

        if (!activity.bookingLoaded) {
            // Set before drawing, so the endpoint markers are added on one snapshot only.
            activity.bookingLoaded = true
            val origin = activity.originLatLng
            if (origin != null) {
                val googleMap = activity.googleMap
                if (googleMap != null) {
                    val ppOpts = MarkerOptions().position(origin).title("Punto de Recogida")
                    val ppSz = 90
                    val ppBmp = Bitmap.createBitmap(ppSz, ppSz, Bitmap.Config.ARGB_8888)
                    val ppCvs = Canvas(ppBmp)
                    val ppPnt = Paint(Paint.ANTI_ALIAS_FLAG)
                    ppPnt.color = Color.parseColor("#2022C55E"); ppCvs.drawCircle(ppSz / 2f, ppSz / 2f, ppSz / 2f - 2, ppPnt)
                    ppPnt.color = Color.parseColor("#7022C55E"); ppCvs.drawCircle(ppSz / 2f, ppSz / 2f, ppSz / 2f - 17, ppPnt)
                    ppPnt.color = Color.parseColor("#22C55E"); ppCvs.drawCircle(ppSz / 2f, ppSz / 2f, ppSz / 2f - 29, ppPnt)
                    ppPnt.color = Color.WHITE; ppCvs.drawCircle(ppSz / 2f, ppSz / 2f, ppSz / 2f - 38, ppPnt)
                    googleMap.addMarker(ppOpts.icon(BitmapDescriptorFactory.fromBitmap(ppBmp)).anchor(0.5f, 0.5f).zIndex(10f))
                }
            }
            val destination = activity.destinationLatLng
            if (destination != null) {
                val googleMap = activity.googleMap
                if (googleMap != null) {
                    val doOpts = MarkerOptions().position(destination).title("Destino")
                    val dw = 60
                    val dh = 80
                    val dBmp = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888)
                    val dCvs = Canvas(dBmp)
                    val dPnt = Paint(Paint.ANTI_ALIAS_FLAG)
                    dPnt.color = Color.parseColor("#330A78F2"); dCvs.drawOval(RectF(14f, dh - 10f, dw - 14f, dh.toFloat()), dPnt)
                    val dPath = Path()
                    dPath.moveTo(dw / 2f, dh - 4f); dPath.cubicTo(dw / 2f, dh - 4f, 4f, dh - 28f, 4f, dw / 2f)
                    dPath.arcTo(RectF(4f, 4f, dw - 4f, dw - 4f), 180f, 180f, false)
                    dPath.cubicTo(dw - 4f, dh - 28f, dw / 2f, dh - 4f, dw / 2f, dh - 4f); dPath.close()
                    dPnt.style = Paint.Style.FILL; dPnt.color = Color.parseColor("#0A78F2"); dCvs.drawPath(dPath, dPnt)
                    dPnt.color = Color.parseColor("#401A8FFF"); dCvs.drawCircle(20f, 20f, 12f, dPnt)
                    dPnt.color = Color.WHITE; dCvs.drawCircle(dw / 2f, dw / 2f, dw / 2f - 18, dPnt)
                    dPnt.color = Color.parseColor("#0A78F2"); dCvs.drawCircle(dw / 2f, dw / 2f, dw / 2f - 24, dPnt)
                    googleMap.addMarker(doOpts.icon(BitmapDescriptorFactory.fromBitmap(dBmp)).anchor(0.5f, 1f).zIndex(10f))
                }
            }
        }

        // Called on every snapshot with the status as read, which is an empty string when the
        // field is missing.
        activity.updateUI(status)

        if (driverId.isNotEmpty()) {
            // The driver profile is requested once. Its result goes through TaskResultDispatcher
            // code 29 to MapTripReservaCallback.
            if (!activity.listenerAttached) {
                activity.listenerAttached = true
                activity.cacheLoader.getDriver(driverId)
                    .addOnSuccessListener(TaskResultDispatcher(29, MapTripReservaCallback(activity, 1)))
            }
            // listenToTrip runs again only when the status differs from lastStatus.
            if (status != activity.lastStatus) {
                activity.lastStatus = status
                activity.listenToTrip(driverId, status)
            }
        }

        // Removal comes after the UI update, so the final state is still displayed. After it, this
        // listener receives no further changes.
        if ("finished" == status || "cancelled" == status) {
            activity.bookingListener?.remove()
        }
    }

    /**
     * Fills the profile screen. The error argument is not read. A null or missing snapshot leaves
     * the screen unchanged.
     */
    private fun handlePerfil(snapshot: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        if (snapshot == null || !snapshot.exists()) {
            return
        }
        val nombre = snapshot.getString("nombre_completo") ?: ""
        val telefono = snapshot.getString("telefono") ?: ""
        val verif = snapshot.getBoolean("telefono_verificado") ?: false
        val activity = this.activity as PerfilUsuarioActivity
        // When the document has no email, the signed-in user's email is used, and an empty string
        // when there is none.
        val correo = snapshot.getString("correo") ?: (activity.auth.currentUser?.email ?: "")
        val fotoUrl = snapshot.getString("url_foto") ?: ""
        val calificacion = snapshot.getDouble("calificacion") ?: 5.0

        // Hero
        activity.tvNombrePerfil.text = if (nombre.isEmpty()) "Sin nombre" else nombre
        val sub = StringBuilder()
        if (correo.isNotEmpty()) sub.append(correo)
        if (telefono.isNotEmpty()) {
            // The separator appears only when both email and phone are present.
            if (correo.isNotEmpty()) sub.append(" \u00b7 ")
            sub.append(telefono)
        }
        activity.tvEmailPerfil.text = sub.toString()
        // One decimal in the default locale: 4.75 shows as "4.8", or "4,8" where a comma is the
        // decimal mark.
        activity.tvCalificacion.text = String.format("%.1f", calificacion)

        // Initials
        val initials = nombre.trim().split(Regex("\\s+")).take(2)
            .mapNotNull { it.firstOrNull()?.toString() }
            .joinToString("")
            .uppercase(Locale.ROOT)
        // First letters of the first two words, uppercased: "ana maría lópez" gives "AM". A blank
        // name splits into one empty word, which yields "" and shows "?".
        activity.tvIniciales.text = if (initials.isEmpty()) "?" else initials
        if (fotoUrl.isNotEmpty()) {
            activity.imgFotoPerfil.visibility = View.VISIBLE
            // Glide crops the image to a circle and shows the default picture while loading and on
            // failure.
            com.bumptech.glide.Glide.with(activity).load(fotoUrl).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .placeholder(R.drawable.default_perfil).error(R.drawable.default_perfil)
                .into(activity.imgFotoPerfil)
        } else {
            activity.imgFotoPerfil.visibility = View.GONE
        }

        activity.tvNombreInfo.text = if (nombre.isEmpty()) "Toca para agregar" else nombre
        // A known phone shows its verification state. An empty one invites the user to add it.
        activity.tvTelefonoInfo.text = if (telefono.isNotEmpty()) {
            if (verif) telefono + " \u00b7 \u2713 Verificado" else telefono + " \u00b7 Toca para verificar"
        } else {
            "Toca para agregar"
        }
        activity.tvCorreoInfo.text = if (correo.isEmpty()) "--" else correo

        // The default method comes from the "predeterminado" string inside the metodosPago map. A
        // missing map or value shows the cash default with the same fixed suffix.
        val metodosPagoMap = snapshot.get("metodosPago") as? Map<*, *>
        val metodoPred = metodosPagoMap?.get("predeterminado") as? String
        activity.tvMetodoPagoInfo.text =
            if (metodoPred != null && metodoPred.isNotEmpty()) metodoPred + " \u00b7 Wompi" else "Efectivo \u00b7 Wompi"
    }
}

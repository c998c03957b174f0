/*
 * Walks the moving-service flow under Robolectric. The request form builds a BookingMudanza and
 * passes it as JSON to the waiting screen. The waiting screen writes and watches a BookingsMudanza
 * document, publishes it to movers found through GeoFire locations, and turns an accepted offer
 * into the trip screen. The trip screen follows the booking's status to a charge, a summary and a
 * rating. Each test starts from TestApp.reset with a signed-in client whose Clients document holds
 * a name, and the cobrarAlFinalizar callable answers DECLINED unless a test changes it. Screens
 * see the test's database writes only after TestApp.idle runs, so most steps are followed by an
 * idle.
 */
package com.evbevel.auty.moving

import android.content.Intent
import android.location.Address
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import app.helpers.TariffCalculator
import com.evbevel.auty.TestApp
import com.evbevel.auty.activities.EsperaMudanzaActivity
import com.evbevel.auty.activities.MapTripMudanzaActivity
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.SolicitudMudanzaActivity
import com.evbevel.auty.models.BookingMudanza
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.CallableHandlers
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MovingTest {
    private lateinit var uid: String
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * The booking built by offersScreen starts here. The movers seeded in the search tests sit
     * 0.001° steps north of it.
     */
    private val origin = GeoLocation(4.65, -74.08)

    @Before
    fun setUp() {
        TestApp.reset()
        uid = TestApp.signIn()
        // Charges are declined by default. The card test switches the answer to APPROVED before
        // retrying.
        CallableHandlers.setAnswer("cobrarAlFinalizar", "DECLINED")
        // The booking is expected to carry only the first word of this name as nombreCliente.
        db.collection("Clients").document(uid).set(mapOf("nombre" to "Ana Gómez"))
        TestApp.idle()
    }

    /**
     * Installs a single geocoder result with the given line and coordinates, types the line into
     * the autocomplete fragment's search box and fires the search action. The result must be set
     * before the editor action, because the lookup reads it. The 500 ms idle lets the lookup and
     * the selection finish.
     */
    private fun pick(form: SolicitudMudanzaActivity, fragmentId: Int, line: String, lat: Double, lng: Double) {
        shadowOf(Places.getGeocoder()).setFromLocation(listOf(Address(Locale("es", "CO")).apply {
            setAddressLine(0, line); latitude = lat; longitude = lng; countryCode = "CO"
        }))
        val fragment = form.supportFragmentManager.findFragmentById(fragmentId) as AutocompleteSupportFragment
        val input = fragment.requireView().findViewById<EditText>(com.google.android.libraries.places.R.id.places_autocomplete_search_input)
        input.setText(line)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestApp.idle(500)
    }

    /** The form filled in as a client does: both ends, property types, move type, helpers, terms. */
    private fun filledForm(): SolicitudMudanzaActivity {
        val form = TestApp.start(SolicitudMudanzaActivity::class.java)
        // The first pick fills the origin and the second the destination, as the later originLat
        // and destAddress checks require.
        pick(form, 2131362510, "Calle 1 # 2-3, Bogotá", 4.65, -74.08)
        pick(form, 2131362508, "Carrera 7 # 80-10, Bogotá", 4.70, -74.05)
        val c = form.binding.sheetContent
        // Together these clicks give the values the first test expects: property types casa and
        // apartamento, dropoff floor 4, move type muebles and one helper.
        c.btnPequena.performClick()
        c.btnMaxGrande.performClick()
        c.etDropoffFloor.setText("4")
        c.windowEnter.performClick()
        c.contrails.performClick()
        c.termsCheckBox.isChecked = true
        return form
    }

    /**
     * Any missing intent, extra or unparsable JSON fails here through a !! rather than in the
     * assertions.
     */
    private fun bookingOf(intent: Intent?) = BookingMudanza.fromJson(intent!!.getStringExtra("bookingJson")!!)!!

    private fun offersScreen(): EsperaMudanzaActivity {
        // A cash booking at the origin with a 150000 tariff. The waiting screen gets it as JSON
        // and runs for 1000 ms so its mover search and publish can finish.
        val json = BookingMudanza(idClient = uid, originLat = origin.latitude, originLng = origin.longitude, metodoPago = "Efectivo", tarifaTotal = 150000.0).toJson()
        return TestApp.start(EsperaMudanzaActivity::class.java, Intent().putExtra("bookingJson", json)).also { TestApp.idle(1000) }
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches text that contains the string, ignoring
     * case, within the view and its descendants.
     */
    private fun texts(view: View, text: String) = ArrayList<View>().also { view.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    /**
     * Depth-first list of a view and every descendant, with each parent before its children.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())

    /**
     * Counts matches in the newest dialog only, so 1 means the text appears once on the sheet that
     * is showing now.
     */
    private fun shown(text: String) = texts(ShadowDialog.getLatestDialog().window!!.decorView, text).size

    /**
     * single() fails on zero or several bookings, so each use also asserts that only one document
     * exists.
     */
    private fun onlyBooking() = db.collection("BookingsMudanza").get().result.documents.single()

    @Test
    fun movingRequestHandsTheBookingToTheWaitingScreen() {
        val form = filledForm()
        form.binding.sheetContent.btnSolicitar.performClick()
        TestApp.idle()
        val next = TestApp.nextStarted(form)!!
        assertEquals(EsperaMudanzaActivity::class.java.name, next.component!!.className)
        val b = bookingOf(next)
        // The expected tariff uses the form's own distanceKm between the two picked points, so the
        // check does not depend on a second distance formula.
        val km = form.distanceKm(com.google.android.gms.maps.model.LatLng(4.65, -74.08), com.google.android.gms.maps.model.LatLng(4.70, -74.05))
        assertEquals(listOf(uid, "Carrera 7 # 80-10, Bogotá", "casa", "apartamento", 4, "muebles", 1, "Efectivo", "Ana"),
            listOf(b.idClient, b.destAddress, b.originTipoInmueble, b.destTipoInmueble, b.destPiso, b.tipoMudanza, b.ayudantesSolicitados, b.metodoPago, b.nombreCliente))
        // The quote for muebles is taken at the mediana size and must match the stored tariff
        // exactly.
        assertEquals(TariffCalculator.moveQuote("mediana", km).totalUsuario, b.tarifaTotal!!, 0.0)
        assertEquals(4.65, b.originLat!!, 0.0)
    }

    @Test
    fun movingRequestRulesAndErrors() {
        // Each missing piece stops the request with its own message.
        val empty = TestApp.start(SolicitudMudanzaActivity::class.java)
        // On an empty form the origin check is the first to stop the request.
        empty.binding.sheetContent.btnSolicitar.performClick()
        assertEquals("Selecciona dirección de origen", ShadowToast.getTextOfLatestToast())
        val form = filledForm()
        val c = form.binding.sheetContent
        // With both ends set, unticking the terms gives the terms message.
        c.termsCheckBox.isChecked = false
        c.btnSolicitar.performClick()
        assertEquals("Debes aceptar los términos", ShadowToast.getTextOfLatestToast())
        // Terms are still unticked here, yet the floor message wins, so the floor check runs
        // before the terms check. A single space counts as no floor.
        c.etDropoffFloor.setText(" ")
        c.btnSolicitar.performClick()
        assertEquals("Ingresa el piso del destino", ShadowToast.getTextOfLatestToast())
        // The move type picks the tariff: trasteo = small, completa = large; the quote rounds up to 100 pesos.
        for ((type, size) in listOf("trasteo" to "pequena", "completa" to "grande")) {
            // Sets moveType directly and calls submitBooking, skipping the button's checks. Each
            // round starts another screen, and nextStarted reads the newest one.
            form.moveType = type
            form.submitBooking(uid, "Ana")
            val total = bookingOf(TestApp.nextStarted(form)).tarifaTotal!!
            assertEquals(TariffCalculator.moveQuote(size, form.distanceKm(form.originLatLng!!, form.destinationLatLng!!)).totalUsuario, total, 0.0)
            // Zero remainder mod 100 confirms the rounding. A quote of 123,450, for example, would
            // have to be stored as 123,500.
            assertEquals(0.0, total % 100, 0.0)
        }
        // An active moving booking resumes its screen: the waiting one while unassigned, else the trip.
        for ((status, screen) in listOf("waiting_list" to EsperaMudanzaActivity::class.java, "loading" to MapTripMudanzaActivity::class.java)) {
            // Each status gets its own document, which is deleted after its round, so only one
            // active booking exists when the next form opens.
            db.collection("BookingsMudanza").document("b-$status").set(mapOf("idClient" to uid, "status" to status))
            TestApp.idle()
            // Opening the form while a booking is active redirects at once to the matching screen.
            val again = TestApp.start(SolicitudMudanzaActivity::class.java)
            assertEquals(screen.name, TestApp.nextStarted(again)!!.component!!.className)
            db.collection("BookingsMudanza").document("b-$status").delete()
        }
    }

    @Test
    fun movingOffersSearchPublishAndAccept() {
        val geo = GeoFire(FirebaseDatabase.getInstance().getReference("Locations"))
        // Four movers at latitudes 4.651 to 4.654, all within about 450 m of the origin.
        for (i in 1..4) geo.setLocation("mover$i", GeoLocation(4.65 + i * 0.001, -74.08))
        TestApp.idle()
        val screen = offersScreen()
        // Three movers found: the request is published to them.
        val doc = onlyBooking()
        assertEquals("create", doc.getString("status"))
        // All four are near, yet three are notified, so the search stops after three movers.
        assertEquals(3, (doc.get("conductoresNotificados") as List<*>).size)
        // A mover answers with a price; the client picks it.
        doc.reference.update("ofertas", listOf(mapOf("idDriver" to "mover2", "nombreDriver" to "Trasteos Sol", "precio" to 180000.0)))
        TestApp.idle()
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.findViewById<RecyclerView>(com.evbevel.auty.R.id.rvOfertas)
        // Without a measure and layout the RecyclerView binds no rows, and findViewsWithText would
        // find nothing.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(1, texts(list, "Trasteos Sol").size)
        texts(list, "Elegir conductor").single().performClick()
        TestApp.idle()
        val accepted = onlyBooking()
        // Accepting copies the offer's driver and price into idDriver and precioFinal and sets the
        // status to accepted.
        assertEquals(listOf("accepted", "mover2", 180000.0), listOf(accepted.getString("status"), accepted.getString("idDriver"), accepted.getDouble("precioFinal")))
        val trip = TestApp.nextStarted(screen)!!
        assertEquals(MapTripMudanzaActivity::class.java.name, trip.component!!.className)
        assertEquals(accepted.id, trip.getStringExtra("idBooking"))
    }

    @Test
    fun movingSearchNotifiesEachMoverOnceAndKeepsAWholeNumberPrice() {
        // One mover near: every wider search finds it again, and it is notified once.
        GeoFire(FirebaseDatabase.getInstance().getReference("Locations")).setLocation("mover1", GeoLocation(4.651, -74.08))
        TestApp.idle()
        offersScreen()
        val doc = onlyBooking()
        // Wider searches find the same mover again, yet the list holds it exactly once.
        assertEquals(listOf("mover1"), doc.get("conductoresNotificados"))
        // Its price is stored as a whole number; the accepted booking keeps it.
        doc.reference.update("ofertas", listOf(mapOf("idDriver" to "mover1", "nombreDriver" to "Trasteos Sol", "precio" to 180000L)))
        TestApp.idle()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(com.evbevel.auty.R.id.rvOfertas)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        texts(list, "Elegir conductor").single().performClick()
        TestApp.idle()
        assertEquals(180000.0, onlyBooking().getDouble("precioFinal")!!, 0.0)
    }

    @Test
    fun movingWaitingListCancelAndTimeout() {
        // No mover nearby: the request goes to the waiting list; once a mover accepts, the old timeout no longer cancels it.
        val screen = offersScreen()
        val doc = onlyBooking()
        assertEquals("waiting_list", doc.getString("status"))
        doc.reference.update(mapOf("status" to "accepted", "idDriver" to "mover9"))
        TestApp.idle()
        assertEquals(MapTripMudanzaActivity::class.java.name, TestApp.nextStarted(screen)!!.component!!.className)
        // Eleven minutes passes the 10-minute wait shown as "MODO ESPERA: 10 min", so a pending
        // timeout would have fired by now.
        TestApp.idle(11 * 60 * 1000)
        assertEquals("accepted", onlyBooking().getString("status"))
        // Cancel: the request is cancelled and the client goes home.
        TestApp.reset(); uid = TestApp.signIn()
        val other = offersScreen()
        other.binding.btnCancelar.performClick()
        TestApp.idle()
        assertEquals("cancelled", onlyBooking().getString("status"))
        assertEquals(MapaActivity::class.java.name, TestApp.nextStarted(other)!!.component!!.className)
    }

    @Test
    fun movingTripStatusMoverChatPaymentAndRating() {
        val booking = db.collection("BookingsMudanza").document("trip-1")
        booking.set(mapOf("idClient" to uid, "idDriver" to "mover1", "status" to "accepted", "originLat" to 4.65, "originLng" to -74.08,
            "destLat" to 4.70, "destLng" to -74.05, "tarifaTotal" to 180000.0, "metodoPago" to "Efectivo", "tipoMudanza" to "muebles"))
        TestApp.idle()
        // The screen receives the booking id and the payment method as extras, as it would from
        // the waiting screen.
        val trip = TestApp.start(MapTripMudanzaActivity::class.java, Intent().putExtra("idBooking", "trip-1").putExtra("MetodoPago", "Efectivo"))
        TestApp.idle(500)
        assertEquals("En camino al origen", trip.binding.tvStatusTitle.text.toString())
        // With a mover assigned the chat button shows and opens the chat; cancelling is over once accepted.
        assertEquals(listOf(true, false), listOf(trip.binding.firstButton, trip.binding.secondButton).map { it.isShown })
        trip.binding.firstButton.performClick()
        assertEquals("trip-1", TestApp.nextStarted(trip)!!.getStringExtra("idBooking"))
        // The mover's position and a chat message from the mover.
        val rtdb = FirebaseDatabase.getInstance()
        // The mover's working location is stored as an "l" list of latitude then longitude. The
        // screen moves originMarker to that point.
        rtdb.getReference("LocationsWorking/mover1").setValue(mapOf("l" to listOf(4.66, -74.07)))
        // An unread message from the mover raises the chat badge to 1.
        rtdb.getReference("chats/trip-1/messages").push().setValue(mapOf("senderId" to "mover1", "text" to "Voy llegando", "leido" to false))
        TestApp.idle(500)
        assertEquals(com.google.android.gms.maps.model.LatLng(4.66, -74.07), trip.originMarker!!.position)
        assertEquals("1", trip.binding.badge.text.toString())
        booking.update("status", "in_transit"); TestApp.idle(500)
        assertEquals("En tránsito al destino", trip.binding.tvStatusTitle.text.toString())
        // Finished with cash: the charge waits for the mover's confirmation, then the summary asks for a rating.
        booking.update("status", "finished"); TestApp.idle(500)
        assertEquals("Esperando confirmación del conductor...", trip.binding.statusText.text.toString())
        // The history document links to the trip through idservicio. The rating from the summary
        // is written there as calificationToDriver.
        db.collection("HistoriesMudanza").document("h-1").set(mapOf("idservicio" to "trip-1", "idClient" to uid))
        booking.update("pagoConfirmado", true); TestApp.idle(500)
        // 180000 is shown as "$ 180.000", with a dot as the thousands separator.
        assertEquals(listOf(1, 1, 1), listOf("¡Mudanza completada!", "$ 180.000", "✅ Pago con Efectivo aprobado").map(::shown))
        val summary = views(ShadowDialog.getLatestDialog().window!!.decorView)
        // The summary holds exactly one RatingBar and one Button. single() fails if that changes.
        summary.filterIsInstance<RatingBar>().single().rating = 4f
        summary.filterIsInstance<Button>().single().performClick(); TestApp.idle()
        assertEquals(4.0, db.collection("HistoriesMudanza").document("h-1").get().result.getDouble("calificationToDriver")!!, 0.0)
        assertEquals(MapaActivity::class.java.name, TestApp.nextStarted(trip)!!.component!!.className)
    }

    @Test
    fun movingTripCardChargeDeclinedThenApproved() {
        // Unloading starts the charge; the card is declined, the retry is approved and the summary shows it.
        db.collection("Clients").document(uid).set(mapOf("nombre" to "Ana Gómez", "metodosPago" to mapOf("tarjetas" to listOf(mapOf("paymentSourceId" to "ps1")))))
        val booking = db.collection("BookingsMudanza").document("trip-card")
        // A card booking in unloading with precioFinal 200000 makes the trip screen start the
        // charge as soon as it opens.
        booking.set(mapOf("idClient" to uid, "idDriver" to "mover1", "status" to "unloading", "precioFinal" to 200000.0, "metodoPago" to "Tarjeta déb/créd"))
        TestApp.start(MapTripMudanzaActivity::class.java, Intent().putExtra("idBooking", "trip-card"))
        TestApp.idle(500)
        assertEquals(listOf(1, 1), listOf("Pago no completado", "El pago con Tarjeta déb/créd fue rechazado.").map(::shown))
        // The declined answer is written to the booking in resultadoWompi.
        assertEquals("DECLINED", booking.get().result.getString("resultadoWompi"))
        // Eleven minutes pass with the failure sheet open and raise no toast.
        TestApp.idle(11 * 60_000L)
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        // The retry calls the charge again, so the answer must change before Reintentar is
        // clicked.
        CallableHandlers.setAnswer("cobrarAlFinalizar", "APPROVED")
        texts(ShadowDialog.getLatestDialog().window!!.decorView, "Reintentar").single().performClick(); TestApp.idle(500)
        assertEquals(listOf("APPROVED", true), listOf(booking.get().result.getString("resultadoWompi"), booking.get().result.getBoolean("pagoConfirmado")))
        assertEquals(listOf(1, 1), listOf("$ 200.000", "✅ Pago con Tarjeta déb/créd aprobado · Ref: rip-card").map(::shown))
    }

    @Test
    fun movingWaitingScreenResumesTheActiveBooking() {
        // A new request while one waits reuses it (no second document); once it is under way, the trip opens instead.
        val doc = db.collection("BookingsMudanza").document("b-1")
        // An existing waiting booking owned by the client, b-1.
        doc.set(mapOf("idClient" to uid, "status" to "waiting_list")); TestApp.idle()
        val waiting = offersScreen()
        // A new request reuses b-1 instead of adding a document, and the screen shows the waiting
        // mode.
        assertEquals(listOf("MODO ESPERA: 10 min", "b-1"), listOf(waiting.binding.tvEstado.text.toString(), onlyBooking().id))
        doc.update(mapOf("status" to "in_transit", "idDriver" to "mover1")); TestApp.idle()
        // With b-1 in transit and a driver set, a new request opens the trip for b-1 instead.
        assertEquals("b-1", TestApp.nextStarted(offersScreen())!!.getStringExtra("idBooking"))
        // The screen reopened for an earlier request leaves once a mover is on the way.
        doc.update(mapOf("status" to "waiting_list", "idDriver" to "")); TestApp.idle()
        // idBookingExistente makes the waiting screen watch b-1 directly, without building a new
        // booking.
        val resumed = TestApp.start(EsperaMudanzaActivity::class.java, Intent().putExtra("idBookingExistente", "b-1"))
        doc.update(mapOf("status" to "on_way", "idDriver" to "mover1")); TestApp.idle()
        assertEquals(MapTripMudanzaActivity::class.java.name, TestApp.nextStarted(resumed)!!.component!!.className)
    }
}

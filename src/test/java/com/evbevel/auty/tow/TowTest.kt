/*
 * Drives the tow flow end to end under Robolectric: the request form, the offers wait and the trip
 * screen. Before each test, setUp resets TestApp, signs in, grants fine location and fixes the
 * device at 4.65, -74.08. From there, openForm goes from the home list to the form, and request
 * fills and confirms it, returning the intent meant for the wait screen. Tow drivers act only
 * through direct writes to Firestore (BookingsGrua, HistoriesGrua) and Realtime Database paths
 * (Locations, LocationsWorking, chats). TestApp.idle follows each write so that listeners have run
 * before the next assertion.
 */
package com.evbevel.auty.tow

import android.Manifest
import android.content.Intent
import android.location.Address
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.TripViewHolder
import com.evbevel.auty.R
import com.evbevel.auty.TestApp
import com.evbevel.auty.activities.EsperaGruaActivity
import com.evbevel.auty.activities.MapTripGruaActivity
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.ServicioGruaActivity
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/** Tow jobs: the request form, the offers wait and the tow trip; the tow drivers are played through the stores. */
@RunWith(RobolectricTestRunner::class)
class TowTest {
    /**
     * A getter rather than a stored value, so every use calls getInstance again after setUp has
     * reset TestApp.
     */
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * Set by setUp from the signed-in user; tests that seed bookings by hand write it as idClient
     * so the screens treat them as the client's own.
     */
    private lateinit var uid: String

    @Before
    fun setUp() {
        TestApp.reset()
        uid = TestApp.signIn()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        TestApp.locate(4.65, -74.08)
    }

    /**
     * Builds an address with one line, coordinates and country CO, so the geocoder shadows can
     * return it for a lookup.
     */
    private fun address(line: String, lat: Double, lng: Double) = Address(Locale("es", "CO")).apply {
        setAddressLine(0, line); latitude = lat; longitude = lng; countryCode = "CO"
    }

    /** Home → Grúa: the request form, its device location resolved to "Calle 1 # 2-3". */
    private fun openForm(): ServicioGruaActivity {
        // With status true, the Grúa service is stored before home starts, so it is the row at
        // adapter position 0 that gets clicked.
        db.collection("Services").document("grua").set(mapOf("name" to "Grúa", "status" to true))
        val home = TestApp.start(MapaActivity::class.java)
        val services = home.findViewById<RecyclerView>(R.id.rvServicios)
        // A RecyclerView binds no view holders until it is measured and laid out, so without this
        // findViewHolderForAdapterPosition would return null.
        services.measure(0, 0); services.layout(0, 0, 1000, 300)
        services.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Started with the intent the home click sent; only create() runs first, so the geocoder
        // shadow can be primed before the remaining lifecycle steps.
        val controller = Robolectric.buildActivity(ServicioGruaActivity::class.java, TestApp.nextStarted(home)).create()
        shadowOf(controller.get().geocoder).setFromLocation(listOf(address("Calle 1 # 2-3", 4.65, -74.08)))
        return controller.start().postCreate(null).resume().visible().get().also { TestApp.idle(500) }
    }

    private fun pickDestination(form: ServicioGruaActivity) {
        // Primes the geocoder that Places.getGeocoder returns, so the search typed below resolves
        // to 4.70, -74.05.
        shadowOf(Places.getGeocoder()).setFromLocation(listOf(address("Carrera 7 # 80-10", 4.70, -74.05)))
        val input = (form.destinationFragment as AutocompleteSupportFragment).requireView()
            .findViewById<EditText>(com.google.android.libraries.places.R.id.places_autocomplete_search_input)
        input.setText("Carrera 7 # 80-10")
        // The search action on the autocomplete input is what runs the lookup; idle lets its
        // result reach the form.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestApp.idle(500)
    }

    /**
     * Tapping the card opens the bottom sheet registered under tag; the option is then clicked
     * inside that sheet's view.
     */
    private fun choose(form: ServicioGruaActivity, card: View, tag: String, option: Int) {
        card.performClick(); TestApp.idle()
        // The !! holds only because the card click has already added the sheet under that tag.
        form.supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById<View>(option).performClick(); TestApp.idle()
    }

    /** The filled form's confirm: the intent it sends to the offers wait screen. */
    private fun request(form: ServicioGruaActivity = openForm()): Intent {
        pickDestination(form)
        // The sheets are opened in the order vehicle type, reason, payment; each picks one option
        // by id.
        val panel = form.binding.panel
        choose(form, panel.thirdOptionCard, "TipoVehiculoBottomSheet", R.id.optionCamioneta)
        choose(form, panel.secondOptionCard, "MotivoGruaBottomSheet", R.id.optionLlanta)
        choose(form, panel.firstOptionCard, "MetodoPagoBottomSheet", R.id.optionEfectivo)
        // Entered lowercase with a dash; the first test expects "ABC 123" on screen and "ABC123"
        // in the intent extra.
        panel.plateInput.setText("abc-123")
        panel.termsCheckBox.isChecked = true
        panel.confirmButton.performClick(); TestApp.idle()
        // The form's confirm starts the wait screen; the intent is captured here instead of
        // launched, so tests can start it themselves or read its extras.
        return TestApp.nextStarted(form)!!
    }

    private fun bookings() = db.collection("BookingsGrua").get().result.documents

    /** The tow driver's offer on the booking, then the client's pick in the offers sheet. */
    private fun offerAndAccept(wait: EsperaGruaActivity, booking: DocumentSnapshot) {
        // Writes the offer list and flag the wait screen listens for; price 95000.0 is what
        // acceptance later copies to precioFinal.
        booking.reference.update(mapOf("tieneofertas" to true, "ofertas" to listOf(
            mapOf("idDriver" to "grua-1", "nombreDriver" to "Pedro", "precio" to 95000.0, "distanciaKm" to 0.3))))
        TestApp.idle()
        val offers = wait.searchDialog!!.findViewById<RecyclerView>(R.id.rvOfertas)!!
        offers.measure(0, 0); offers.layout(0, 0, 1000, 1000)
        val offer = offers.findViewHolderForAdapterPosition(0) as TripViewHolder
        assertEquals("Pedro", offer.titleView.text.toString())
        // Clicking the holder's divider is what picks the offer.
        offer.divider.performClick(); TestApp.idle()
    }

    /**
     * Depth-first walk that collects the text of every TextView, buttons included, so assertions
     * can look for labels anywhere in a dialog.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else listOfNotNull((view as? TextView)?.text?.toString())

    /**
     * Depth-first search that returns the view itself if it matches, else the first match among
     * its children in order, else null.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? =
        if (type.isInstance(view)) type.cast(view) else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }

    @Test
    fun towRequestFromHomeOpensOffersWait() {
        val form = openForm()
        assertTrue(TestApp.visibleTexts(form).contains("Calle 1 # 2-3"))
        val toWait = request(form)
        // The 6.5 km label and the 6.48 Distance extra below both hold within 0.01.
        assertTrue(TestApp.visibleTexts(form).containsAll(listOf("Camioneta", "Llanta pinchada/estallada", "Efectivo", "6.5 km", "ABC 123")))
        assertEquals(EsperaGruaActivity::class.java.name, toWait.component!!.className)
        assertEquals("Calle 1 # 2-3", toWait.getStringExtra("OriginName"))
        assertEquals("Carrera 7 # 80-10", toWait.getStringExtra("DestinationName"))
        assertEquals("ABC123", toWait.getStringExtra("Placa"))
        assertEquals("Camioneta", toWait.getStringExtra("TipoVehiculo"))
        assertEquals("Llanta pinchada/estallada", toWait.getStringExtra("Motivo"))
        assertEquals("Efectivo", toWait.getStringExtra("MetodoPago"))
        assertEquals(6.48, toWait.getDoubleExtra("Distance", 0.0), 0.01)
        // MinPrice is checked as 95% of MaxPrice; a MaxPrice of 100 000 would need a MinPrice of
        // 95 000.
        assertEquals(toWait.getDoubleExtra("MaxPrice", 0.0) * 0.95, toWait.getDoubleExtra("MinPrice", 0.0), 0.01)
        assertTrue(toWait.getDoubleExtra("MaxPrice", 0.0) > 0)
    }

    @Test
    fun towSheetsRebuiltWithTheScreenStillTakeTheChoice() {
        // This form is started without home or a destination; only the three choice sheets matter
        // here.
        val controller = Robolectric.buildActivity(ServicioGruaActivity::class.java).setup()
        controller.get().binding.panel.apply { secondOptionCard.performClick(); thirdOptionCard.performClick(); firstOptionCard.performClick() }
        TestApp.idle()
        // After recreate, the sheets shown before it are found again by tag, and clicks on them
        // must reach the new activity's fields.
        val form = controller.recreate().get().also { TestApp.idle() }
        for ((tag, option) in listOf("MotivoGruaBottomSheet" to R.id.optionLlanta, "TipoVehiculoBottomSheet" to R.id.optionCamioneta,
                "MetodoPagoBottomSheet" to R.id.optionEfectivo))
            form.supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById<View>(option).performClick()
        assertEquals(listOf("Llanta pinchada/estallada", "Camioneta", "Efectivo"), listOf(form.motivo, form.tipoVehiculo, form.metodoPago))
    }

    @Test
    fun towRequestNamesWhatIsMissing() {
        val form = openForm()
        // With no destination the first check stops at origin and destination, before any other
        // field is named.
        form.binding.panel.confirmButton.performClick()
        assertEquals("Define origen y destino", ShadowToast.getTextOfLatestToast())
        pickDestination(form)
        // "ab1" has three characters, below the six the message asks for.
        form.binding.panel.plateInput.setText("ab1")
        form.binding.panel.confirmButton.performClick()
        // The list follows the order of the checks: vehicle type, plate, reason, payment, terms.
        assertEquals("Completa los campos:\n• Selecciona el tipo de vehículo\n• Placa inválida (mín. 6 caracteres)\n" +
            "• Selecciona el motivo del servicio\n• Selecciona el método de pago\n• Acepta los términos y condiciones", ShadowToast.getTextOfLatestToast())
        assertNull(TestApp.nextStarted(form))
    }

    @Test
    fun towOffersAcceptedOpenTrip() {
        // Places grua-1 about 0.2 km from the device fix, so the new booking is sent to it with
        // status "create" rather than put on the waiting list.
        GeoFire(FirebaseDatabase.getInstance().getReference("Locations")).setLocation("grua-1", GeoLocation(4.652, -74.081))
        val wait = TestApp.start(EsperaGruaActivity::class.java, request())
        val booking = bookings().single()
        assertEquals("create", booking.getString("status"))
        assertEquals(listOf("grua-1"), booking.get("conductoresNotificados"))
        assertEquals(booking.id, wait.bookingId)
        offerAndAccept(wait, booking)
        val accepted = booking.reference.get().result
        // Acceptance writes status, driver and final price onto the same booking document.
        assertEquals(listOf("accept", "grua-1", 95000.0), listOf(accepted.getString("status"), accepted.getString("idDriver"), accepted.getDouble("precioFinal")))
        val toTrip = TestApp.nextStarted(wait)!!
        assertEquals(MapTripGruaActivity::class.java.name, toTrip.component!!.className)
        assertEquals(booking.id, toTrip.getStringExtra("idBooking"))
    }

    @Test
    fun towOfferPricedAsAWholeNumberIsListedAndAcceptedAtItsPrice() {
        GeoFire(FirebaseDatabase.getInstance().getReference("Locations")).setLocation("grua-1", GeoLocation(4.652, -74.081))
        val wait = TestApp.start(EsperaGruaActivity::class.java, request())
        val booking = bookings().single()
        // The second price is a Long; the test checks that it is still listed and then stored as
        // the Double 120000.0.
        booking.reference.update(mapOf("tieneofertas" to true, "ofertas" to listOf(
            mapOf("idDriver" to "grua-1", "nombreDriver" to "Pedro", "precio" to 95000.0),
            mapOf("idDriver" to "grua-2", "nombreDriver" to "Luis", "precio" to 120000L))))
        TestApp.idle()
        val offers = wait.searchDialog!!.findViewById<RecyclerView>(R.id.rvOfertas)!!
        offers.measure(0, 0); offers.layout(0, 0, 1000, 1000)
        // Position 0 is the offer written first.
        val cheapest = offers.findViewHolderForAdapterPosition(0) as TripViewHolder
        assertEquals("Pedro", cheapest.titleView.text.toString())
        val second = offers.findViewHolderForAdapterPosition(1) as TripViewHolder
        assertTrue(second.subtitleView.text.toString().contains("120"))
        second.divider.performClick(); TestApp.idle()
        assertEquals(120000.0, booking.reference.get().result.getDouble("precioFinal")!!, 0.0)
    }

    @Test
    fun towWaitingListTimesOutUnlessAnOfferIsAccepted() {
        // No tow truck near: one booking goes to the waiting list, and after two minutes it is cancelled.
        val toWait = request()
        val wait = TestApp.start(EsperaGruaActivity::class.java, toWait)
        // No driver location is stored in this test, so nobody is notified and the screen enters
        // waiting mode.
        assertEquals("MODO ESPERA: 2 MIN", wait.binding.titleText.text.toString())
        val booking = bookings().single()
        assertEquals("waiting_list", booking.getString("status"))
        // The two minutes named in the title.
        TestApp.idle(120_000)
        assertEquals("cancelled", booking.reference.get().result.getString("status"))
        // The timeout leaves the wait screen for home.
        assertEquals(MapaActivity::class.java.name, TestApp.nextStarted(wait)!!.component!!.className)

        // An offer accepted while waiting opens the trip, and the wait's timeout no longer fires.
        val again = TestApp.start(EsperaGruaActivity::class.java, toWait)
        // Each start of the wait screen makes a new booking, so its own bookingId is read back
        // instead of using bookings().single().
        offerAndAccept(again, db.collection("BookingsGrua").document(again.bookingId!!).get().result)
        assertEquals(MapTripGruaActivity::class.java.name, TestApp.nextStarted(again)!!.component!!.className)
        // Longer than the two-minute timeout; nothing may be started afterwards.
        TestApp.idle(180_000)
        assertNull(TestApp.nextStarted(again))
        assertEquals("accept", db.collection("BookingsGrua").document(again.bookingId!!).get().result.getString("status"))
    }

    @Test
    fun towRequestCancelledWhileItsBookingIsWrittenLeavesNoOpenBooking() {
        // Built but not yet set up, so the listener below is in place before the screen writes its
        // booking.
        val controller = Robolectric.buildActivity(EsperaGruaActivity::class.java, request())
        // The client cancels once the booking is stored, before the screen hears back from the write.
        var watch: ListenerRegistration? = null
        // Fires on the first non-empty snapshot, removes itself so cancel is clicked once, then
        // cancels mid-write.
        watch = db.collection("BookingsGrua").addSnapshotListener { snapshot, _ ->
            if (!snapshot!!.isEmpty) { watch!!.remove(); controller.get().binding.cancelButton.performClick() }
        }
        controller.setup(); TestApp.idle()
        // Exactly one booking must exist, and it must be cancelled.
        assertEquals(listOf("cancelled"), bookings().map { it.getString("status") })
    }

    @Test
    fun towWaitResumesAnExistingBookingOrTheTowInCourse() {
        val pending = db.collection("BookingsGrua").document()
        pending.set(mapOf("idClient" to uid, "status" to "waiting_list", "servicio" to "Grúa"))
        // idBookingExistente makes the wait screen follow that document instead of creating a
        // booking.
        val wait = TestApp.start(EsperaGruaActivity::class.java, Intent().putExtra("idBookingExistente", pending.id))
        pending.update(mapOf("status" to "accept", "idDriver" to "grua-1")); TestApp.idle()
        assertEquals(pending.id, TestApp.nextStarted(wait)!!.getStringExtra("idBooking"))

        // A new request while that tow is on its way opens its trip instead of booking another.
        val toWait = request()
        // "arrived" still counts as a tow in course for the new wait screen.
        pending.update("status", "arrived"); TestApp.idle()
        val again = TestApp.start(EsperaGruaActivity::class.java, toWait)
        val toTrip = TestApp.nextStarted(again)!!
        assertEquals(MapTripGruaActivity::class.java.name, toTrip.component!!.className)
        assertEquals(pending.id, toTrip.getStringExtra("idBooking"))
        // The form confirm and the second wait screen add no booking; only the one seeded above
        // exists.
        assertEquals(1, bookings().size)
    }

    @Test
    fun towTripTracksTheTruckAndEndsWithPaymentAndRating() {
        val booking = db.collection("BookingsGrua").document()
        // The seeded booking already has status accept, price and both endpoints, so the trip
        // screen needs only idBooking and MetodoPago.
        booking.set(mapOf("idClient" to uid, "idDriver" to "grua-1", "status" to "accept", "servicio" to "Grúa", "metodoPago" to "Efectivo",
            "precioFinal" to 95000.0, "km" to 6.5, "originLat" to 4.65, "originLng" to -74.08, "destinationLat" to 4.70, "destinationLng" to -74.05))
        val trip = TestApp.start(MapTripGruaActivity::class.java, Intent().putExtra("idBooking", booking.id).putExtra("MetodoPago", "Efectivo"))
        TestApp.idle(1000)
        assertEquals("Tu grúa va en camino 🚛", trip.binding.statusLabel.text.toString())

        val live = FirebaseDatabase.getInstance().getReference("/")
        // The truck at 4.651, -74.0805 is about 111 m north and 55 m east of the origin 4.65,
        // -74.08, which gives the 124 m shown.
        live.child("LocationsWorking/grua-1").setValue(mapOf("l" to listOf(4.651, -74.0805))); TestApp.idle(1000)
        assertEquals("124 m al destino", trip.binding.distanceText.text.toString())
        // A message from grua-1 with leido false is expected to raise the notification count to 1.
        live.child("chats/${booking.id}/messages").push().setValue(mapOf("senderId" to "grua-1", "texto" to "Voy llegando", "leido" to false)); TestApp.idle()
        assertEquals(1, trip.notificationCount)

        // Steps through the driver's statuses in order, idling after each so the screen applies
        // every change.
        for (status in listOf("arrived", "started", "arrived_to_destination")) { booking.update("status", status); TestApp.idle(1500) }
        assertEquals("Esperando confirmación del conductor...", trip.binding.statusText.text.toString())
        // Payment confirmation is written after the history document exists, since the rating is
        // later read back from that document.
        db.collection("HistoriesGrua").document(booking.id).set(mapOf("idClient" to uid, "precioFinal" to 95000.0))
        booking.update("pagoConfirmado", true); TestApp.idle(1000)

        val summary = ShadowDialog.getLatestDialog().window!!.decorView
        // 95000.0 appears as "$ 95.000", with a dot between thousands.
        assertTrue(texts(summary).containsAll(listOf("¡Servicio completado!", "$ 95.000", "✅ Pago con Efectivo aprobado")))
        find(summary, RatingBar::class.java)!!.rating = 4f
        find(summary, Button::class.java)!!.performClick(); TestApp.idle()
        // The 4 stars set on the dialog's RatingBar come back as calificationToDriver 4.0.
        assertEquals(4.0, db.collection("HistoriesGrua").document(booking.id).get().result.getDouble("calificationToDriver")!!, 0.0)
        assertEquals(MapaActivity::class.java.name, TestApp.nextStarted(trip)!!.component!!.className)
    }
}

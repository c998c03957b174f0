/*
 * Drives the client's scheduled-ride screens against seeded Firestore data: booking a ride from
 * the map's Programar button, picking its route on the map selection screen, and handling offers,
 * cancellation, trip status and price proposals from Mis reservas. setUp resets the test app,
 * signs a client in and writes services, two approved drivers and the client's profile. Each test
 * then starts every activity with the intent the previous screen launched, so screens are reached
 * in the order a user reaches them. Results are checked on screen through toasts and visible
 * texts, and in the BookingsReservas collection.
 */
package com.evbevel.auty.reservas

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.evbevel.auty.R
import com.evbevel.auty.TestApp
import com.evbevel.auty.activities.MapSelectionActivity
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.ProgramandoActivity
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.evbevel.auty.activities.MisReservasActivity
import com.evbevel.auty.activities.MapTripReservaActivity
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Every test runs on a 411dp by 891dp screen, so layout-dependent checks such as isShown in
 * click() see the same sizes on each run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ScheduledTest {
    /**
     * Set by TestApp.signIn in setUp; used as the client document id and as the expected idCliente
     * of saved bookings.
     */
    private lateinit var uid: String
    /**
     * A getter, so each access calls FirebaseFirestore.getInstance() rather than holding an
     * instance taken before setUp runs.
     */
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun setUp() {
        // Reset comes first so that the sign-in and the seeded documents below land in a fresh
        // state.
        TestApp.reset()
        uid = TestApp.signIn()
        db.collection("Services").add(mapOf("name" to "Carro", "status" to true))
        // d1 is a Taxi driver with vehicle details and d2 a Grua driver without;
        // scheduleRideFromHome expects d1 to be the driver saved on the booking.
        db.collection("Drivers").document("d1").set(mapOf("id" to "d1", "nombre_completo" to "Ana María Ruiz", "aprobado" to true,
            "tipo_servicio" to "Taxi", "current_vehicle_details" to mapOf("placa" to "ABC123", "marca" to "Kia")))
        db.collection("Drivers").document("d2").set(mapOf("id" to "d2", "nombre_completo" to "Pedro Gómez", "aprobado" to true, "tipo_servicio" to "Grua"))
        db.collection("Clients").document(uid).set(mapOf("nombre_completo" to "Luz Díaz", "correo" to "luz@correo.co"))
        // Called once after all the writes so they are processed before any screen starts reading
        // them.
        TestApp.idle()
    }

    /**
     * The Programar screen is started with the intent that the map's btnProgramar click launched,
     * so it receives whatever extras the map put there.
     */
    private fun openProgramar(): ProgramandoActivity {
        val mapa = TestApp.start(MapaActivity::class.java)
        mapa.findViewById<View>(R.id.btnProgramar).performClick()
        return TestApp.start(ProgramandoActivity::class.java, TestApp.nextStarted(mapa))
    }

    /**
     * DatePickerDialog months are zero-based, so month 4 with day 10 is 10 May 2030, and 15:30 is
     * the "03:30 PM" used by reserva(); the time dialog is the one that appears after the
     * btnAddStop click, and each dialog is confirmed through its positive button.
     */
    private fun pickDateAndTime(p: ProgramandoActivity) {
        p.findViewById<View>(R.id.btnPickDate).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2030, 4, 10); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        p.findViewById<View>(R.id.btnAddStop).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(15, 30); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        TestApp.idle()
    }

    /** Confirming without a date, or without a chosen driver, saves nothing and says what is missing. */
    @Test
    fun scheduleNeedsDateAndDriver() {
        val p = openProgramar()
        val confirm = p.findViewById<View>(R.id.confirmBookingButton)
        // With nothing chosen yet, the date check is the one that answers.
        confirm.performClick()
        assertEquals("Selecciona la fecha del viaje", ShadowToast.getTextOfLatestToast())
        pickDateAndTime(p)
        p.findViewById<View>(R.id.locationsContainer).performClick()
        // Hands route() back as a successful result for the request the locationsContainer click
        // launched; the !! fails the test if that click started nothing.
        shadowOf(p).receiveResult(TestApp.nextStarted(p)!!, Activity.RESULT_OK, route())
        // Date and route are now set but no driver is selected, so the driver check answers next.
        confirm.performClick()
        assertEquals("Selecciona un conductor para Taxi", ShadowToast.getTextOfLatestToast())
        TestApp.idle()
        // The query is only read after idle, because Task.getResult throws while the task is still
        // incomplete.
        assertTrue(db.collection("BookingsReservas").get().also { TestApp.idle() }.result.isEmpty)
    }

    /**
     * The extras a route picker returns: origin and destination names and coordinates, 8.0 km, 20
     * minutes and a final price of 15000.0.
     */
    private fun route() = Intent().putExtra("origin_name", "Calle 100").putExtra("origin_lat", 4.69).putExtra("origin_lng", -74.05)
        .putExtra("dest_name", "Calle 26").putExtra("dest_lat", 4.63).putExtra("dest_lng", -74.08)
        .putExtra("distance_km", 8.0).putExtra("duration_minutes", 20).putExtra("final_price", 15000.0)

    /** Home → Programar: date, time, route, driver → a booking "programada" in BookingsReservas. */
    @Test
    fun scheduleRideFromHome() {
        val p = openProgramar()
        pickDateAndTime(p)
        p.findViewById<View>(R.id.locationsContainer).performClick()
        val pick = TestApp.nextStarted(p)!!
        // The route area must open MapSelectionActivity, the screen whose result is fed back on
        // the next line.
        assertEquals(MapSelectionActivity::class.java.name, pick.component!!.className)
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, route())
        // Position 2 of the drivers spinner; the assertions below expect idDriver d1, so with this
        // seed data that position holds d1.
        p.spinnerDrivers.setSelection(2)
        TestApp.idle()
        p.findViewById<View>(R.id.confirmBookingButton).performClick()
        TestApp.idle()
        // Exactly one booking must be saved, in status programada, with the chosen driver and the
        // signed-in client.
        val docs = db.collection("BookingsReservas").get().also { TestApp.idle() }.result.documents
        assertEquals(1, docs.size)
        assertEquals("programada", docs[0].getString("status"))
        assertEquals("d1", docs[0].getString("idDriver"))
        assertEquals(uid, docs[0].getString("idCliente"))
    }

    /** Programar → route picker: origin and destination by long press, "Programar reserva" → the route, its price and summary back on Programar. */
    @Test
    fun routePickerReturnsTheRoute() {
        val p = openProgramar()
        p.findViewById<View>(R.id.locationsContainer).performClick()
        val pick = TestApp.nextStarted(p)!!
        // The route picker is started from the very intent Programar launched, so its result can
        // later be fed back through the same request.
        val m = TestApp.start(MapSelectionActivity::class.java, pick)
        val mapView = m.supportFragmentManager.findFragmentById(R.id.map)!!.requireView()
        // Arms origin or destination mode, centres the camera on the point and long-clicks the
        // map; the route's first point equalling the origin passed here shows the long click takes
        // the camera target, not a touch position.
        fun longPress(button: View, lat: Double, lng: Double) {
            button.performClick()
            m.map!!.moveCamera(CameraUpdateFactory.newLatLng(LatLng(lat, lng)))
            mapView.performLongClick()
            TestApp.idle(2000)
        }
        longPress(m.binding.pickOriginButton, 4.69, -74.05)
        longPress(m.binding.pickDestinationButton, 4.63, -74.08)
        assertEquals(LatLng(4.69, -74.05), m.routePolylineOuter!!.points.first()) // the route is drawn
        // button1 is the "Programar reserva" confirmation that returns the route to Programar.
        m.binding.button1.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(m).resultCode)
        val data = shadowOf(m).resultIntent
        assertEquals(4.63, data.getDoubleExtra("dest_lat", 0.0), 1e-9)
        assertTrue(data.getDoubleExtra("final_price", 0.0) > 0)
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, data)
        // The destination shows as coordinates with four decimals, so dest_lat 4.63 becomes
        // "4.6300".
        assertEquals("4.6300, -74.0800", p.tvDestinationAddress.text.toString())
        // Distance and duration come from the route drawn between the two pressed points, 7.5 km
        // and 14 min here, with no stops added.
        assertEquals("7.5 km • 14 min • 0 paradas", p.tvSummary.text.toString())
        assertTrue(p.price > 0)
    }

    /**
     * Depth-first search for a shown TextView (buttons included) whose text equals text exactly;
     * it returns performClick's result, so a match with no click listener returns false and the
     * search goes on to later siblings; false when nothing matched.
     */
    private fun click(root: View, text: String): Boolean {
        if (root is TextView && root.isShown && root.text.toString() == text) return root.performClick()
        if (root is android.view.ViewGroup) for (i in 0 until root.childCount) if (click(root.getChildAt(i), text)) return true
        return false
    }

    private fun doc(id: String) = db.collection("BookingsReservas").document(id)
    /**
     * Idles between get() and result, since reading the result of an unfinished Task throws.
     */
    private fun status(id: String) = doc(id).get().also { TestApp.idle() }.result.getString("status")

    private fun openReservas(): MisReservasActivity {
        val mapa = TestApp.start(MapaActivity::class.java)
        // Choosing the reservas item on the bottom navigation is what launches
        // MisReservasActivity, which is then started from that intent.
        mapa.findViewById<BottomNavigationView>(R.id.mapaBottomNav).selectedItemId = R.id.nav_reservas
        return TestApp.start(MisReservasActivity::class.java, TestApp.nextStarted(mapa)).also { TestApp.idle(500) }
    }

    /**
     * Writes a programada reservation of the signed-in client; extra is added with map plus, so
     * its keys win, e.g. status "accepted" in scheduledTripFollowsStatus replaces "programada".
     */
    private fun reserva(id: String, extra: Map<String, Any> = emptyMap()) = doc(id).set(mapOf("idCliente" to uid, "status" to "programada",
        "fecha" to "10 may, 2030", "hora" to "03:30 PM", "servicio" to "Taxi", "precio" to 20000.0, "origin_lat" to 4.69, "origin_lng" to -74.05,
        "dest_lat" to 4.63, "dest_lng" to -74.08) + extra).also { TestApp.idle() }

    /**
     * Two offers on one reservation; d2's 16000.0 is the cheaper and appears in the sheet as "$
     * 16.000", with a dot as thousands separator.
     */
    private val ofertas = mapOf("tieneofertas" to true, "ofertas" to listOf(
        mapOf("idConductor" to "d1", "nombre" to "Ana", "placa" to "ABC123", "precio" to 18000.0),
        mapOf("idConductor" to "d2", "nombre" to "Pedro", "placa" to "XYZ789", "precio" to 16000.0)))

    /** Home → Mis reservas: an active reserva with offers, the cheapest accepted; another cancelled; the closed one in history. */
    @Test
    fun myReservationsAcceptOfferCancelAndHistory() {
        reserva("r1", ofertas)
        // A closed reservation in the separate BookingsReservasCerradas collection, expected in
        // the history as "✓ Completada".
        db.collection("BookingsReservasCerradas").document("r0").set(mapOf("idCliente" to uid, "status" to "finished", "fecha" to "1 ene, 2030"))
        val a = openReservas()
        assertTrue(TestApp.visibleTexts(a).containsAll(listOf("💬 2 conductores ofertando", "✓ Completada", "En proceso")))
        assertTrue(click(a.window.decorView, "Ver 2 ofertas"))
        val sheet = ShadowDialog.getLatestDialog()
        // Accepting the cheaper offer must set status accepted and make d2 the booking's driver.
        assertTrue(click(sheet.window!!.decorView, "Pedro · XYZ789 · $ 16.000"))
        TestApp.idle(500)
        assertEquals("accepted", status("r1"))
        assertEquals("d2", doc("r1").get().result.getString("idDriver"))
        assertTrue("✓ Confirmada" in TestApp.visibleTexts(a))
        // Clicking action_divider opens the confirmation dialog whose "Sí, cancelar" button
        // cancels the reservation.
        a.findViewById<View>(R.id.action_divider).performClick()
        assertTrue(click(ShadowDialog.getLatestDialog().window!!.decorView, "Sí, cancelar"))
        TestApp.idle(500)
        assertEquals("cancelled", status("r1"))
        // After cancelling, "Activo" is shown and the confirmed badge is gone.
        assertTrue("Activo" in TestApp.visibleTexts(a) && "✓ Confirmada" !in TestApp.visibleTexts(a))
    }

    /** An accepted reserva whose trip starts opens the trip map from Mis reservas; it follows the status and goes home when it ends. */
    @Test
    fun scheduledTripFollowsStatus() {
        reserva("r3", mapOf("status" to "accepted", "idDriver" to "d1", "nombreConductor" to "Ana", "precioAcordado" to 17000.0))
        val a = openReservas()
        // The status change alone, with no click, must make the open Mis reservas screen launch
        // the trip map.
        doc("r3").update("status", "started"); TestApp.idle(500)
        val open = TestApp.nextStarted(a)!!
        assertEquals(MapTripReservaActivity::class.java.name, open.component!!.className)
        val trip = TestApp.start(MapTripReservaActivity::class.java, open)
        TestApp.idle(1000)
        assertTrue("Reserva en curso 🚕" in TestApp.visibleTexts(trip))
        // Moving the same document to finished must bring the arrival message on the trip screen.
        doc("r3").update("status", "finished"); TestApp.idle(3000)
        assertTrue("¡Hemos llegado! 🎉" in TestApp.visibleTexts(trip))
    }

    /** A driver's price proposal on the trip screen (opened from the reservations banner): the first rejected, the next accepted. */
    @Test
    fun tripOfferRejectedThenAccepted() {
        // An accepted reservation carrying the first price proposal of at most 3, so the reject
        // button announces 2 more still available.
        reserva("r4", mapOf("status" to "accepted", "idDriver" to "d1", "precioOferta" to 22000.0, "ofertaNumero" to 1L, "maxOfertas" to 3L))
        val a = openReservas()
        a.findViewById<View>(R.id.layoutBannerActiva).performClick()
        val trip = TestApp.start(MapTripReservaActivity::class.java, TestApp.nextStarted(a))
        TestApp.idle(500)
        assertTrue(click(ShadowDialog.getLatestDialog().window!!.decorView, "Rechazar (2 más disponibles)"))
        TestApp.idle(500)
        // A rejection writes estadoNegociacion "rechazada", counts one rejected offer and removes
        // precioOferta from the document.
        val r = doc("r4").get().also { TestApp.idle() }.result
        assertEquals("rechazada", r.getString("estadoNegociacion"))
        assertEquals(1L, r.getLong("ofertasRechazadas"))
        assertEquals(null, r.get("precioOferta"))
        // A second proposal written to the document must bring the offer dialog back, this time
        // accepted, which stores 21000.0 as precioAcordado and leaves the trip screen open.
        doc("r4").update(mapOf("precioOferta" to 21000.0, "ofertaNumero" to 2L)); TestApp.idle(500)
        assertTrue(click(ShadowDialog.getLatestDialog().window!!.decorView, "✓  Aceptar precio"))
        TestApp.idle(500)
        assertEquals(21000.0, doc("r4").get().also { TestApp.idle() }.result.getDouble("precioAcordado")!!, 0.0)
        assertTrue(!trip.isFinishing)
    }
}

/*
 * Exercises MapTripActivity and ChatActivity for a signed-in client's taxi booking, using
 * Firestore, the Realtime Database and an Overpass server started once for the class. trip()
 * writes a Bookings document taken by driver-7 in a given status and opens the trip screen on it;
 * drive() then pushes the driver's position through LocationsWorking/driver-7, and updates to the
 * booking move the screen along. Chat tests write under chats/<booking> and watch the client's
 * typing flag, and payment tests script the cobrarAlFinalizar callable through CallableHandlers.
 */
package com.evbevel.auty.taxi

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RatingBar
import com.evbevel.auty.Endpoints
import com.evbevel.auty.R
import com.evbevel.auty.TestApp
import com.evbevel.auty.activities.ChatActivity
import com.evbevel.auty.activities.MapTripActivity
import com.evbevel.auty.activities.MapaActivity
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.CallableHandlers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import servers.OverpassServer

/** The taxi trip's parts around the driver's status: route, road data, chat badge, cancel, rating. */
@RunWith(RobolectricTestRunner::class)
class TaxiTripTest {
    private lateinit var uid: String
    private val db get() = FirebaseFirestore.getInstance()
    private val rtdb get() = FirebaseDatabase.getInstance()

    companion object {
        // Endpoints.overpass is pointed at the started server before any test, so road data
        // lookups from the trip screen reach it.
        @BeforeClass @JvmStatic
        fun server() { Endpoints.overpass = OverpassServer.start() }
    }

    @Before
    fun setUp() {
        TestApp.reset()
        uid = TestApp.signIn()
        // The lowercase nombre and placa come back in the chat intent with the first name
        // capitalised and the plate in upper case.
        db.collection("Drivers").document("driver-7").set(mapOf("nombre" to "luis pérez", "placa" to "abc123"))
    }

    /** A booking of the signed-in client taken by driver-7, in [status], and its trip screen. */
    private fun trip(status: String, vararg fields: Pair<String, Any>): Pair<MapTripActivity, DocumentReference> {
        val booking = db.collection("Bookings").document()
        // fields is added with map plus, so a caller's key replaces the default of the same name.
        booking.set(mapOf("idClient" to uid, "idDriver" to "driver-7", "status" to status, "minprice" to 20700.0,
            "originLat" to 4.65, "originLng" to -74.06, "destinationLat" to 4.69, "destinationLng" to -74.05) + fields)
        TestApp.idle()
        val app = RuntimeEnvironment.getApplication()
        // The trip screen finds the booking only through the idBooking extra.
        return TestApp.start(MapTripActivity::class.java, Intent(app, MapTripActivity::class.java).putExtra("idBooking", booking.id)) to booking
    }

    /**
     * The position is stored as a list [lat, lng] under key l.
     */
    private fun drive(lat: Double, lng: Double) = rtdb.getReference("LocationsWorking/driver-7").setValue(mapOf("l" to listOf(lat, lng)))

    /**
     * Idles between get() and result, since reading an unfinished Task's result throws.
     */
    private fun status(booking: DocumentReference) = booking.get().also { TestApp.idle() }.result.getString("status")

    /** The driver's pings: the route to the pickup, the road's speed limit and the signals around it (Overpass). */
    @Test
    fun driverPositionBringsRouteSpeedLimitAndTrafficSignals() {
        val (trip, _) = trip("accept", "nivelDemanda" to "alta", "multiplicadorPrecio" to 1.5)
        // Demand "alta" with a multiplier of 1.5 is shown as +50%.
        assertEquals("🟠  Demanda alta · +50%", trip.binding.tvDemanda.text.toString())
        drive(4.6545, -74.0566) // Carrera 7, by its speed camera
        // Waits until all three results of the first ping are in: the speed card, a speed camera
        // marker and the route line.
        assertTrue(TestApp.waitFor { trip.binding.speedCard.isShown && trip.vehicleMarkers.isNotEmpty() && trip.routeLine != null })
        assertEquals("50 km/h", trip.binding.speedText.text.toString())
        // Traffic signals are kept in driverMarkers and speed cameras in vehicleMarkers.
        assertEquals(listOf("Semáforo"), trip.driverMarkers.values.map { it.title })
        assertEquals(listOf("Cámara de velocidad"), trip.vehicleMarkers.values.map { it.title })
        // In status accept the route runs from the driver's position to the pickup, the booking's
        // origin.
        assertEquals(listOf(LatLng(4.6545, -74.0566), LatLng(4.65, -74.06)), trip.routeLine!!.points)
        assertEquals("A tiempo", trip.binding.statusText.text.toString())
        assertTrue(trip.binding.distanceText.text.matches(Regex("\\d+ m al destino")))
        drive(4.6577, -74.058) // Calle 72: Colombia's urban limit
        assertTrue(TestApp.waitFor { trip.binding.speedText.text.toString() == "60 km/h" })
        drive(4.656, -74.0586) // Carrera 9 has no known limit: the badge hides
        assertTrue(TestApp.waitFor { !trip.binding.speedCard.isShown })
    }

    /** A trip with stops: the title and the stop markers follow the driver's current stop. */
    @Test
    fun stopsAreMarkedDoneAsTheDriverPassesThem() {
        val stops = listOf(mapOf("lat" to 4.66, "lng" to -74.06), mapOf("lat" to 4.67, "lng" to -74.055))
        val (trip, booking) = trip("started", "stopPoints" to stops, "stopNames" to listOf("Farmacia", "Colegio"))
        // With no currentStopIndex the title points to stop 1 of 2 and both stops are pending.
        assertTrue(TestApp.visibleTexts(trip).contains("Hacia parada 1 de 2 📍"))
        assertEquals(listOf("Farmacia" to "Pendiente", "Colegio" to "Pendiente"), trip.markers.map { it.title to it.snippet })
        // currentStopIndex is the last stop passed: 0 marks stop 1 done and points to stop 2, 1
        // marks both done and points to the final destination.
        booking.update("currentStopIndex", 0)
        TestApp.idle()
        assertTrue(TestApp.visibleTexts(trip).contains("Hacia parada 2 de 2 📍"))
        assertEquals(listOf("✓ Completada", "Pendiente"), trip.markers.map { it.snippet })
        booking.update("currentStopIndex", 1)
        TestApp.idle()
        assertTrue(TestApp.visibleTexts(trip).contains("Hacia el destino final 🏁"))
        assertEquals(listOf("✓ Completada", "✓ Completada"), trip.markers.map { it.snippet })
    }

    /** The driver's unread messages badge the chat button; the chat it opens reads them; the client's typing flag. */
    @Test
    fun chatBadgeClearsOnceTheChatReadsTheMessages() {
        val (trip, booking) = trip("accept")
        val chats = rtdb.getReference("chats/${booking.id}")
        // An unread message (leido false) from the driver, which must raise the badge count to 1.
        chats.child("messages").push().setValue(mapOf("senderId" to "driver-7", "texto" to "Ya casi llego", "timestamp" to 1L, "leido" to false))
        TestApp.idle()
        assertTrue(trip.binding.chatBadge.isShown)
        assertEquals("1", trip.binding.chatBadge.text.toString())

        trip.binding.secondaryButton.performClick()
        // secondaryButton opens the chat; its nombreOtro extra joins the driver's first name and
        // plate.
        val chat = TestApp.start(ChatActivity::class.java, TestApp.nextStarted(trip)!!.also { assertEquals("Luis · ABC123", it.getStringExtra("nombreOtro")) })
        assertTrue(TestApp.visibleTexts(chat).contains("Ya casi llego"))
        // Once the chat has shown the message, the badge on the trip screen is gone.
        assertFalse(trip.binding.chatBadge.isShown)

        var typing: Any? = null
        chats.child("typing/$uid").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { typing = snapshot.value }
            override fun onCancelled(error: DatabaseError) = Unit
        })
        chat.binding.messageInput.setText("Ya")
        // At 1500 ms after the first key the flag is set; a second key then restarts the wait, so
        // 1500 ms later it is still true, and only after 600 ms more, 2100 ms since the last key,
        // is the flag removed.
        TestApp.idle(1500)
        assertEquals(true, typing)
        chat.binding.messageInput.setText("Ya bajo")
        TestApp.idle(1500)
        assertEquals(true, typing) // two seconds count from the last key
        TestApp.idle(600)
        assertEquals(null, typing)
    }

    /** The chat stops listening while hidden and listens again on return: what came meanwhile shows, once each. */
    @Test
    fun chatShowsTheMessagesThatCameWhileItWasHidden() {
        val messages = rtdb.getReference("chats/b-3/messages")
        // buildActivity keeps the controller so the chat can be paused, stopped and resumed by
        // hand.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("idBooking", "b-3")).setup()
        messages.push().setValue(mapOf("senderId" to "driver-7", "texto" to "Hola", "timestamp" to 1L, "leido" to false)); TestApp.idle()
        // The second message is written while the chat is stopped, so it can only show through
        // listening again on resume.
        chat.pause().stop()
        messages.push().setValue(mapOf("senderId" to "driver-7", "texto" to "Ya llegué", "timestamp" to 2L, "leido" to false)); TestApp.idle()
        chat.restart().resume(); TestApp.idle()
        val texts = TestApp.visibleTexts(chat.get())
        // Each text must appear exactly once, so resuming neither loses the message sent meanwhile
        // nor repeats the first.
        assertEquals(listOf(1, 1), listOf("Hola", "Ya llegué").map { t -> texts.count { it == t } })
    }

    /** Offline the chat keeps the typed text and sends nothing; once the network is back it sends. */
    @Test
    fun offlineChatKeepsTheTextUntilTheNetworkReturns() {
        val app = RuntimeEnvironment.getApplication()
        val chat = TestApp.start(ChatActivity::class.java, Intent(app, ChatActivity::class.java).putExtra("idBooking", "b-2"))
        // The chat starts with the offline bar shown.
        assertTrue(chat.binding.offlineBar.isShown)
        chat.binding.messageInput.setText("Ya voy")
        // Offline, sending only shows a toast and leaves the typed text in place.
        chat.binding.sendButton.performClick()
        assertEquals("Sin conexion. Verifica tu red.", ShadowToast.getTextOfLatestToast())
        assertEquals("Ya voy", chat.binding.messageInput.text.toString())
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Calls onAvailable on every network callback the app registered, standing for the network
        // coming back.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        TestApp.idle()
        assertFalse(chat.binding.offlineBar.isShown)
        chat.binding.sendButton.performClick()
        TestApp.idle()
        // Once online the same click sends: the input is cleared and the message is shown.
        assertEquals("", chat.binding.messageInput.text.toString())
        assertTrue(TestApp.visibleTexts(chat).contains("Ya voy"))
    }

    /** Cancel asks first; it holds only while the booking is still cancellable (not once the driver started). */
    @Test
    fun cancelDuringTheTripOnlyBeforeItStarts() {
        // Runs the same flow twice, with the driver starting the trip between the dialog opening
        // and the confirmation, and without.
        for (startedMeanwhile in listOf(true, false)) {
            val (trip, booking) = trip("accept")
            assertTrue(TestApp.visibleTexts(trip).contains("Cancelar viaje"))
            trip.binding.cancelButton.performClick()
            val sheet = ShadowDialog.getLatestDialog()
            // The status changes after the cancel sheet is open, so the check must happen at
            // confirmation time, not when the sheet opens.
            if (startedMeanwhile) booking.update("status", "started").also { TestApp.idle() }
            // inputDialog is the sheet's confirm view.
            sheet.findViewById<View>(R.id.inputDialog).performClick()
            TestApp.idle()
            // When started meanwhile, the booking keeps its status, a refusal toast shows and the
            // screen stays open; otherwise the booking becomes cancel and the screen finishes.
            assertEquals(if (startedMeanwhile) "started" else "cancel", status(booking))
            assertEquals(if (startedMeanwhile) "No se puede cancelar en este momento" else "Servicio cancelado", ShadowToast.getTextOfLatestToast())
            assertEquals(!startedMeanwhile, trip.isFinishing)
        }
    }

    /** Paid (cash, confirmed by the driver): the summary asks for stars, saves them on the trip's history, goes home. */
    @Test
    fun ratingAtTheEndIsSavedOnTheHistoryAndGoesHome() {
        // Runs once without and once with a Histories document for the booking.
        for (historyKept in listOf(false, true)) {
            val (trip, booking) = trip("arrived_to_destination", "metodoPago" to "Efectivo", "finalPrice" to 12500.0)
            if (historyKept) db.collection("Histories").document(booking.id).set(mapOf("idClient" to uid, "idDriver" to "driver-7"))
            // The driver's payment confirmation is what brings up the summary dialog.
            booking.update("pagoConfirmado", true)
            TestApp.idle()
            val summary = ShadowDialog.getLatestDialog()
            val finish = summary.window!!.decorView.findViewsWithText("FINALIZAR VIAJE").single() as Button
            finish.performClick()
            // Finishing with no stars is refused with a toast and the summary stays open.
            assertEquals("Por favor califica a tu autypp", ShadowToast.getTextOfLatestToast())
            assertTrue(summary.isShowing)
            summary.window!!.decorView.findRating()!!.rating = 4f
            finish.performClick()
            TestApp.idle()
            val history = db.collection("Histories").document(booking.id).get().also { TestApp.idle() }.result
            // The rating lands on Histories only when that document already existed; otherwise
            // calificationToDriver stays null.
            assertEquals(if (historyKept) 4.0 else null, history.getDouble("calificationToDriver"))
            assertFalse(summary.isShowing)
            // Either way the summary closes, the map opens and the trip screen finishes.
            assertEquals(MapaActivity::class.java.name, TestApp.nextStarted(trip)!!.component!!.className)
            assertTrue(trip.isFinishing)
        }
    }

    /** A refused card charge: "Reintentar" charges again; "Pagar directo al conductor" waits for the driver's word. */
    @Test
    fun declinedChargeIsRetriedOrPaidToTheDriver() {
        // Gives the client a saved card, the payment source a card charge uses.
        db.collection("Clients").document(uid).set(mapOf("metodosPago" to mapOf("tarjetas" to listOf(mapOf("paymentSourceId" to "ps1")))))
        for (retry in listOf(true, false)) {
            // The charge answer is set before the trip opens, so the arrival at destination
            // already meets a declined charge.
            CallableHandlers.setAnswer("cobrarAlFinalizar", "DECLINED")
            val (trip, booking) = trip("arrived_to_destination", "metodoPago" to "Tarjeta déb/créd", "finalPrice" to 12500.0)
            val failure = ShadowDialog.getLatestDialog().window!!.decorView
            assertEquals(1, failure.findViewsWithText("Pago no completado").size)
            if (retry) {
                // The next charge is approved, so retrying ends at the arrival dialog.
                CallableHandlers.setAnswer("cobrarAlFinalizar", "APPROVED")
                failure.findViewsWithText("Reintentar").single().performClick()
            } else {
                failure.findViewsWithText("Pagar directo al conductor").single().performClick()
                TestApp.idle()
                // Paying the driver directly records "Soporte / Manual" and waits for the driver,
                // whose confirmation then leads to the arrival dialog.
                assertEquals("Soporte / Manual", booking.get().also { TestApp.idle() }.result.getString("metodoPagoFinal"))
                assertEquals("Esperando confirmación del conductor...", trip.binding.tripStatusText.text.toString())
                booking.update("pagoConfirmado", true)
            }
            TestApp.idle()
            assertEquals(1, ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText("¡Llegaste a tu destino!").size)
        }
        // Leaves the callable answering DECLINED, as at the start of each round.
        CallableHandlers.setAnswer("cobrarAlFinalizar", "DECLINED")
    }

    /**
     * View.findViewsWithText with FIND_VIEWS_WITH_TEXT also matches text that only contains the
     * searched words, ignoring case, so callers use single() or size checks to be sure of one
     * match.
     */
    private fun View.findViewsWithText(text: String) = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    /**
     * Depth-first search returning the first RatingBar in the tree, or null if there is none.
     */
    private fun View.findRating(): RatingBar? = this as? RatingBar
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).findRating() } }
}

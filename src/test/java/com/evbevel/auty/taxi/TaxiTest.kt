/*
 * Exercises the taxi flow. It covers the home screen's quick destination, SolicitudActivity's
 * route and fare, ServicioActivity's driver search and waiting list, and MapTripActivity and
 * ChatActivity. Each test seeds Firestore, GeoFire or realtime-database data, starts a screen with
 * TestApp, and drives it through views, shadows or public fields. It then checks fares, Intent
 * extras and the documents the screens write. setUp resets state, signs a client in and places the
 * device at 4.65, -74.06, the same point searchIntent uses as origin. Fare assertions add
 * surchargeNow so they hold at any time of day.
 */
package com.evbevel.auty.taxi

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Address
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.helpers.TariffCalculator
import com.evbevel.auty.R
import com.evbevel.auty.TestApp
import com.evbevel.auty.activities.ChatActivity
import com.evbevel.auty.activities.MapTripActivity
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.ServicioActivity
import com.evbevel.auty.activities.SolicitudActivity
import com.evbevel.auty.fragments.MetodoPagoBottomSheet
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Locale
import com.google.android.libraries.places.R as PlacesR

@RunWith(RobolectricTestRunner::class)
class TaxiTest {
    /**
     * Client signed in by setUp; bookings are looked up by it as idClient.
     */
    private lateinit var uid: String
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = FirebaseFirestore.getInstance()

    /** The city fare's night, Sunday and holiday surcharge at the device's clock now, times the ×1.5 of high demand. */
    private val surchargeNow = 1.5 * (TariffCalculator.computeCityFare("bogota", 0.0, false) -
        TariffCalculator.computeCityFare("bogota", 0.0, false, Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 16, 12, 0) }))

    @Before
    fun setUp() {
        TestApp.reset()
        uid = TestApp.signIn()
        // Device position before any screen starts; the city-tariff test moves it for each case.
        TestApp.locate(4.65, -74.06)
    }

    /** The user answers the screen's location request with "allow". */
    private fun allowLocation(activity: Activity) {
        // Grants the permission in the shadow, then answers the screen's last request. IntArray(1)
        // holds a single 0, which is PackageManager.PERMISSION_GRANTED, so the screen sees an
        // allow.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(1))
        TestApp.idle()
    }

    private fun requestScreen(destination: String?, lat: Double, lng: Double, city: String): SolicitudActivity {
        // Denying first makes the request screen ask for location itself, so allowLocation has a
        // pending request to answer.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val mapa = TestApp.start(MapaActivity::class.java)
        // Goes through the home screen's goToSolicitud and then starts the Intent it launched, so
        // the extras are exactly those home sends.
        mapa.goToSolicitud(destination, lat, lng)
        val solicitud = TestApp.start(SolicitudActivity::class.java, TestApp.nextStarted(mapa))
        // Seeds the geocoder with one address named "<destination>, <city>", using "Centro" when
        // destination is null, with locality set to [city].
        shadowOf(solicitud.geocoder).setFromLocation(listOf(Address(Locale("es", "CO")).apply {
            setAddressLine(0, "${destination ?: "Centro"}, $city"); latitude = lat; longitude = lng; locality = city; countryCode = "CO"
        }))
        allowLocation(solicitud)
        // The long idle after the grant lets location, route and fare settle before the caller
        // asserts.
        TestApp.idle(4000)
        return solicitud
    }

    private fun searchIntent() = Intent(app, ServicioActivity::class.java)
        .putExtra("OriginLatLng", LatLng(4.65, -74.06)).putExtra("DestinationLatLng", LatLng(4.69, -74.05))
        .putExtra("OriginName", "Calle 80").putExtra("DestinationName", "Calle 100").putExtra("Servicio", "Viaje")
        .putExtra("MinPrice", 20700.0).putExtra("MaxPrice", 20700.0).putExtra("Distance", 4.6).putExtra("MetodoPago", "Efectivo")

    /** Home's quick destination → taxi request: origin from the device, route, demand fare, a stop, payment method, confirm → driver search. */
    @Test
    fun taxiRequestFromHomeOpensDriverSearchWithTheFare() {
        val solicitud = requestScreen("Calle 100", 4.69, -74.05, "Bogotá")
        // The fare label is "$" plus a US-grouped whole number; with no surcharge, 20700 shows as
        // "$20,700".
        assertTrue(TestApp.waitFor { TestApp.visibleTexts(solicitud).contains("$" + "%,.0f".format(Locale.US, 20700 + surchargeNow)) })
        solicitud.binding.addStopCard.performClick() // a stop on the way: the route is asked again through it
        TestApp.idle()
        // The stop field's search resolves to this single place.
        shadowOf(Places.getGeocoder()).setFromLocation(listOf(Address(Locale("es", "CO")).apply {
            featureName = "Parque 93"; latitude = 4.676; longitude = -74.048; countryCode = "CO"
        }))
        solicitud.binding.stopsContainer.findViewById<EditText>(PlacesR.id.places_autocomplete_search_input).apply {
            setText("Parque 93"); onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        TestApp.idle()
        // Three points, origin then stop then destination, show the route was redrawn through the
        // stop.
        assertEquals(3, solicitud.routePolylineOuter!!.points.size)
        // cardView opens the payment sheet, and choosing the card option sets the method name the
        // search receives.
        solicitud.binding.cardView.performClick()
        TestApp.idle()
        val sheet = solicitud.supportFragmentManager.findFragmentByTag("MetodoPagoBottomSheet") as MetodoPagoBottomSheet
        sheet.requireView().findViewById<View>(R.id.optionTarjeta).performClick()
        TestApp.idle()
        Thread.sleep(3000) // taps within 3 s of the map's last move are ignored (the app reads the wall clock)
        solicitud.binding.requestPanel.confirmButton.performClick()
        val next = TestApp.nextStarted(solicitud)!!
        assertEquals(ServicioActivity::class.java.name, next.component!!.className)
        assertEquals("Calle 100, Bogotá", next.getStringExtra("DestinationName"))
        assertEquals(21200.0 + surchargeNow, next.getDoubleExtra("MinPrice", 0.0), 0.0) // the fare of the route through the stop
        assertEquals("alta", next.getStringExtra("NivelDemanda")) // no driver near: the demand level the trip's banner reads
        // The distance through the stop is 4.73 km. At 30 km/h that is 4.73 / 30 × 60 ≈ 9.46 min,
        // which matches the Time checked next within 0.05.
        assertEquals(4.73, next.getDoubleExtra("Distance", 0.0), 0.01)
        assertEquals(9.5, next.getDoubleExtra("Time", 0.0), 0.05) // the route's duration (30 km/h)
        assertEquals("Tarjeta déb/créd", next.getStringExtra("MetodoPago"))
        // Stops travel as two parallel lists, coordinates in ExtraStops and names in
        // ExtraStopsNames, in the same order.
        assertEquals(listOf(LatLng(4.676, -74.048)), next.getParcelableArrayListExtra("ExtraStops", LatLng::class.java))
        assertEquals(listOf("Parque 93"), next.getStringArrayListExtra("ExtraStopsNames"))
    }

    /** An origin picked in the origin field replaces the device's: the route is asked again from it, and the fare follows. */
    @Test
    fun originPickedInTheOriginFieldMovesTheRouteAndTheFare() {
        val solicitud = requestScreen("Calle 100", 4.69, -74.05, "Bogotá")
        // The first fare, computed from the device origin, is kept as the baseline.
        assertTrue(TestApp.waitFor { solicitud.isFareReady })
        val fromDevice = solicitud.estimatedFare
        shadowOf(Places.getGeocoder()).setFromLocation(listOf(Address(Locale("es", "CO")).apply {
            featureName = "Calle 26"; latitude = 4.62; longitude = -74.07; countryCode = "CO"
        }))
        // The origin field is a Places autocomplete fragment. A search there replaces originLatLng
        // and starts the route from it. 4.62 lies farther from the 4.69 destination than 4.65
        // does, so the fare must rise.
        val origin = solicitud.supportFragmentManager.findFragmentById(R.id.solicitudOrigin) as AutocompleteSupportFragment
        origin.requireView().findViewById<EditText>(PlacesR.id.places_autocomplete_search_input).apply {
            setText("Calle 26"); onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        TestApp.idle()
        assertEquals(LatLng(4.62, -74.07), solicitud.originLatLng)
        assertEquals(LatLng(4.62, -74.07), solicitud.routePolylineOuter!!.points.first())
        assertTrue(TestApp.waitFor { solicitud.estimatedFare > fromDevice })
    }

    /** Outside the demand zone the city tariff (base + per km); outside the operative zone a warning; no destination, no request. */
    @Test
    fun cityTariffCoverageAndRequestWithoutDestination() {
        // City tariff stored under the lower-case city name. Fare = base + per_km × km, so the 4.0
        // km route below costs 4000 + 1200 × 4.0 = 8800.
        db.collection("tariffs").document("la calera").set(mapOf("base" to 4000.0, "per_km" to 1200.0))
        TestApp.locate(4.72, -73.97)
        val calera = requestScreen("Alto del Sisga", 4.75, -73.95, "La Calera")
        assertTrue(TestApp.waitFor { calera.isFareReady })
        assertEquals(4.0, calera.estimatedDistance, 0.01)
        assertEquals(4000 + 1200 * calera.estimatedDistance, calera.estimatedFare, 0.001)
        assertEquals("LA CALERA", calera.binding.bottomPanel.infoText.text.toString())
        assertTrue(calera.followCamera)

        // Medellín is outside coverage and no destination is given. The screen warns, keeps the
        // request button disabled, and on confirm shows a toast instead of opening the search.
        TestApp.locate(6.25, -75.57)
        val medellin = requestScreen(null, 6.25, -75.57, "Medellín")
        assertTrue(TestApp.waitFor { TestApp.visibleTexts(medellin).contains("⚠️ Tu origen está fuera de la zona de cobertura de Movilo.") })
        assertTrue(!medellin.binding.bottomPanel.requestButton.isEnabled)
        Thread.sleep(3000) // taps within 3 s of the map's last move are ignored
        medellin.binding.requestPanel.confirmButton.performClick()
        assertEquals("Asegúrate de que el origen y destino estén definidos.", ShadowToast.getTextOfLatestToast())
        // Drains every launched Intent and checks that none of them is the driver search.
        assertTrue(generateSequence { TestApp.nextStarted(medellin) }.none { it.component?.className == ServicioActivity::class.java.name })
    }

    /** A destination the geocoder can't find is named in the screen's message. */
    @Test
    fun unknownDestinationIsNamed() {
        // Opened directly with a free-text destination and no address seeded for it, so the
        // message names the text as not found.
        val solicitud = TestApp.start(SolicitudActivity::class.java, Intent(app, SolicitudActivity::class.java).putExtra("destino_ia", "calle falsa 123"))
        allowLocation(solicitud)
        TestApp.idle(4000)
        assertTrue(TestApp.waitFor { solicitud.binding.messageText.text.toString() == "No se encontró: calle falsa 123" })
    }

    /** The fixed-fare rule: a fare stored for the destination wins over the demand fare. */
    @Test
    fun fixedFareForTheDestinationWins() {
        // The fixed fare's id is the lower-cased full destination. It matches the address
        // requestScreen seeds for this test, "Aeropuerto, Bogotá", and the label then shows
        // "$35,000" with the city.
        db.collection("fixed_fares").document("aeropuerto, bogotá").set(mapOf("price" to 35000.0, "city_name" to "Bogotá"))
        TestApp.idle()
        val solicitud = requestScreen("Aeropuerto", 4.70, -74.14, "Bogotá")
        assertTrue(TestApp.waitFor { TestApp.visibleTexts(solicitud).containsAll(listOf("$35,000", "Bogotá")) })
        assertEquals(35000.0, solicitud.estimatedFare, 0.0)
    }

    /** A booking is created, drivers are searched with a growing radius, the found one accepts → the trip opens. */
    @Test
    fun driverSearchFindsADriverWhoseAcceptanceOpensTheTrip() {
        // One driver 0.01° north of the search origin, the only driver seeded.
        db.collection("Drivers").document("driver-7").set(mapOf("name" to "Luis"))
        GeoFire(FirebaseDatabase.getInstance().getReference("Locations")).setLocation("driver-7", GeoLocation(4.66, -74.06))
        TestApp.idle()
        val search = TestApp.start(ServicioActivity::class.java, searchIntent())
        TestApp.idle(1000)
        // The search writes one booking for this client, with the search's MinPrice as minprice
        // and the found driver as idDriver.
        val booking = db.collection("Bookings").whereEqualTo("idClient", uid).get().also { TestApp.idle() }.result.documents.single()
        assertEquals(20700.0, booking.getDouble("minprice")!!, 0.0)
        assertEquals("driver-7", booking.getString("idDriver"))
        // A status of accept, as the driver's side would write it, makes the search open the trip
        // for that booking id.
        booking.reference.update("status", "accept")
        TestApp.idle()
        val trip = TestApp.nextStarted(search)!!
        assertEquals(MapTripActivity::class.java.name, trip.component!!.className)
        assertEquals(booking.id, trip.getStringExtra("idBooking"))
    }

    private fun bookingOf(id: String) = db.collection("Bookings").document(id).get().also { TestApp.idle() }.result

    /** The nearest driver doesn't answer in 30 s: the next one is asked; once the trip opens, the closed search leaves the booking alone. */
    @Test
    fun driverSearchAsksTheNextDriverWhenOneDoesNotAnswer() {
        // driver-7 at 4.66 is 0.01° from the 4.65 origin and driver-8 at 4.68 is 0.03° away, so
        // driver-7 is asked first.
        val geoFire = GeoFire(FirebaseDatabase.getInstance().getReference("Locations"))
        for ((id, lat) in listOf("driver-7" to 4.66, "driver-8" to 4.68)) {
            db.collection("Drivers").document(id).set(mapOf("name" to id))
            geoFire.setLocation(id, GeoLocation(lat, -74.06))
        }
        TestApp.idle()
        val search = TestApp.start(ServicioActivity::class.java, searchIntent())
        TestApp.idle(1000)
        val id = search.bookingId!!
        assertEquals("driver-7", bookingOf(id).getString("idDriver"))
        // Thirty seconds with no answer move the booking on to the next driver.
        TestApp.idle(30_000)
        assertEquals("driver-8", bookingOf(id).getString("idDriver"))
        db.collection("Bookings").document(id).update("status", "accept")
        TestApp.idle()
        assertEquals(MapTripActivity::class.java.name, TestApp.nextStarted(search)!!.component!!.className)
        // Only one trip screen is opened.
        assertNull(TestApp.nextStarted(search))
        // A cancel after the trip opened, with a further second to run, leads to no new
        // assignment.
        db.collection("Bookings").document(id).update("status", "cancel")
        TestApp.idle(1000)
        assertEquals("driver-8", bookingOf(id).getString("idDriver"))
    }

    /** No driver within the largest radius: the client joins the waiting list, which expires back to the map. */
    @Test
    fun noDriverNearbyLeadsToTheWaitingListWhichExpires() {
        // No driver is seeded, so the search finds nobody and offers the 5-minute wait.
        val search = TestApp.start(ServicioActivity::class.java, searchIntent())
        TestApp.idle(1000)
        assertTrue(TestApp.visibleTexts(search).containsAll(listOf("Sin Taxis cercanos", "Esperar 5 min")))
        // Here exitButton is the wait choice: the booking moves to waiting_list and the banner
        // shows the wait mode.
        search.binding.exitButton.performClick()
        TestApp.idle()
        assertEquals("waiting_list", bookingOf(search.bookingId!!).getString("status"))
        assertTrue(TestApp.visibleTexts(search).contains("MODO ESPERA: 5 MIN"))
        // After five idle minutes the booking is marked expired, a toast is shown, and the map is
        // opened.
        TestApp.idle(5 * 60_000L)
        assertEquals("expired", bookingOf(search.bookingId!!).getString("status"))
        assertEquals("Tiempo de espera agotado", ShadowToast.getTextOfLatestToast())
        assertEquals(MapaActivity::class.java.name, TestApp.nextStarted(search)!!.component!!.className)
    }

    /** An accepted booking reopens its trip; one still without a driver is cancelled and sent again; cancel marks it. */
    @Test
    fun activeBookingIsResumedOrSentAgainAndCancelMarksIt() {
        // An accepted booking of this client is resumed at once: the search launches the trip with
        // its id instead of creating a booking.
        val accepted = db.collection("Bookings").document()
        accepted.set(mapOf("idClient" to uid, "idDriver" to "driver-7", "status" to "accept"))
        TestApp.idle()
        val resumed = TestApp.start(ServicioActivity::class.java, searchIntent())
        assertEquals(accepted.id, TestApp.nextStarted(resumed)!!.getStringExtra("idBooking"))
        // Once finished, this booking no longer counts as active for the next start.
        accepted.update("status", "finished")
        val waiting = db.collection("Bookings").document()
        // A waiting_list booking with an empty driver is cancelled as client_cancelled, and a new
        // booking in create replaces it.
        waiting.set(mapOf("idClient" to uid, "idDriver" to "", "status" to "waiting_list"))
        TestApp.idle()
        val search = TestApp.start(ServicioActivity::class.java, searchIntent())
        TestApp.idle(1000)
        assertEquals("client_cancelled", bookingOf(waiting.id).getString("status"))
        assertEquals("create", bookingOf(search.bookingId!!).getString("status"))
        // Cancel marks the new booking client_cancelled and returns to the map.
        search.binding.cancelButton.performClick()
        TestApp.idle()
        assertEquals("client_cancelled", bookingOf(search.bookingId!!).getString("status"))
        assertEquals(MapaActivity::class.java.name, TestApp.nextStarted(search)!!.component!!.className)
    }

    /** The driver's side moves the trip: accepted with the driver shown, the car follows LocationsWorking, arrival. */
    @Test
    fun tripFollowsTheDriversStatusAndPosition() {
        // Name and plate are stored in lower case; the card capitalises the first word of nombre
        // and upper-cases placa.
        db.collection("Drivers").document("driver-7").set(mapOf("nombre" to "luis pérez", "placa" to "abc123"))
        val booking = db.collection("Bookings").document()
        booking.set(mapOf("idClient" to uid, "idDriver" to "driver-7", "status" to "accept", "minprice" to 20700.0,
            "originLat" to 4.65, "originLng" to -74.06, "destinationLat" to 4.69, "destinationLng" to -74.05))
        TestApp.idle()
        val trip = TestApp.start(MapTripActivity::class.java, Intent(app, MapTripActivity::class.java).putExtra("idBooking", booking.id))
        assertTrue(TestApp.visibleTexts(trip).containsAll(listOf("El autypp va en camino 🚕", "Luis · ABC123")))
        shadowOf(trip.tts).onInitListener.onInit(TextToSpeech.SUCCESS) // the voice engine is ready
        // A position under LocationsWorking, with l holding lat then lng, moves the driver marker
        // to it.
        FirebaseDatabase.getInstance().getReference("LocationsWorking/driver-7").setValue(mapOf("l" to listOf(4.66, -74.06)))
        TestApp.idle()
        assertEquals(LatLng(4.66, -74.06), trip.driverMarker!!.position)
        // The arrived status changes the title, and the spoken message uses the driver's
        // capitalised first name.
        booking.update("status", "arrived")
        TestApp.idle()
        assertTrue(TestApp.visibleTexts(trip).contains("¡Tu autypp llegó! 🚕"))
        assertEquals("Luis llegó al punto de recogida. Está esperando afuera.", shadowOf(trip.tts).lastSpokenText)
    }

    /** Chat: the driver's message appears and is marked read, the typing flag shows, sending adds the client's message. */
    @Test
    fun chatShowsTheDriversMessagesAndSendsTheClients() {
        // Gives the active network internet capability before the chat starts.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        val chats = FirebaseDatabase.getInstance().getReference("chats/b-1")
        // One unread driver message already exists under messages before the chat opens.
        chats.child("messages").push().setValue(mapOf("senderId" to "driver-7", "texto" to "Ya llegué", "timestamp" to 1L, "leido" to false))
        val chat = TestApp.start(ChatActivity::class.java, Intent(app, ChatActivity::class.java).putExtra("idBooking", "b-1").putExtra("nombreOtro", "Luis"))
        // The driver's flag under typing/<driverId> makes the typing indicator show.
        chats.child("typing/driver-7").setValue(true)
        TestApp.idle(500)
        assertTrue(TestApp.visibleTexts(chat).containsAll(listOf("Luis", "Ya llegué")))
        assertTrue(chat.binding.typingIndicator.isShown)
        chat.binding.messageInput.setText("Ya voy bajando")
        chat.binding.sendButton.performClick()
        TestApp.idle(500)
        var messages = listOf<DataSnapshot>()
        // Reads the messages back through a listener, in push-key order: the driver's message
        // first, then the client's.
        chats.child("messages").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { messages = snapshot.children.toList() }
            override fun onCancelled(error: DatabaseError) = Unit
        })
        TestApp.idle()
        // Opening the chat marked the driver's message read, while the client's own message starts
        // unread.
        assertEquals(listOf(true, false), messages.map { it.child("leido").value })
        assertEquals(listOf("driver-7", uid), messages.map { it.child("senderId").value })
        assertTrue(TestApp.visibleTexts(chat).contains("Ya voy bajando"))
    }
}

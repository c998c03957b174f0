/*
 * Exercises the home map screen under Robolectric. Each test seeds Firestore documents or GeoFire
 * locations through small helpers, opens MapaActivity, and drives its views, dialogs and activity
 * results. It then checks view texts, public fields, or the Intent the screen launched. setUp
 * resets TestApp, signs a client in and grants fine location before every test, so each test can
 * use uid and feed positions through TestApp.locate. Most writes and clicks are followed by
 * TestApp.idle before anything is asserted. started() takes the next launched Intent, so expected
 * launches are checked in the order they happened.
 */
package com.evbevel.auty.home

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Address
import android.speech.RecognizerIntent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.evbevel.auty.R
import com.evbevel.auty.TestApp
import com.evbevel.auty.activities.HistorialActivity
import com.evbevel.auty.activities.MapTripActivity
import com.evbevel.auty.activities.MapTripGruaActivity
import com.evbevel.auty.activities.MapTripMudanzaActivity
import com.evbevel.auty.activities.MapTripReservaActivity
import com.evbevel.auty.activities.EsperaMudanzaActivity
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.MisReservasActivity
import com.evbevel.auty.activities.PerfilUsuarioActivity
import com.evbevel.auty.activities.ProgramandoActivity
import com.evbevel.auty.activities.ServicioGruaActivity
import com.evbevel.auty.activities.SolicitudActivity
import com.evbevel.auty.activities.SolicitudMudanzaActivity
import com.evbevel.auty.notification.NotificationAuty
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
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
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Id of the client signed in for this test; seeded Histories, Clients and bookings use it as
     * idClient so the home screen treats them as this user's.
     */
    private lateinit var uid: String
    /**
     * Declared as getters, so each access calls getInstance or getApplication at that moment
     * rather than once at construction.
     */
    private val db get() = FirebaseFirestore.getInstance()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The uid captured by signIn comes after the reset, so it belongs to this test's state;
        // the location grant lets MapaActivity use the positions that TestApp.locate feeds in.
        TestApp.reset()
        uid = TestApp.signIn()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * set replaces any earlier document at that id; the idle lets the screen's listeners see the
     * write before the next step.
     */
    private fun put(col: String, id: String, data: Map<String, Any?>) { db.collection(col).document(id).set(data); TestApp.idle() }

    /**
     * The extra 500 ms idle gives the screen's Firestore and GeoFire listeners time to fill the
     * cards before anything is asserted.
     */
    private fun home() = TestApp.start(MapaActivity::class.java).also { TestApp.idle(500) }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * The !! makes a missing launch fail outright, and the class-name check rejects a launch of a
     * different screen; the Intent is returned so callers can read its extras.
     */
    private fun <T> started(a: Activity, type: Class<T>): Intent {
        val next = TestApp.nextStarted(a)!!
        assertEquals(type.name, next.component!!.className)
        return next
    }

    /** Runs the Places search screen the home screen opened, picking [line], and hands its result back. */
    private fun pick(home: MapaActivity, line: String, lat: Double, lng: Double) {
        // Takes the pending startActivityForResult request, so the same request Intent can be
        // paired with the result fed back below.
        val request = shadowOf(home).nextStartedActivityForResult
        Places.initialize(app, "k")
        // Seeds the geocoder with this single address, so typing [line] and searching resolves to
        // [lat], [lng].
        shadowOf(Places.getGeocoder()).setFromLocation(listOf(Address(Locale("es", "CO")).apply { setAddressLine(0, line); latitude = lat; longitude = lng; countryCode = "CO" }))
        val search = Robolectric.buildActivity(AutocompleteActivity::class.java, request.intent).setup().get()
        val input = search.findViewById<EditText>(com.google.android.libraries.places.R.id.places_autocomplete_search_input)
        input.setText(line)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestApp.idle(500)
        // Hands the search screen's own result code and data back to the home screen, so the pick
        // takes the same path as a real Places result.
        shadowOf(home).receiveResult(request.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        TestApp.idle(500)
    }

    /** The texts of the dialog shown last. */
    private fun dialogTexts(): List<String> = mutableListOf<String>().also { texts(ShadowDialog.getLatestDialog().window!!.decorView, it) }
    /**
     * Depth-first walk over the view tree that collects every non-blank TextView text. Button
     * labels are TextViews too, so they are included, while empty placeholders never appear in the
     * list.
     */
    private fun texts(v: View, out: MutableList<String>) {
        if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
    }

    @Test
    fun locationPlacesUserAndNearbyDriversReachTheDemandCard() {
        val geo = GeoFire(FirebaseDatabase.getInstance().getReference("Locations"))
        val home = home()
        // A device fix at 4.65, -74.06 with bearing 90; the user marker must take both position
        // and rotation, and the camera must centre on it.
        TestApp.locate(4.65, -74.06, 90f)
        TestApp.idle(2000)
        assertEquals(4.65, home.userMarker!!.position.latitude, 1e-9)
        assertEquals(90f, home.userMarker!!.rotation)
        assertEquals(4.65, home.googleMap!!.cameraPosition.target.latitude, 1e-6)
        assertEquals("• Buscando...", text(home, R.id.tvConductoresCerca)) // no driver near yet
        assertEquals(View.GONE, home.findViewById<View>(R.id.card_ultimo_viaje).visibility) // no last trip
        // cerca is 0.001° from the user in each axis, roughly 150 m. lejos is 0.25° and 0.24°
        // away, tens of kilometres. So only cerca is counted.
        geo.setLocation("cerca", GeoLocation(4.651, -74.061))
        geo.setLocation("lejos", GeoLocation(4.9, -74.3))
        TestApp.idle(500)
        assertEquals(1, home.nearbyDrivers)
        assertEquals("• 1 disponibles", text(home, R.id.tvConductoresCerca))
        // A second near driver raises the count to 2 while the screen stays open.
        geo.setLocation("otro", GeoLocation(4.652, -74.062))
        TestApp.idle(500)
        assertEquals(2, home.nearbyDrivers)
        // Deleting the two near keys from the realtime database takes the count back to 0 and the
        // label back to its searching text; lejos was never counted.
        FirebaseDatabase.getInstance().getReference("Locations/cerca").setValue(null)
        FirebaseDatabase.getInstance().getReference("Locations/otro").setValue(null)
        TestApp.idle(500)
        assertEquals(0, home.nearbyDrivers)
        assertEquals("• Buscando...", text(home, R.id.tvConductoresCerca))
    }

    private fun doc(col: String, id: String) = db.collection(col).document(id).get().also { TestApp.idle() }.result

    /**
     * The row is found by name in the adapter rather than by position. Scrolling, measuring and a
     * wide layout make the RecyclerView bind that row, so its view holder exists to be clicked.
     */
    private fun tapService(home: MapaActivity, name: String) {
        val rv = home.findViewById<RecyclerView>(R.id.rvServicios)
        val i = home.serviceAdapter.items.indexOfFirst { it.name == name }
        rv.scrollToPosition(i); rv.measure(0, 0); rv.layout(0, 0, 4000, 400)
        rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        TestApp.idle()
    }

    @Test
    fun servicesOpenTheirRequestScreensUnlessTurnedOff() {
        // Four enabled services and one with status false. The adapter must hold only the four
        // enabled ones, compared sorted because their order is not asserted.
        for ((id, name) in listOf("1" to "Viaje", "2" to "Grua", "3" to "Mudanza", "4" to "Reserva")) put("Services", id, mapOf("name" to name, "status" to true, "iconUrl" to "u$id"))
        put("Services", "5", mapOf("name" to "Moto", "status" to false))
        val home = home()
        assertEquals(listOf("Viaje", "Grua", "Mudanza", "Reserva").sorted(), home.serviceAdapter.items.map { it.name }.sorted())
        tapService(home, "Viaje")
        val taxi = started(home, SolicitudActivity::class.java)
        assertEquals("Viaje", taxi.getStringExtra("Servicio"))
        // No driver was placed in GeoFire, so the count passed on is 0; the -1 default tells a
        // missing extra apart from 0.
        assertEquals(0, taxi.getIntExtra("conductoresCerca", -1))
        tapService(home, "Grua"); started(home, ServicioGruaActivity::class.java)
        tapService(home, "Mudanza"); started(home, SolicitudMudanzaActivity::class.java)
        tapService(home, "Reserva"); started(home, ProgramandoActivity::class.java)

        // The config changes while the screen is open. The maintenance dialog appears, a Grua tap
        // launches nothing, and Reserva, which the config does not mention, still opens.
        put("Configs", "servicios", mapOf("gruaEnabled" to false, "maintenanceMode" to true))
        assertTrue(dialogTexts().contains("Estamos en mantenimiento"))
        tapService(home, "Grua")
        assertNull(TestApp.nextStarted(home))
        tapService(home, "Reserva"); started(home, ProgramandoActivity::class.java)
    }

    @Test
    fun serviceChooserSheetOpensTheChosenService() {
        val home = home()
        // The chooser sheet opens on a long press of the request button, not on a plain click.
        home.findViewById<View>(R.id.btnSolicitar).performLongClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(dialogTexts().containsAll(listOf("Taxi", "Mudanza", "Grúa")))
        fun row(title: String): View {
            val all = ArrayList<View>(); sheet.window!!.decorView.findViewsWithText(all, title, View.FIND_VIEWS_WITH_TEXT)
            // The click target is the row container two levels above the title TextView, so that
            // is the view clicked.
            return all.first().parent.parent as View
        }
        row("Mudanza").performClick(); TestApp.idle()
        started(home, SolicitudMudanzaActivity::class.java)
        // Picking a row also dismisses the sheet.
        assertTrue(!sheet.isShowing)
    }

    @Test
    fun favouritePlaceIsSavedUsedAndDeleted() {
        // A past trip gives the favourites strip a history entry, shown by its text before the
        // comma, next to Casa.
        put("Histories", "h1", mapOf("idClient" to uid, "destination" to "Unicentro, Bogotá", "destinationLat" to 4.70, "destinationLng" to -74.04, "timestamp" to Timestamp.now()))
        val home = home()
        assertEquals("Agregar casa", text(home, R.id.tvCasa))
        home.findViewById<View>(R.id.cardCasa).performClick()
        pick(home, "Calle 80 # 10-20, Bogotá", 4.67, -74.05)
        // The pick is stored as direccion, lat and lng under lugares_favoritos.casa in the
        // client's document. The card shows only the text before the first comma: "Calle 80 #
        // 10-20, Bogotá" becomes "Calle 80 # 10-20".
        val casa = (doc("Clients", uid).get("lugares_favoritos") as Map<*, *>)["casa"] as Map<*, *>
        assertEquals(mapOf("direccion" to "Calle 80 # 10-20, Bogotá", "lat" to 4.67, "lng" to -74.05), casa)
        assertEquals("Calle 80 # 10-20", text(home, R.id.tvCasa))
        assertTrue(TestApp.visibleTexts(home).containsAll(listOf("Casa", "Unicentro")))

        // Once a place is saved, a plain click no longer opens the search; it starts a request
        // straight to the saved place, with its address and coordinates as extras.
        home.findViewById<View>(R.id.cardCasa).performClick()
        val go = started(home, SolicitudActivity::class.java)
        assertEquals("Calle 80 # 10-20, Bogotá", go.getStringExtra("destino_rapido"))
        assertEquals(-74.05, go.getDoubleExtra("destino_lng", 0.0), 1e-9)

        // A long press opens a list dialog whose item at position 1 removes the place. The card
        // then returns to its add label, and the casa entry is gone from Firestore.
        home.findViewById<View>(R.id.cardCasa).performLongClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.let { it.performItemClick(it, 1, 1) }
        TestApp.idle(500)
        assertEquals("Agregar casa", text(home, R.id.tvCasa))
        assertNull((doc("Clients", uid).get("lugares_favoritos") as Map<*, *>)["casa"])
    }

    @Test
    fun greetingLastTripCardNewsBadgeAndRepeatTrip() {
        // Seed for the header. The greeting uses the first word of nombre_completo, the news badge
        // counts the two Novedades documents, and the plate of the trip's driver feeds the pill in
        // upper case.
        put("Clients", uid, mapOf("nombre_completo" to "Ana María Pérez"))
        for (i in 1..2) put("Novedades", "n$i", mapOf("titulo" to "Novedad $i"))
        put("Drivers", "d9", mapOf("carPlate" to "abc123"))
        // h1 is one hour old and h0 is 25 hours old (90,000,000 ms), so the last-trip card must
        // come from the newer h1.
        put("Histories", "h1", mapOf("idClient" to uid, "origin" to "Calle 1, Bogotá", "destination" to "Andino, Bogotá", "price" to 12500.0,
            "servicio" to "Viaje", "idDriver" to "d9", "metodoPago" to "Nequi directo", "timestamp" to Timestamp(Date(System.currentTimeMillis() - 3_600_000))))
        put("Histories", "h0", mapOf("idClient" to uid, "destination" to "Viejo, Bogotá", "timestamp" to Timestamp(Date(System.currentTimeMillis() - 90_000_000))))
        val home = home()
        assertEquals("Hola, Ana 👋", text(home, R.id.tv_saludo))
        assertTrue(home.findViewById<View>(R.id.card_ultimo_viaje).isShown)
        // The card shortens its fields. "Andino, Bogotá" shows the text before the comma, and the
        // payment method keeps only its first word.
        assertEquals("Andino", text(home, R.id.tv_ultimo_destino))
        assertEquals("Nequi", text(home, R.id.tv_ultimo_pago))
        assertEquals("ABC123", text(home, R.id.tv_pill_placa))
        assertEquals("2", text(home, R.id.tv_badge_novedades))
        // Repeating sends the full destination of the last trip, not the shortened card text.
        home.findViewById<View>(R.id.btn_repetir_viaje).performClick()
        assertEquals("Andino, Bogotá", started(home, SolicitudActivity::class.java).getStringExtra("destino_rapido"))
    }

    @Test
    fun demandCardShowsTheBusySlotAndCountsOpenings() {
        // Records every local broadcast with the demand action, so the level and per-slot counts
        // the screen sends can be checked.
        val got = ArrayList<Intent>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { got += i }
        }, IntentFilter("com.example.app.DEMANDA_READY"))
        // Three trips by another client, all stamped now. The screen rates this Alta, and its
        // franjasData slots add up to these 3.
        for (i in 1..3) put("Histories", "h$i", mapOf("idClient" to "otro", "timestamp" to Timestamp.now()))
        GeoFire(FirebaseDatabase.getInstance().getReference("Locations")).setLocation("cerca", GeoLocation(4.651, -74.061))
        val home = home()
        assertEquals("Alta", text(home, R.id.tvDemandaNivel))
        assertEquals("Hora de alta demanda: pide con anticipación o programa tu viaje.", text(home, R.id.tvDemandaConsejo))
        assertEquals("Alta", got.last().getStringExtra("nivelDemanda"))
        assertEquals(3, got.last().getIntArrayExtra("franjasData")!!.sum())
        // Each of the two openings is followed by a location fix with the one driver near. The
        // single stats document therefore ends with aperturasEnFranja 2 and conductoresSum 1 + 1 =
        // 2.
        TestApp.locate(4.65, -74.06)
        TestApp.idle(2000)
        home()
        TestApp.locate(4.65, -74.06)
        TestApp.idle(2000)
        val stats = db.collection("EstadisticasAperturas").get().also { TestApp.idle() }.result.documents.single()
        assertEquals(2L, stats.getLong("aperturasEnFranja"))
        assertEquals(2L, stats.getLong("conductoresSum"))
    }

    @Test
    fun activeTripCardResumesTheRightScreen() {
        // Each case seeds booking b1 with a collection and status, then opens a fresh home screen
        // whose resume card must open the matching screen. For BookingsMudanza the status chooses
        // the screen: create leads to the waiting screen, loading to the trip. b1 is deleted at
        // the end of each pass, so the next case sees only its own booking.
        for ((col, status, screen) in listOf(
            Triple("Bookings", "started", MapTripActivity::class.java),
            Triple("BookingsGrua", "accepted", MapTripGruaActivity::class.java),
            Triple("BookingsMudanza", "create", EsperaMudanzaActivity::class.java),
            Triple("BookingsMudanza", "loading", MapTripMudanzaActivity::class.java))) {
            put(col, "b1", mapOf("idClient" to uid, "status" to status, "metodoPago" to "Nequi"))
            val home = home()
            val card = home.findViewById<View>(R.id.cardIrAmudanza)
            assertEquals("$col $status", View.VISIBLE, card.visibility)
            card.performClick()
            val next = started(home, screen)
            // The resumed screens take the booking id under different extra names, so either name
            // is accepted.
            assertEquals("b1", next.getStringExtra("idBooking") ?: next.getStringExtra("idBookingExistente"))
            db.collection(col).document("b1").delete(); TestApp.idle()
        }
        // Scheduled rides use idCliente and a timestampViaje in milliseconds. r1 is one day ahead
        // and r0 four days ahead.
        val tomorrow = System.currentTimeMillis() + 86_400_000L
        put("BookingsReservas", "r1", mapOf("idCliente" to uid, "status" to "programada", "fecha" to "20/12", "hora" to "08:00", "destination" to "Aeropuerto, Bogotá", "timestampViaje" to tomorrow))
        // A later scheduled ride, whose id sorts first, is not the one shown.
        put("BookingsReservas", "r0", mapOf("idCliente" to uid, "status" to "programada", "fecha" to "24/12", "hora" to "09:00", "destination" to "Chía", "timestampViaje" to tomorrow + 3 * 86_400_000L))
        val home = home()
        // With only scheduled rides, the active-trip card stays hidden. The reservation card shows
        // the nearest ride, r1, with its destination cut at the comma.
        assertEquals(View.GONE, home.findViewById<View>(R.id.cardIrAmudanza).visibility)
        assertEquals(listOf("📅 Viaje programado", "20/12 · 08:00 — Aeropuerto"), listOf(text(home, R.id.tvReservaTitulo), text(home, R.id.tvReservaDetalle)))
        home.findViewById<View>(R.id.cardReservaActiva).performClick()
        assertEquals("r1", started(home, MapTripReservaActivity::class.java).getStringExtra("idBooking"))
    }

    @Test
    fun announcementsShowFromBroadcastAndPush() {
        val home = home()
        // The announcement arrives as an app broadcast limited to this package, and its title and
        // body extras end up in a dialog.
        app.sendBroadcast(Intent("com.example.auty.ANUNCIO_MASIVO").setPackage(app.packageName).putExtra("title", "Hoy").putExtra("body", "Pico y placa"))
        TestApp.idle()
        assertTrue(dialogTexts().containsAll(listOf("Hoy", "Pico y placa")))
        // The same dialog also comes from announcement extras on the Intent that starts
        // MapaActivity; the push test finds these same extras on the notification's content
        // Intent.
        TestApp.start(MapaActivity::class.java, Intent(app, MapaActivity::class.java).putExtra("extra_announcement_title", "Aviso").putExtra("extra_announcement_body", "Lluvia"))
        assertTrue(dialogTexts().containsAll(listOf("Aviso", "Lluvia")))
    }

    @Test
    fun voiceDestinationPicksCategoryOrPlaceAndSpeaks() {
        // A saved casa lets the spoken "casa" phrase resolve to its address.
        put("Clients", uid, mapOf("lugares_favoritos" to mapOf("casa" to mapOf("direccion" to "Calle 80, Bogotá", "lat" to 4.67, "lng" to -74.05))))
        val home = home()
        for ((said, screen, spoken) in listOf(
            Triple("quiero un viaje a centro andino", SolicitudActivity::class.java, "Buscando tu viaje hacia Centro andino"),
            Triple("necesito una grúa", ServicioGruaActivity::class.java, "Abriendo servicio de grúa."),
            Triple("llévame a casa", SolicitudActivity::class.java, "Vamos a casa."))) {
            // The my-location button starts speech recognition for a result, and that request is
            // answered with one recognised phrase.
            home.findViewById<View>(R.id.btnMiUbicacion).performClick()
            val request = shadowOf(home).nextStartedActivityForResult
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.action)
            shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(said)))
            TestApp.idle()
            // Each phrase is routed by its words. A trip with a place sends destino_ia with the
            // words after the request, first letter upper-cased. Grúa opens the tow screen. Casa
            // sends the saved address as destino_rapido. The reply is read from the TextToSpeech
            // shadow.
            assertEquals(spoken, shadowOf(home.tts).lastSpokenText)
            val next = started(home, screen)
            if (said.contains("andino")) assertEquals("Centro andino", next.getStringExtra("destino_ia"))
            if (said.contains("casa")) assertEquals("Calle 80, Bogotá", next.getStringExtra("destino_rapido"))
        }
    }

    /** Speech with too little left after the request words asks again and listens again; a service turned off opens nothing. */
    @Test
    fun voiceAsksAgainForAShortDestinationAndHonoursTheToggles() {
        put("Configs", "servicios", mapOf("mudanzaEnabled" to false))
        val home = home()
        // Answers the latest speech request with [said] as the only recognised result.
        fun say(said: String) {
            val request = shadowOf(home).nextStartedActivityForResult
            shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(said)))
            TestApp.idle()
        }
        // Reports the voice engine as initialised, so the screen's questions are spoken.
        shadowOf(home.tts).onInitListener.onInit(android.speech.tts.TextToSpeech.SUCCESS)
        home.findViewById<View>(R.id.btnMiUbicacion).performClick()
        // Only request words are left, so the screen asks for an address and sets mapFlag while it
        // waits to listen again.
        say("pídeme un")
        assertEquals("¿A qué dirección quieres ir?", shadowOf(home.tts).lastSpokenText)
        assertTrue(home.mapFlag)
        // After the pause the screen starts a second recognition. "una mudanza" names a service
        // turned off, so no screen opens and mapFlag is cleared.
        TestApp.idle(1000)
        say("una mudanza")
        // Drains every started Intent: there must be just the two speech requests and no service
        // screen.
        assertEquals(listOf(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, RecognizerIntent.ACTION_RECOGNIZE_SPEECH), generateSequence { TestApp.nextStarted(home) }.map { it.action }.toList())
        assertTrue(!home.mapFlag)
    }

    @Test
    fun bottomNavigationOpensReservationsHistoryAndProfile() {
        val home = home()
        val nav = home.findViewById<BottomNavigationView>(R.id.mapaBottomNav)
        // Setting selectedItemId runs the item listener as a tap would, so each tab must start its
        // screen.
        for ((item, screen) in listOf(R.id.nav_reservas to MisReservasActivity::class.java, R.id.nav_historial to HistorialActivity::class.java, R.id.nav_perfil to PerfilUsuarioActivity::class.java)) {
            nav.selectedItemId = item
            started(home, screen)
        }
    }

    @Test
    fun pushTokenIsSavedAndAMessageBecomesANotification() {
        // The messaging service is created directly, so onNewToken and onMessageReceived can be
        // called without a real push.
        val service = Robolectric.setupService(NotificationAuty::class.java)
        // While signed in, the token is written under the client's uid in clientes_tokens.
        service.onNewToken("tok-1")
        TestApp.idle()
        assertEquals("tok-1", doc("clientes_tokens", uid).getString("token"))

        // While signed out, the token has no uid to go under and is kept as pending_token in the
        // fcm preferences.
        FirebaseAuth.getInstance().signOut()
        service.onNewToken("tok-2")
        val prefs = app.getSharedPreferences("fcm", Context.MODE_PRIVATE)
        assertEquals("tok-2", prefs.getString("pending_token", null))
        // After a different client signs in, opening home writes the pending token under the new
        // uid and removes it from preferences.
        val other = TestApp.signIn()
        val home = home()
        assertEquals("tok-2", doc("clientes_tokens", other).getString("token"))
        assertNull(prefs.getString("pending_token", null))

        // A data message of tipo anuncio_masivo posts a notification whose tap opens MapaActivity
        // with the announcement extras. It also shows the dialog over the open home screen without
        // finishing it.
        service.onMessageReceived(RemoteMessage.Builder("x").setData(mapOf("tipo" to "anuncio_masivo", "title" to "Nuevo", "body" to "Tarifa")).build())
        TestApp.idle()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        val open = shadowOf(posted.last().contentIntent).savedIntent
        assertEquals(MapaActivity::class.java.name, open.component!!.className)
        assertEquals("Nuevo", open.getStringExtra("extra_announcement_title"))
        assertTrue(dialogTexts().containsAll(listOf("Nuevo", "Tarifa")))
        assertTrue(!home.isFinishing)
    }
}

/*
 * The activity keeps the home screen's state in its fields and hands the rendering to the numbered
 * callback classes, each built with this activity and an integer kind. onCreate wires the views
 * and listeners, starts the Firestore reads through refresh, and then either follows the location
 * or asks for the permission. The map can become ready before or after the first fix, so both
 * paths place the user marker. Nearby drivers flow from the GeoFire query into the tracker's
 * driversData, which renderDrivers observes to move markers and update the count and closest
 * distance. Snapshot listeners, location updates, the geo query, the receiver and pending handler
 * posts are released in onDestroy.
 */
package com.evbevel.auty.activities

import android.Manifest
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import adapters.ServiceAdapter
import app.callbacks.AddressLongClickListener
import app.callbacks.AddressSelectListener
import app.callbacks.BookingIntentSupplier
import app.callbacks.CardClickListener
import app.callbacks.CardDeleteAction
import app.callbacks.ClickHandler
import app.callbacks.CompleteListener
import app.callbacks.DeferredAction
import app.callbacks.DemandUpdater
import app.callbacks.FirestoreResultHandler
import app.callbacks.LocationUpdateCallback
import app.callbacks.MapUiUpdater
import app.callbacks.MapaClickListener
import app.callbacks.MapaFailureListener
import app.callbacks.MapaResultCallback
import app.callbacks.MapaResultHandler
import app.callbacks.OpeningStatsTransaction
import app.callbacks.QuickDestinationClickListener
import app.callbacks.ResultCallback
import app.callbacks.ServicePickerLongClickListener
import app.callbacks.TripSnapshotListener
import app.callbacks.TtsInitListener
import app.callbacks.ViajeActivo
import app.callbacks.runMapaCard
import app.compat.TaggedWrapper
import app.handlers.SwitchCallback
import app.helpers.LocationTracker
import com.evbevel.auty.R
import com.evbevel.auty.fragments.ChatbotBottomSheet
import com.evbevel.auty.models.ParadaCompleta
import com.evbevel.auty.provider.BookingMudanzaProvider
import com.evbevel.auty.provider.BookingProvider
import com.evbevel.auty.provider.BookingRepository
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQuery
import com.firebase.geofire.GeoQueryEventListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import tracking.NearbyDriversTracker
import java.util.Calendar
import java.util.Locale

/**
 * Home screen: the map with the user's position and the drivers nearby, the services, the
 * favourite places and recent destinations, the last trip, the demand card, the active trip or
 * scheduled ride, announcements, voice destinations and the bottom navigation.
 */
class MapaActivity : BaseMapActivity(), OnMapReadyCallback {

    /**
     * Static helpers for the callback classes; each takes the activity explicitly instead of
     * reaching into an instance.
     */
    companion object {
        // Read by the callbacks only to touch this class before they run.
        const val DEFAULT_STATE = 0

        /** The client's booking still in course (taxi, tow or moving), with the intent that resumes it. */
        @JvmStatic
        suspend fun findActiveBooking(activity: MapaActivity, tipoServicio: String?): ViajeActivo? {
            // With nobody signed in there is nothing to look up, so the result is null.
            val uid = activity.auth.currentUser?.uid ?: return null
            // Each service's provider knows which of its statuses are still in course.
            for ((tipo, activas) in listOf<Pair<String, () -> Task<QuerySnapshot>>>("daily" to { BookingProvider().findActiveByClient(uid) },
                    "tow" to { BookingRepository().findActiveBookings(uid) }, "moving" to { BookingMudanzaProvider().findActiveByClient(uid) })) {
                // A non-empty tipoServicio limits the search to that one kind; null or empty
                // checks daily, tow and moving in that order, and the first kind with an in-course
                // booking wins.
                if (!tipoServicio.isNullOrEmpty() && tipoServicio != tipo) continue
                // Only the first document of each query is used; an empty result moves on to the
                // next kind.
                val doc = activas().await().documents.firstOrNull() ?: continue
                // A missing status counts as "create", so such a booking also resumes the waiting
                // screen.
                val status = doc.getString("status") ?: "create"
                // A tow or moving booking still waiting for offers resumes its waiting screen.
                val existente = status == "create" || status == "waiting_list"
                // Each stop that is a map becomes a ParadaCompleta ordered by its list position;
                // other entries are dropped but keep the indices, so the orders can skip numbers.
                // A missing name gives "" and a missing coordinate 0.0.
                val paradas = ArrayList((doc.get("paradas") as? List<*>).orEmpty().mapIndexedNotNull { i, p ->
                    (p as? Map<*, *>)?.let { ParadaCompleta(it["nombre"] as? String ?: "", (it["latitud"] as? Number)?.toDouble() ?: 0.0, (it["longitud"] as? Number)?.toDouble() ?: 0.0, i) }
                })
                // The intent is built only when the caller invokes the lambda; daily trips pass
                // the stops, while tow and moving pass the waiting flag with kind 0 or 1.
                val intentBuilder: () -> Intent = when (tipo) {
                    "daily" -> fun(): Intent = DeferredAction(activity, doc, paradas, 0).invoke() as Intent
                    "tow" -> fun(): Intent = BookingIntentSupplier(existente, activity, doc, 0).invoke() as Intent
                    else -> fun(): Intent = BookingIntentSupplier(existente, activity, doc, 1).invoke() as Intent
                }
                return ViajeActivo(doc.id, status, intentBuilder)
            }
            return null
        }

        /**
         * Maps a raw booking status to the text shown on the active-trip card; for example
         * "on_way" gives the accepted label, and any status not listed gives "En proceso".
         */
        @JvmStatic
        fun statusLabel(activity: MapaActivity, status: String): String = when (status) {
            "create", "waiting_list" -> "Buscando conductor"
            "accept", "accepted", "on_way" -> "Aceptado — conductor en camino"
            "arrived" -> "Tu conductor llegó"
            "started", "in_transit" -> "Viaje en curso"
            "loading" -> "Cargando tu mudanza"
            "unloading" -> "Descargando tu mudanza"
            "arrived_to_destination" -> "Llegando a tu destino"
            else -> "En proceso"
        }

        @JvmStatic
        fun showBookingCard(activity: MapaActivity, idBooking: String, statusLabel: String, onDelete: CardDeleteAction) {
            // Without the card in the layout nothing is shown or changed.
            val card = activity.findViewById<MaterialCardView>(R.id.cardIrAmudanza) ?: return
            activity.findViewById<TextView>(R.id.tvViajeActivo)?.text = "$statusLabel · toca para volver a tu viaje"
            // The booking id rides on the card's tag, so code holding only the view can tell which
            // booking it shows.
            card.tag = idBooking
            card.setOnClickListener { onDelete.invoke() }
            card.visibility = View.VISIBLE
        }

        /** One row of the quick service chooser: icon, title and subtitle; a tap runs [action]. */
        @JvmStatic
        fun addServiceCard(root: LinearLayout, activity: MapaActivity, density: Float, icon: Int, title: String, subtitle: String, action: () -> Any?) {
            // Padding of 12 dp in pixels; with a density of 2.0 it is 24 px, on all four sides.
            val pad = (12 * density).toInt()
            val row = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(pad, pad, pad, pad)
                setOnClickListener { action.invoke() }
            }
            row.addView(ImageView(activity).apply {
                setImageResource(icon)
                // The icon is fixed at 40 dp square, converted with the same density.
                layoutParams = LinearLayout.LayoutParams((40 * density).toInt(), (40 * density).toInt())
            })
            row.addView(LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(pad, 0, 0, 0)
                addView(TextView(activity).apply { text = title; textSize = 15f; setTextColor(Color.parseColor("#0F172A")) })
                addView(TextView(activity).apply { text = subtitle; textSize = 12f; setTextColor(Color.parseColor("#64748B")) })
            })
            root.addView(row)
        }
    }

    /**
     * One shared Firebase instance each for auth and Firestore; db is only another name for
     * firestore.
     */
    @JvmField val auth: FirebaseAuth = FirebaseAuth.getInstance()
    @JvmField val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
    val db: FirebaseFirestore = firestore
    lateinit var tts: TextToSpeech

    /**
     * Null until onMapReady, so every map call checks it first.
     */
    var googleMap: GoogleMap? = null
    /**
     * The last known position, used for the marker, the driver distances and the place that
     * onMapReady fills in late.
     */
    var lastLocation: LatLng? = null
    var userMarker: Marker? = null
    // True until the first location fix has centred the camera.
    var active = true
    /**
     * Holds the live geo query, the drivers found so far and the LiveData that renderDrivers
     * observes.
     */
    val viewModel = NearbyDriversTracker()
    /**
     * Driver markers keyed by the driver's key, so each update moves an existing marker instead of
     * adding a new one.
     */
    private val driverMarkers = HashMap<String, Marker>()
    /**
     * Written both by renderDrivers and by the first finished geo query, and passed on to the
     * request screen.
     */
    @JvmField var nearbyDrivers = 0
    // Metres to the closest driver; Float.MAX_VALUE while none is known.
    var minDistance = Float.MAX_VALUE

    /**
     * Read by isServiceEnabled to block a service that is switched off.
     */
    var taxiEnabled = true
    var gruaEnabled = true
    var mudanzaEnabled = true

    lateinit var serviceAdapter: ServiceAdapter
    var pendingStops: List<com.evbevel.auty.models.Service> = emptyList()
    lateinit var swipeRefresh: SwipeRefreshLayout

    /**
     * Both names refer to the same main-thread handler, so a runnable posted through one can be
     * removed through the other.
     */
    val uiHandler = Handler(Looper.getMainLooper())
    val mainHandler = uiHandler
    var delayedRunnable: Runnable? = null
    var pendingUpdate: Runnable? = null
    /**
     * Guards openTripReserva so the reservation screen opens once.
     */
    var reservaOpened = false
    /**
     * Keeps recordOpening to one call for the life of this activity.
     */
    private var openingRecorded = false
    var cardShown = false
    // True while the microphone waits for a destination.
    var mapFlag = false

    /**
     * Spoken words that stand for each favourite place, keyed by the place name used by
     * bindPlaceCard and savePlace.
     */
    val placeKeywords: Map<String, List<String>> = mapOf(
        "casa" to listOf("casa", "hogar", "mi casa"),
        "trabajo" to listOf("trabajo", "oficina", "mi trabajo")
    )
    /**
     * Spoken words for each kind of request, keyed by the category name.
     */
    val categoryKeywords: Map<String, List<String>> = mapOf(
        "PROGRAMAR" to listOf("programar", "reserva", "reservar", "mañana"),
        "MUDANZAS" to listOf("mudanza", "trasteo", "muebles"),
        "GRUA" to listOf("grúa", "grua", "remolque", "varado"),
        "VIAJE" to listOf("viaje", "taxi", "carro", "llévame", "ir a")
    )

    /**
     * Launchers must be registered before the activity starts, which is why they are fields; each
     * MapaResultCallback kind marks the search that came back: 3 a general destination, 1 home, 2
     * work, 4 the last launcher.
     */
    @JvmField val placesLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MapaResultCallback(this, 3)::onActivityResult)
    private val homeLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MapaResultCallback(this, 1)::onActivityResult)
    private val workLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MapaResultCallback(this, 2)::onActivityResult)
    val launcherFourth: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MapaResultCallback(this, 4)::onActivityResult)

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private val anuncioReceiver = AnuncioReceiver(this)
    private lateinit var locationTracker: LocationTracker
    private val locationCallback = LocationUpdateCallback(this)
    private var reservaListener: ListenerRegistration? = null
    private var configListener: ListenerRegistration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The views must exist before anything below looks them up.
        setContentView(R.layout.activity_mapa)
        initLocationServices()
        initPlaces()
        // Built before the permission check below, because onLocationReady starts it.
        locationTracker = LocationTracker(this)
        // TtsInitListener is told when the engine is ready; speak should not be relied on before
        // that.
        tts = TextToSpeech(this, TtsInitListener(this))

        (supportFragmentManager.findFragmentById(R.id.mapaMap) as? SupportMapFragment)?.getMapAsync(this)

        // Service cards report taps to result handler kind 1.
        serviceAdapter = ServiceAdapter(R.layout.cardview_services, MapaResultHandler(this, 1))
        findViewById<RecyclerView>(R.id.rvServicios).apply {
            layoutManager = LinearLayoutManager(this@MapaActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = serviceAdapter
        }
        // swipeRefresh must be set before refresh runs, since refresh turns on its spinner first.
        swipeRefresh = findViewById(R.id.swipeRefresh)
        swipeRefresh.setOnRefreshListener { refresh() }

        // Each MapaClickListener kind picks one action: 0 search destination, 4 request, 2
        // schedule, 3 history.
        findViewById<View>(R.id.cardBuscarDestino).setOnClickListener(MapaClickListener(this, 0))
        findViewById<View>(R.id.btnSolicitar).apply {
            setOnClickListener(MapaClickListener(this@MapaActivity, 4))
            setOnLongClickListener(ServicePickerLongClickListener(this@MapaActivity))
        }
        findViewById<View>(R.id.btnProgramar).setOnClickListener(MapaClickListener(this, 2))
        findViewById<View>(R.id.btnHistorial).setOnClickListener(MapaClickListener(this, 3))
        findViewById<View>(R.id.btnChatbot).setOnClickListener { ChatbotBottomSheet().show(supportFragmentManager, "chatbot") }
        findViewById<View>(R.id.btnMiUbicacion).setOnClickListener {
            // The flag is raised before the update runs so the updater can tell this came from the
            // my-location button.
            mapFlag = true
            MapUiUpdater(this, 4).run()
        }
        findViewById<BottomNavigationView>(R.id.mapaBottomNav).apply {
            // The item is selected before the listener is attached, so this first selection does
            // not trigger a navigation.
            selectedItemId = R.id.nav_ofertas
            setOnItemSelectedListener(SwitchCallback(2, this, this@MapaActivity))
        }

        // Not exported, so only broadcasts sent from inside this app reach the receiver.
        ContextCompat.registerReceiver(this, anuncioReceiver, IntentFilter("com.example.auty.ANUNCIO_MASIVO"), ContextCompat.RECEIVER_NOT_EXPORTED)
        // An announcement can arrive in the intent that launched the screen, not only by
        // broadcast.
        showAnnouncementFrom(intent)
        registerDeviceToken()
        // Tied to this activity's lifecycle, so marker updates stop once it is destroyed.
        viewModel.driversData.observe(this) { drivers -> renderDrivers(drivers) }
        refresh()

        // With the permission already granted location starts at once; otherwise resultLauncher
        // asks for it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            onLocationReady()
        } else {
            resultLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    /**
     * When the running activity is brought back with a new intent, its announcement is shown too.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        showAnnouncementFrom(intent)
    }

    override fun onResume() {
        super.onResume()
        // The active-trip card is checked again on every return to the screen, with no service
        // filter.
        lifecycleScope.launch { runMapaCard(this@MapaActivity, "") }
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        map.uiSettings.isMapToolbarEnabled = false
        // If a fix arrived before the map, the marker is placed now with no rotation.
        lastLocation?.let { updateUserMarker(it, 0f) }
    }

    /** Location permission granted: follow the device's position. */
    override fun onLocationReady() {
        // High-accuracy updates about every 5000 ms.
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000L).build()
        try {
            fusedLocationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
            locationTracker.startLocationUpdates()
        } catch (e: SecurityException) {
            app.helpers.Messages.showWarning("Debes activar la ubicación para continuar", this)
        }
    }

    /**
     * Starts independent reads whose handlers fill the services, configuration, profile, demand,
     * scheduled ride and news; none waits for another.
     */
    private fun refresh() {
        swipeRefresh.isRefreshing = true
        db.collection("Services").whereEqualTo("status", true).get()
            .addOnSuccessListener { MapaResultHandler(this, 8).invoke(it) }
            .addOnFailureListener(MapaFailureListener(this, 2))
        // The old configuration listener is removed first, so repeated pulls do not stack
        // listeners.
        configListener?.remove()
        configListener = db.collection("Configs").document("servicios")
            .addSnapshotListener { doc, _ -> if (doc != null && doc.exists()) MapaResultHandler(this, 4).invoke(doc) }
        loadClientProfile()
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, one week before now.
        val weekAgo = Timestamp(java.util.Date(System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000))
        db.collection("Histories").whereGreaterThanOrEqualTo("timestamp", weekAgo).get()
            .addOnSuccessListener { MapaResultHandler(this, 0).invoke(it) }
            .addOnFailureListener(MapaFailureListener(this, 0))
        listenScheduledRide()
        db.collection("Novedades").get().addOnSuccessListener { MapaResultHandler(this, 3).invoke(it) }
    }

    /** Greeting, avatar, favourite places, recent destinations and the last trip of the client. */
    fun loadClientProfile() {
        // Signed out, the profile parts are left as they are.
        val uid = auth.currentUser?.uid ?: return
        val quickRow = findViewById<LinearLayout>(R.id.layoutAccesosRapidos)
        val quickAnchor = findViewById<View>(R.id.scrollAccesosRapidos)
        // The same client document feeds handlers 2 and 11 and then the quick-access row, in that
        // order.
        db.collection("Clients").document(uid).get()
            .addOnSuccessListener { doc ->
                MapaResultHandler(this, 2).invoke(doc)
                MapaResultHandler(this, 11).invoke(doc)
                ResultCallback(3, uid, this, quickRow, quickAnchor).invoke(doc)
            }
            .addOnFailureListener(MapaFailureListener(this, 6))
        // Only the single latest history of this client is fetched.
        val ultimos = db.collection("Histories").whereEqualTo("idClient", uid)
            .orderBy("timestamp", Query.Direction.DESCENDING).limit(1).get()
        ultimos.addOnSuccessListener { MapaResultHandler(this, 5).invoke(it) }
        // A second listener on the same task, so both handlers get the same result.
        ultimos.addOnSuccessListener(FirestoreResultHandler(this, findViewById<TextView>(R.id.tvUltimoDestino), findViewById<MaterialCardView>(R.id.cardUltimoDestino), 7)::invoke)
        db.collection("Histories").whereEqualTo("idClient", uid).get()
            .addOnSuccessListener { MapaResultHandler(this, 6).invoke(it) }
    }

    /**
     * The previous listener is removed first so only one query feeds the scheduled-ride card.
     */
    private fun listenScheduledRide() {
        val uid = auth.currentUser?.uid ?: return
        reservaListener?.remove()
        reservaListener = db.collection("BookingsReservas").whereEqualTo("idCliente", uid)
            .whereIn("status", listOf("programada", "pending", "accepted", "arrived", "started"))
            .addSnapshotListener(TripSnapshotListener(findViewById(R.id.cardReservaActiva), this,
                findViewById(R.id.tvReservaTitulo), findViewById(R.id.tvReservaDetalle), findViewById(R.id.viewReservaPulse)))
    }

    private fun registerDeviceToken() {
        // The current token goes through CompleteListener kind 0.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(CompleteListener(this, 0))
        // A token that came while nobody was signed in waits in the "fcm" preferences (NotificationAuty.onNewToken).
        val prefs = getSharedPreferences("fcm", MODE_PRIVATE)
        prefs.getString("pending_token", null)?.let {
            // Tasks.forResult makes an already-finished task, so the saved token takes the same
            // path as a fresh one.
            Tasks.forResult(it).addOnCompleteListener(CompleteListener(this, 0))
            // Removed once handed over, so it is not sent again on the next opening.
            prefs.edit().remove("pending_token").apply()
        }
    }

    /** Counts this opening in the demand statistics of the current three-hour slot. */
    private fun recordOpening() {
        // Slots are three hours: 14:00 gives slot 4, label "12:00-15:00", and a document id of the
        // local date, an underscore and 4, so every opening in that slot hits the same document.
        val now = Calendar.getInstance()
        val hour = now[Calendar.HOUR_OF_DAY]
        val franja = hour / 3
        val fecha = String.format(Locale.US, "%1\$tY-%1\$tm-%1\$td", now)
        val slotId = "${fecha}_$franja"
        val label = String.format(Locale.US, "%02d:00-%02d:00", franja * 3, franja * 3 + 3)
        // Weekday name in Spanish for Colombia; an unknown name becomes "".
        val dia = now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale("es", "CO")) ?: ""
        val ref = db.collection("EstadisticasAperturas").document(slotId)
        // Run as a transaction so concurrent openings in the same slot do not overwrite each
        // other's counts.
        db.runTransaction(OpeningStatsTransaction(ref, this, slotId, label, dia, hour))
    }

    private fun showAnnouncementFrom(intent: Intent?) {
        // No title means no announcement; a missing body shows as empty.
        val title = intent?.getStringExtra("extra_announcement_title") ?: return
        showAnnouncementDialog(title, intent.getStringExtra("extra_announcement_body") ?: "")
    }

    fun showAnnouncementDialog(title: String, body: String) {
        // A dialog is not shown on an activity that is closing.
        if (isFinishing) return
        AlertDialog.Builder(this).setTitle(title).setMessage(body).setPositiveButton("Entendido", null).show()
    }

    fun showMessage(text: String) = app.helpers.Messages.showInfo(text, this)

    fun speak(text: String, utteranceId: String) {
        // QUEUE_FLUSH drops anything still being spoken, so the newest text is heard at once.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
    }

    /**
     * Keys other than the three services are always treated as enabled; a disabled service warns
     * the user and returns false.
     */
    fun isServiceEnabled(key: String): Boolean {
        val enabled = when (key) {
            "taxi" -> taxiEnabled
            "grua" -> gruaEnabled
            "mudanza" -> mudanzaEnabled
            else -> true
        }
        if (!enabled) app.helpers.Messages.showWarning("Este servicio no está disponible en este momento", this)
        return enabled
    }

    // ---- map, location and drivers ----

    fun updateUserMarker(pos: LatLng, bearing: Float) {
        // Before the map is ready there is nothing to draw; onMapReady places the marker later.
        val map = googleMap ?: return
        val marker = userMarker
        if (marker == null) {
            // The first call creates a flat azure marker centred on the point.
            userMarker = map.addMarker(MarkerOptions().position(pos).rotation(bearing).flat(true).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)))
        } else {
            marker.position = pos
            // A zero bearing keeps the last rotation rather than snapping it north.
            if (bearing != 0f) marker.rotation = bearing
        }
    }

    fun queryNearbyDrivers(pos: LatLng) {
        // The old query's listeners are dropped before it is replaced, so only one search feeds
        // the tracker.
        viewModel.geoQuery?.removeAllListeners()
        // A GeoFire search of 5.0 km around the point in the "Locations" node.
        val query = GeoFire(FirebaseDatabase.getInstance().getReference("Locations")).queryAtLocation(GeoLocation(pos.latitude, pos.longitude), 5.0)
        viewModel.geoQuery = query
        query.addGeoQueryEventListener(TaggedWrapper(viewModel, 19))
    }

    /** The opening is counted once the first search round is done, so it carries the drivers found. */
    fun countOpeningWhenReady(query: GeoQuery) {
        // The outer check stops adding listeners after the first count; the inner one stops a
        // second query's ready event from counting again.
        if (!openingRecorded) query.addGeoQueryEventListener(object : GeoQueryEventListener {
            // The driver count is taken from the tracker at the moment the first round finishes.
            override fun onGeoQueryReady() { if (!openingRecorded) { openingRecorded = true; nearbyDrivers = viewModel.drivers.size; recordOpening() } }
            override fun onKeyEntered(key: String, location: GeoLocation) = Unit
            override fun onKeyExited(key: String) = Unit
            override fun onKeyMoved(key: String, location: GeoLocation) = Unit
            override fun onGeoQueryError(error: DatabaseError) = Unit
        })
    }

    private fun renderDrivers(drivers: Map<String, LatLng>) {
        val map = googleMap
        // filter builds a separate list first, so markers of drivers no longer present are removed
        // without changing the map being iterated.
        driverMarkers.keys.filter { it !in drivers }.forEach { driverMarkers.remove(it)?.remove() }
        val here = lastLocation
        var closest = Float.MAX_VALUE
        for ((id, pos) in drivers) {
            // Without a map the markers are skipped, but count and distance are still worked out.
            if (map != null) {
                val marker = driverMarkers[id]
                if (marker == null) map.addMarker(MarkerOptions().position(pos).title("Conductor"))?.let { driverMarkers[id] = it }
                else marker.position = pos
            }
            // With no known position the closest distance stays Float.MAX_VALUE.
            if (here != null) {
                val d = FloatArray(1)
                Location.distanceBetween(here.latitude, here.longitude, pos.latitude, pos.longitude, d)
                if (d[0] < closest) closest = d[0]
            }
        }
        nearbyDrivers = drivers.size
        minDistance = closest
        // The updater reads the new count and distance from the fields just set.
        MapUiUpdater(this, 0).run()
    }

    // ---- demand ----

    fun updateDemandAnalysis(snapshot: QuerySnapshot) {
        MapaResultHandler(this, 12).invoke(snapshot)
    }

    /** Trips per three-hour slot of the day, from the trips' timestamps; the busiest slots mean high demand. */
    fun computeDemandStats(docs: List<DocumentSnapshot>) {
        // Eight three-hour slots cover the day; slot = hour / 3, so 22:30 falls in slot 7.
        val franjas = IntArray(8)
        val cal = Calendar.getInstance()
        for (doc in docs) {
            // Timestamps may be Firestore Timestamps or epoch milliseconds; documents with neither
            // are skipped.
            val millis = when (val t = doc.get("timestamp")) {
                is Timestamp -> t.toDate().time
                is Number -> t.toLong()
                else -> continue
            }
            cal.timeInMillis = millis
            franjas[cal[Calendar.HOUR_OF_DAY] / 3]++
        }
        val actual = Calendar.getInstance()[Calendar.HOUR_OF_DAY] / 3
        // Never below 1, so no trips gives 0 % instead of a division by zero.
        val max = franjas.maxOrNull()?.coerceAtLeast(1) ?: 1
        // Integer share of the busiest slot: 6 trips now against a peak of 10 gives 60, which is
        // Medium.
        val pct = franjas[actual] * 100 / max
        val (nivel, color, consejo) = when {
            pct >= 70 -> Triple("Alta", ContextCompat.getColor(this, R.color.barAlta), "Hora de alta demanda: pide con anticipación o programa tu viaje.")
            pct >= 40 -> Triple("Media", ContextCompat.getColor(this, R.color.barMedia), "Demanda moderada: deberías conseguir conductor pronto.")
            else -> Triple("Baja", ContextCompat.getColor(this, R.color.barBaja), "Buen momento para pedir tu viaje.")
        }
        // Slot labels "00", "03" up to "21".
        val etiquetas = Array(8) { String.format(Locale.US, "%02d", it * 3) }
        // Posted to the main thread because the views are updated there.
        runOnUiThread(DemandUpdater(this, franjas, consejo, etiquetas, nivel, color, actual, pct))
    }

    fun resetDemandStats() {
        val actual = Calendar.getInstance()[Calendar.HOUR_OF_DAY] / 3
        // All slots zero, labelled as having no data, in the low-demand colour.
        runOnUiThread(DemandUpdater(this, IntArray(8), "Sin datos de demanda por ahora.", Array(8) { String.format(Locale.US, "%02d", it * 3) },
            "Sin datos", ContextCompat.getColor(this, R.color.barBaja), actual, 0))
    }

    // ---- places and destinations ----

    private fun placesIntent(): Intent {
        // Places is set up on demand in case it was not ready yet.
        if (!Places.isInitialized()) initPlaces()
        return Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY,
            listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG)).setCountry("CO").build(this)
    }

    /** "casa" or "trabajo" picks that favourite place; any other text searches a destination. */
    fun launchPlaceSearch(text: String) {
        // The launcher chosen decides which result kind MapaResultCallback gets back.
        when (text) {
            "casa" -> homeLauncher.launch(placesIntent())
            "trabajo" -> workLauncher.launch(placesIntent())
            else -> placesLauncher.launch(placesIntent())
        }
    }

    fun savePlace(kind: String, address: String, lat: Double, lng: Double) {
        val uid = auth.currentUser?.uid ?: return
        // Merge keeps the rest of the client document and the other favourite place; only this
        // kind's entry is replaced.
        db.collection("Clients").document(uid)
            .set(mapOf("lugares_favoritos" to mapOf(kind to mapOf("direccion" to address, "lat" to lat, "lng" to lng))), SetOptions.merge())
            .addOnSuccessListener { MapaResultHandler(this, 9).invoke(it) }
            .addOnFailureListener(MapaFailureListener(this, 1))
    }

    fun bindPlaceCard(kind: String, place: Map<*, *>?) {
        val card = findViewById<MaterialCardView>(if (kind == "casa") R.id.cardCasa else R.id.cardTrabajo) ?: return
        val tv = findViewById<TextView>(if (kind == "casa") R.id.tvCasa else R.id.tvTrabajo)
        val direccion = place?.get("direccion") as? String
        val lat = (place?.get("lat") as? Number)?.toDouble()
        val lng = (place?.get("lng") as? Number)?.toDouble()
        // A place missing any of address, latitude or longitude counts as unset: the card offers
        // to add it and loses its long-press action.
        if (direccion == null || lat == null || lng == null) {
            tv?.text = if (kind == "casa") "Agregar casa" else "Agregar trabajo"
            card.setOnClickListener(QuickDestinationClickListener(this, kind, 0))
            card.setOnLongClickListener(null)
        } else {
            // Only the part before the first comma is shown; "A, B" shows "A".
            tv?.text = direccion.split(",")[0]
            card.setOnClickListener(AddressSelectListener(this, direccion, lat, lng))
            card.setOnLongClickListener(AddressLongClickListener(this, kind))
        }
    }

    /** Chips for the favourite places and the distinct recent destinations; [anchor] shows when any exists. */
    fun renderQuickPlaces(row: LinearLayout, anchor: View, casa: Map<*, *>?, trabajo: Map<*, *>?, recent: QuerySnapshot?) {
        // Cleared first so each call rebuilds the row instead of adding duplicates.
        row.removeAllViews()
        val density = resources.displayMetrics.density
        // Each chip adds itself to the row as it is built.
        fun chip(label: String): MaterialCardView = MaterialCardView(this).apply {
            val pad = (10 * density).toInt()
            addView(TextView(this@MapaActivity).apply { text = label; setPadding(pad, pad, pad, pad) })
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .apply { marginEnd = (8 * density).toInt() }
            row.addView(this)
        }
        // A favourite place gets a chip only when it has address, latitude and longitude.
        for ((nombre, lugar) in listOf("Casa" to casa, "Trabajo" to trabajo)) {
            val dir = lugar?.get("direccion") as? String ?: continue
            val lat = (lugar["lat"] as? Number)?.toDouble() ?: continue
            val lng = (lugar["lng"] as? Number)?.toDouble() ?: continue
            val card = chip(nombre)
            card.setOnClickListener(CardClickListener(card, this, dir, lat, lng))
        }
        val vistos = HashSet<String>()
        for (doc in recent?.documents.orEmpty()) {
            val dest = doc.getString("destination")?.takeIf { it.isNotBlank() } ?: continue
            val corto = dest.split(",")[0].trim()
            // Recent destinations are compared by their lowercased short name; a repeated name, or
            // a sixth distinct one, is skipped, so at most five appear.
            if (!vistos.add(corto.lowercase()) || vistos.size > 5) continue
            val card = chip(corto)
            // Coordinates are read under either field name and may both be missing, in which case
            // null is passed on.
            val lat = doc.getDouble("destinationLat") ?: doc.getDouble("dest_lat")
            val lng = doc.getDouble("destinationLng") ?: doc.getDouble("dest_lng")
            card.setOnClickListener(ClickHandler(card, lat, lng, this, dest, 0))
        }
        anchor.visibility = if (row.childCount > 0) View.VISIBLE else View.GONE
    }

    fun goToSolicitud(dest: String?, lat: Double, lng: Double) {
        // Opens the request screen as a trip with the destination and the current count of nearby
        // drivers.
        startActivity(Intent(this, SolicitudActivity::class.java)
            .putExtra("destino_rapido", dest)
            .putExtra("destino_lat", lat)
            .putExtra("destino_lng", lng)
            .putExtra("Servicio", "Viaje")
            .putExtra("conductoresCerca", nearbyDrivers))
    }

    // ---- scheduled ride card ----

    fun openTripReserva(tripId: String) {
        // The reservation screen opens once; MapUiUpdater kind 3 runs 3000 ms later.
        if (reservaOpened) return
        reservaOpened = true
        startActivity(Intent(this, MapTripReservaActivity::class.java).putExtra("idBooking", tripId))
        uiHandler.postDelayed(MapUiUpdater(this, 3), 3000)
    }

    fun openAcuerdoPrecio(tripId: String) {
        startActivity(Intent(this, MapTripReservaActivity::class.java).putExtra("idBooking", tripId).putExtra("mostrarOfertas", true))
    }

    fun cancelPendingUpdate() {
        // Removes the runnable from the main handler before forgetting it.
        pendingUpdate?.let { mainHandler.removeCallbacks(it) }
        pendingUpdate = null
    }

    fun startPulse(view: View?, color: Int) {
        // A missing view is ignored.
        view ?: return
        view.setBackgroundColor(color)
        // Any running fade is cancelled so a new pulse starts from full opacity.
        view.animate().cancel()
        view.alpha = 1f
        // One cycle: fades to 0.2 over 700 ms, then back to 1 over 700 ms.
        view.animate().alpha(0.2f).setDuration(700).withEndAction { view.animate().alpha(1f).setDuration(700).start() }.start()
    }

    override fun onDestroy() {
        // Everything started in onCreate and refresh is released before the activity goes away.
        unregisterReceiver(anuncioReceiver)
        fusedLocationClient.removeLocationUpdates(locationCallback)
        locationTracker.stopLocationUpdates()
        viewModel.geoQuery?.removeAllListeners()
        reservaListener?.remove()
        configListener?.remove()
        cancelPendingUpdate()
        delayedRunnable?.let { uiHandler.removeCallbacks(it) }
        tts.shutdown()
        super.onDestroy()
    }
}

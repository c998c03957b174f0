/*
 * Runs the trip screen: onCreate inflates the layout, starts text-to-speech, loads the map
 * asynchronously and subscribes to chat, and onMapReady attaches a snapshot listener on the
 * booking document. The driver-location and chat listeners are attached in onStart and removed in
 * onStop. Coroutine jobs, handlers, the pulse animator, markers and polylines are torn down in
 * onDestroy. Route drawing goes through requestRoute, which throttles and reuses recent results
 * before calling Directions, and drawRoutePolylines, which stacks three lines built from
 * routePoints. requestService builds a fare breakdown and payment config for tripSearchController
 * and keeps its timeout in searchTimeout, while most trip state sits in public fields shared with
 * the callback objects built with this activity.
 */
package com.evbevel.auty.activities

import app.callbacks.updateSpeedBadge
import app.callbacks.ActivityEventListener
import app.callbacks.MultiCallbackDispatcher
import app.callbacks.BackPressedCallback
import app.callbacks.DriverLocationListener
import app.callbacks.FirestoreResultHandler
import app.callbacks.TaskResultDispatcher
import app.callbacks.MapTripClickListener2
import app.callbacks.RouteCallbackImpl
import app.callbacks.SwitchAnimatorUpdateListener
import app.callbacks.TripChatListener
import app.callbacks.TripMarkerRunnable
import app.ui.DeferredMapUpdate
import N2.ActivityTripBinding
import app.payment.WompiPaymentManager
import app.payment.PagoConfig
import kotlinx.coroutines.Job
import app.helpers.MapHolder
import app.helpers.TariffCalculator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.helpers.Directions
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.evbevel.auty.R
import com.evbevel.auty.provider.BookingProvider
import com.evbevel.auty.provider.DriverProvider
import com.evbevel.auty.provider.LocationProvider
import java.util.Locale
import app.maps.BitmapMarkerFactory
import java.util.ArrayList
import kotlin.math.atan2
import kotlin.math.sqrt

// ── Pantalla del viaje en condmtor ──
class MapTripActivity : AppCompatActivity(), OnMapReadyCallback, TextToSpeech.OnInitListener {

    // ── Binding y voz ──
    lateinit var binding: ActivityTripBinding
    /**
     * onInit sets ttsReady only when initialization succeeds; onDestroy stops, shuts down and
     * nulls tts.
     */
    var tts: TextToSpeech? = null
    var ttsReady = false

    // ── Mapa ──
    var googleMap: GoogleMap? = null
    /**
     * Receives the map in onMapReady and is detached in onDestroy.
     */
    private val mapHelper = MapHolder(this)

    // ── Proveedores ──
    val locationProvider = BookingProvider()
    val firestoreGeoProvider = DriverProvider()
    val firebaseFirestoreProvider = LocationProvider()

    // ── Controlador de búsqueda ──
    private val tripSearchController = WompiPaymentManager(this)

    // ── Listeners y referencias de Firestore/RTDB ──
    var bookingListener: ListenerRegistration? = null
    /**
     * rideEventListener and rideRef are set together in onStart and cleared together by
     * detachRideListener, so the listener is removed from the same reference it was added to.
     */
    var rideEventListener: DriverLocationListener? = null
    var rideRef: DatabaseReference? = null
    /**
     * listenerJob and updateJob, like searchJob and routeJob, are cancelled and nulled in onStop
     * and cancelled again in onDestroy.
     */
    var listenerJob: Job? = null
    var updateJob: Job? = null

    // ── Chat ──
    private var messagesRef: DatabaseReference? = null
    /**
     * Null means no chat subscription is live: onStop removes and nulls it, and onStart
     * resubscribes only while it is null and bookingId is set.
     */
    private var messagesListener: TripChatListener? = null
        get() = field
        set(value) { field = value }

    // ── IDs y nombres ──
    var bookingId: String? = null
    var rideId: String? = null
    var chatKey: String? = null

    // ── Estado del viaje ──
    var isTripActive = false
    private var isFirstLoad = true
    /**
     * Delegated alias of isFirstLoad, so reading or writing either name uses the same value, which
     * starts true.
     */
    var autoCenter by this::isFirstLoad
    var isSearching = false

    var rideStatus = 0
    var fareAmount = 0.0
    var retryCount = 0
    var tripDistance = 0.0
    var promoCode = ""
    var paymentMethod = "Efectivo"


    // ── Rutas y mapa ──
    var routeJob: Job? = null
    val suggestedStops: ArrayList<LatLng> = arrayListOf()
    var pickupAddress = ""
    var destinationAddress = ""
    var intermediateStops: ArrayList<LatLng>? = null
    private var routeStops: ArrayList<LatLng>? = null

    // ── Puntos de ruta ──
    var routePoints: ArrayList<LatLng>? = null
    var dropoffPoint: LatLng? = null
    var driverPoint: LatLng? = null
    var lastRoutePoint: LatLng? = null
    private var originPoint: LatLng? = null
    var pickupPoint: LatLng? = null

    // ── Polylines y marcadores ──
    val polylines = arrayListOf<Polyline>()
    val markers = arrayListOf<Marker>()
    /**
     * Keyed maps keep insertion order; onDestroy removes each marker from the map before clearing
     * them.
     */
    val driverMarkers = linkedMapOf<String, Marker>()
    val vehicleMarkers = linkedMapOf<String, Marker>()
    var driverMarker: Marker? = null
    var originMarker: Marker? = null
    /**
     * Alias of originMarker, so onDestroy removing originMarker also clears pulseMarker.
     */
    var pulseMarker by this::originMarker
    var routeCallback: TripMarkerRunnable? = null
    var lastLatLng: LatLng? = null
    var pendingStops: ArrayList<String>? = null
    var driverName: String? = null
    var cameraPadding = 0

    /**
     * The three stacked route lines are replaced together by drawRoutePolylines; requestRoute
     * treats routeLine == null as a cached route that still needs drawing.
     */
    var routeShadowLine: Polyline? = null
    var routeLine: Polyline? = null
    var routeHighlightLine: Polyline? = null
    var trailLine: Polyline? = null

    // ── Prevenir requests duplicados ──

    private var lastRouteFetchMs = 0L
    /**
     * requestRoute only reads these four; while any is null or the route is older than 60 s the
     * cache check fails and a new request is made.
     */
    var lastOriginPoint: LatLng? = null
    var lastDestPoint: LatLng? = null
    var lastRouteKey: String? = null
    var lastRouteTime = 0L

    // ── Animación radar gigante y temporizador ──
    var searchJob: Job? = null
    private var pulseAnimator: ValueAnimator? = null
    /**
     * Main-thread Handler whose posted callbacks and messages are all dropped in onStop and
     * onDestroy.
     */
    private val timerJob = android.os.Handler(Looper.getMainLooper())

    //alerta de reproductor
    var alertPlayer: MediaPlayer? = null


    // ── Tracking de búsqueda ──
    private var requestAttempt = 0
    private var searchSeconds = 0
    private var stopIndex = 0
    /**
     * The timeout runnable posted by requestService, kept so cancelSearchTimeout can remove it
     * from delayHandler.
     */
    private var searchTimeout: DeferredMapUpdate? = null
    var routeDrawn = false

    var selectedIndex = -1
    val delayHandler = android.os.Handler(Looper.getMainLooper())

    var isLoading = false
    private var fetchedFlag = false
    /**
     * Delegated alias of fetchedFlag, which starts false.
     */
    var listenerAttached by this::fetchedFlag

    // ─── CICLO DE VIDA ────────────────────────────────────────────────────────────────

    // Se dispara al crear la actividad
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTripBinding.inflate(layoutInflater)
        setContentView(binding.root)

        tts = TextToSpeech(this, this)
        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this, 1))

        // Must be read before subscribeChatMessages at the end of onCreate, which returns early
        // when bookingId is null.
        bookingId = intent.getStringExtra("idBooking")

        // API 33 added the typed getter; older versions use the deprecated untyped one. Both give
        // null when the extra is absent.
        intermediateStops = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableArrayListExtra("intermediateStops", LatLng::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableArrayListExtra<LatLng>("intermediateStops")
        }

        // The cast throws if idMap2 is not a SupportMapFragment; onMapReady runs once the map has
        // loaded.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.idMap2) as SupportMapFragment
        mapFragment.getMapAsync(this)

        binding.actionButton.setOnClickListener(MapTripClickListener2(this, 0))
        binding.secondaryButton.setOnClickListener(MapTripClickListener2(this, 1))
        // Subscribing here means the first onStart finds messagesListener set and skips, so no
        // second chat listener is attached.
        subscribeChatMessages()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Librerar TTS
        try {
            tts?.stop()
            tts?.shutdown()
        } catch (e: Exception) {
        }
        tts = null
        // Quitar listeners de chat
        messagesListener?.let { messagesRef?.removeEventListener(it) }
        messagesListener = null

        // Parar alarma
        alertPlayer?.release()
        alertPlayer = null

        mapHelper.detachMap()
        tripSearchController.reset()
        cancelSearchTimeout()
        stopPulse()
        pulseAnimator?.cancel()
        searchJob?.cancel(null)
        routeJob?.cancel(null)
        listenerJob?.cancel(null)
        updateJob?.cancel(null)

        // Parar temporizador
        timerJob.removeCallbacksAndMessages(null)

        // Limpieza de marcadores y polylines
        driverMarkers.values.forEach { it.remove() }
        driverMarkers.clear()
        vehicleMarkers.values.forEach { it.remove() }
        vehicleMarkers.clear()
        markers.forEach { it.remove() }
        markers.clear()
        polylines.forEach { it.remove() }
        polylines.clear()
        routeShadowLine?.remove(); routeShadowLine = null
        routeLine?.remove(); routeLine = null
        routeHighlightLine?.remove(); routeHighlightLine = null
        trailLine?.remove(); trailLine = null
        originMarker?.remove(); originMarker = null

        // The booking snapshot listener is removed only here, not in onStop, so it keeps
        // delivering while the activity is stopped.
        bookingListener?.remove(); bookingListener = null
        detachRideListener()
    }

    override fun onInit(status: Int) {
        // On failure ttsReady stays false and the language is never set.
        if (status == TextToSpeech.SUCCESS) {
            tts?.setLanguage(Locale("es", "CO"))
            ttsReady = true
        }
    }

    // Se dispara cuando el mapa está listo
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        mapHelper.attachMap(googleMap)
        googleMap.uiSettings?.apply {
            isTiltGesturesEnabled = true
            isZoomControlsEnabled = false
            isMyLocationButtonEnabled = false
            isCompassEnabled = false
        }
        googleMap.isBuildingsEnabled = true
        googleMap.isTrafficEnabled = true

        googleMap.setOnCameraIdleListener(MultiCallbackDispatcher(this, 3))

        // Escuchar cambios en el booking
        bookingId?.let { id ->
            bookingListener = locationProvider.getDocument(id)
                .addSnapshotListener(ActivityEventListener(this, 2))
        }
    }

    // Se dispara al volver a la actividad
    override fun onResume() {
        super.onResume()
        tripSearchController.resumeAfterReturn()
    }

    // Se dispara al volver a la actividad desde background
    override fun onStart() {
        super.onStart()
        // Reconectar listener del conductor
        rideId?.takeIf { it.isNotEmpty() }?.let { id ->
            val keySnapshot = chatKey
            detachRideListener()
            val listener = DriverLocationListener(this, keySnapshot)
            rideEventListener = listener
            val ref = firebaseFirestoreProvider.getWorkingLocationRef(id)
            ref.addValueEventListener(listener)
            rideRef = ref
        }
        // Conectar al chat en tiempo real
        if (messagesListener == null && bookingId != null) {
            subscribeChatMessages()
        }
    }

    // Se dispara al salir de la actividad
    override fun onStop() {
        super.onStop()
        searchJob?.cancel(null)
        searchJob = null
        routeJob?.cancel(null)
        routeJob = null
        listenerJob?.cancel(null)
        listenerJob = null
        updateJob?.cancel(null)
        updateJob = null

        timerJob.removeCallbacksAndMessages(null)

        // The pending search timeout and both realtime listeners are dropped while stopped;
        // onStart reattaches the listeners but does not repost the timeout.
        cancelSearchTimeout()
        detachRideListener()
        messagesListener?.let { messagesRef?.removeEventListener(it) }
        messagesListener = null
    }

    // ─── LÓGICA DE ANIMACIÓN DE PULSO ─────────────────────────────────────────────────

    // Inicia animación del pulso
    fun startPulse() {
        // Cancelling the running animator first leaves a single one; the new one moves from 0.1 to
        // 0.3 over 1000 ms, reverses forever and feeds each value to the update listener.
        pulseAnimator?.cancel()
        pulseAnimator = ValueAnimator.ofFloat(0.1f, 0.3f).apply {
            duration = 1000
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener(SwitchAnimatorUpdateListener(this@MapTripActivity, 1))
            start()
        }
    }

    // Detiene animación del pulso
    fun stopPulse() {
        pulseAnimator?.cancel()
        // Hides pulseView through alpha rather than visibility; pulseAnimator keeps its cancelled
        // instance.
        binding.pulseView.alpha = 0f
    }

    // ─── LÓGICA DE BÚSQUEDA DE VIAJE ───────────────────────────────────────────────────

    // Solicita servicio al backend
    fun requestService(origin: String, destination: String) {

        // Missing or unknown types fall back to "Bookings", e.g. "grua" gives "BookingsGrua" while
        // "moto" or no extra gives "Bookings".
        val serviceType = intent.getStringExtra("servicio") ?: "taxi"
        val bookingCollection = when(serviceType) {
            "taxi" -> "Bookings"
            "mudanza" -> "BookingsMudanza"
            "grua" -> "BookingsGrua"
            else -> "Bookings"
        }
        // Any earlier timeout is removed before a new one is posted, so at most one is pending,
        // and the retry counter restarts at zero.
        cancelSearchTimeout(); retryCount = 0

        val autoTimeout = DeferredMapUpdate(this, 1).also { searchTimeout = it }
        delayHandler.post(autoTimeout)
        binding.searchingLayout.visibility = View.VISIBLE

        // Apart from tripDistance the quote uses fixed inputs: city "bogota", 3 waiting minutes,
        // no airport, not on demand and hourFactorPercent 50; the result is turned into a map for
        // the config.
        val breakdown = TariffCalculator.cityQuote(
            ciudadId = "bogota",
            distKm = tripDistance,
            isAirport = false,
            waitingMin = 3,
            onDemand = false,
            hourFactorPercent = 50
        ).toMap()

        // origin goes to idViaje, destination to idCliente and promoCode to idConductor;
        // fetchBookingAndStart passes the booking id and passenger uid as origin and destination.
        val config = PagoConfig(
            idViaje = origin,
            idCliente = destination,
            idConductor = promoCode,
            precio = fareAmount,
            metodo = paymentMethod,
            servicio = serviceType,
            coleccion = bookingCollection,
            colorAccent = "#0A78F2",
            desgloseTarifa = breakdown
        )


        tripSearchController.begin(config, TripChatListener(this, origin))
    }

    // ─── SUBSCRIPCIÓN AL LISTENER DE FIREBASE ───────────────────────────────────────────────────────

    // Carga la info del booking y dispara la búsqueda
    fun fetchBookingAndStart(bookingId: String) {
        // Returns silently without a signed-in user or when the booking id or uid is empty.
        val passengerId = FirebaseAuth.getInstance().currentUser?.uid ?: return
        if (bookingId.isEmpty() || passengerId.isEmpty()) return
        // With fareAmount and promoCode already known the Firestore read is skipped; otherwise the
        // booking is read from "Bookings" whatever the service type, and the handler continues
        // with the result.
        if (fareAmount > 0 && promoCode.isNotEmpty()) { requestService(bookingId, passengerId); return }
        FirebaseFirestore.getInstance().collection("Bookings").document(bookingId).get()
            .addOnSuccessListener(TaskResultDispatcher(17, FirestoreResultHandler(this, bookingId, passengerId, 4)))
    }

    // ─── POLYLINES ────────────────────────────────────────────────────────────────────

    // Dibuja la polyline principal, sombra y highlight con las visuales correctas
    fun drawRoutePolylines() {
        // Nothing is drawn without routePoints. The old lines are removed first so repeated calls
        // replace them instead of stacking new ones.
        val rPts = routePoints ?: return
        routeShadowLine?.remove()
        routeLine?.remove()
        routeHighlightLine?.remove()

        // Widths 22, 16 and 6 with z-index 9, 10 and 11 put the shadow under the blue line and the
        // thin highlight on top; with no map all three fields become null.
        routeShadowLine = googleMap?.let {
            BitmapMarkerFactory.addToMap(
                BitmapMarkerFactory.withRoundCap(BitmapMarkerFactory.withColor("#40000000", BitmapMarkerFactory.routeOptions(rPts, 22f), 2)),
                9f, it
            )
        }
        routeLine = googleMap?.let {
            BitmapMarkerFactory.addToMap(
                BitmapMarkerFactory.withRoundCap(BitmapMarkerFactory.withColor("#0A78F2", BitmapMarkerFactory.routeOptions(rPts, 16f), 2)),
                10f, it
            )
        }
        routeHighlightLine = googleMap?.let {
            BitmapMarkerFactory.addToMap(
                BitmapMarkerFactory.withRoundCap(BitmapMarkerFactory.withColor("#40FFFFFF", BitmapMarkerFactory.routeOptions(rPts, 6f), 2)),
                11f, it
            )
        }
    }

    // Cancela el timeout de búsqueda si existia
    fun cancelSearchTimeout() { searchTimeout?.let { delayHandler.removeCallbacks(it) }; searchTimeout = null }



    // Calcula distancia en metros usando Haversine
    fun distanceMeters(a: LatLng, b: LatLng): Double {
        // Uses a sphere of radius 6,371,000 m; a 0.001° latitude change at fixed longitude gives
        // about 111 m.
        val dLat = Math.toRadians(b.latitude - a.latitude)
        val dLng = Math.toRadians(b.longitude - a.longitude)
        val sinLat = Math.sin(dLat / 2)
        val sinLng = Math.sin(dLng / 2)
        val h = sinLat * sinLat + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * sinLng * sinLng
        return 2 * 6371000.0 * atan2(sqrt(h), sqrt(1 - h))
    }

    // Pide la ruta o reutiliza la última si los puntos casi no cambiaron
    fun requestRoute(origin: LatLng, dest: LatLng, waypoints: ArrayList<LatLng>?) {
        val now = System.currentTimeMillis()
        // Any call within 8000 ms of the last accepted one returns at once, even when no route is
        // drawn; the timestamp is stored before the cache check, so a cache hit also restarts the
        // window.
        if (now - lastRouteFetchMs < 8000) return
        lastRouteFetchMs = now
        // Waypoints become "lat,lng" joined by "|", e.g. [(4.6,-74.1),(4.7,-74.0)] gives
        // "4.6,-74.1|4.7,-74.0"; null and an empty list both give "".
        val routeKey = waypoints?.joinToString("|") { "${it.latitude},${it.longitude}" } ?: ""
        val lastO = lastOriginPoint; val lastD = lastDestPoint
        // The last route is reused only when the key matches, the destination moved under 50 m,
        // the origin under 150 m and the route is under 60 s old; it is then redrawn only if
        // routeLine is missing.
        if (lastO != null && lastD != null && routeKey == lastRouteKey && distanceMeters(lastD, dest) < 50.0 && distanceMeters(lastO, origin) < 150.0 && now - lastRouteTime < 60000) {
            if (routeLine == null) drawRoutePolylines()
            return
        }

        // Otherwise Directions is asked for a new route, with a RouteCallbackImpl that carries
        // both points and the key.
        Directions.requestRoute(origin, dest, RouteCallbackImpl(this, origin, dest, routeKey))
    }

    // Crea icono cuadrado para el pin del mapa
    fun createPinIcon(isDestination: Boolean): BitmapDescriptor {
        // A 52-pixel bitmap gets a dark rounded square from 6 to 46 with a blue 1.5-pixel outline,
        // then three dots of radius 5 at x 26 and y 16, 26 and 36.
        val size = 52
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.parseColor("#0F2744"); canvas.drawRoundRect(RectF(6f, 6f, 46f, 46f), 10f, 10f, paint)
        paint.color = Color.parseColor("#0A78F2"); paint.style = Paint.Style.STROKE; paint.strokeWidth = 1.5f
        canvas.drawRoundRect(RectF(6f, 6f, 46f, 46f), 10f, 10f, paint)
        paint.style = Paint.Style.FILL
        listOf("#EF4444","#F59E0B","#22C55E").forEachIndexed { i, hex ->
            val c = if (isDestination) hex else hex+"55"; paint.color = Color.parseColor(c)
            canvas.drawCircle(26f, listOf(16f,26f,36f)[i], 5f, paint)
        }
        return BitmapDescriptorFactory.fromBitmap(bmp)
    }

    // Se suscribe a los mensajes del chat del viaje
    private fun subscribeChatMessages() {
        // Needs both a booking id and a signed-in user; without either nothing is attached, and
        // onStart tries again while messagesListener is null.
        val key = bookingId ?: return
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        // Listens on chats/<bookingId>/messages, storing both reference and listener so onStop and
        // onDestroy can remove the listener.
        messagesRef = FirebaseDatabase.getInstance().getReference("chats/$key/messages").also { ref ->

            messagesListener = TripChatListener(uid, this).also { ref.addValueEventListener(it) }
        }
    }

    // Muestra el límite de velocidad de la vía; sin límite conocido la tarjeta se oculta
    fun applySpeedLimit(limit: Int?) = updateSpeedBadge(binding.speedCard, binding.speedText, limit)

    // Desconecta el listener de eventos en tiempo real del viaje
    fun detachRideListener() {
        // Removes the listener only when both are set, then clears both, so calling it with
        // nothing attached has no effect.
        rideEventListener?.let { rideRef?.removeEventListener(it) }
        rideEventListener = null
        rideRef = null
    }

    companion object {
        const val INITIAL_STATUS = 0

        // Calcula bearing entre dos puntos
        fun computeBearing(from: LatLng, to: LatLng): Float {
            // atan2 yields -180 to 180, and adding 360 before % 360 maps it to 0 to 360, e.g. from
            // (0,0) to (0,1) gives 90 and from (0,1) to (0,0) gives 270.
            val lat1 = Math.toRadians(from.latitude)
            val lat2 = Math.toRadians(to.latitude)
            val dLng = Math.toRadians(to.longitude - from.longitude)
            val y = Math.sin(dLng) * Math.cos(lat2)
            val x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)
            return ((Math.toDegrees(atan2(y, x)).toFloat() + 360f) % 360f)
        }

        // Crea icono de pulso
        fun createPulseIcon(alpha: Float): BitmapDescriptor {
            val size = 100
            val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // Alpha 0.3 gives the outer ring an alpha of 18 and the inner circle 27, the inner
            // value capped at 255; both circles use the same blue.
            val ring = (alpha * 60).toInt()
            paint.color = Color.argb(ring, 10, 120, 242)
            canvas.drawCircle(50f, 50f, 48f, paint)
            paint.color = Color.argb((ring * 1.5f).toInt().coerceAtMost(255), 10, 120, 242)
            canvas.drawCircle(50f, 50f, 32f, paint)
            return BitmapDescriptorFactory.fromBitmap(bmp)
        }
    }
}

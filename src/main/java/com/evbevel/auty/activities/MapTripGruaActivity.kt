/*
 * Shows a tow-truck booking on a Google Map and keeps it in step with remote data. It reads the
 * booking id and payment method from the launching Intent, waits for the map, then listens to the
 * booking document in Firestore and to a Realtime Database chat path. Starting a booking posts a
 * deferred task on the main handler and passes a PagoConfig, which includes a tow quote, to the
 * payment manager. Route drawing is throttled and cached before three stacked polylines are drawn.
 * Most state sits in public fields, and helper objects receive `this`, so they share it; onStop
 * and onDestroy must undo every registration made here.
 */
package com.evbevel.auty.activities

import app.ui.DeferredMapUpdate

import app.callbacks.BackPressedCallback
import app.callbacks.MultiCallbackDispatcher
import app.callbacks.GruaStatusListener
import app.callbacks.RouteCallback
import app.callbacks.SwitchFailureListener
import app.callbacks.TaskResultDispatcher
import app.callbacks.TripActionClickListener
import app.callbacks.TripMarkerRunnable
import app.callbacks.SnapshotEventHandler
import app.callbacks.TripSnapshotHandler
import app.callbacks.TripValueListener

import databinding.ActivityTripGruaBinding

import app.payment.PagoConfig
import app.payment.WompiPaymentManager

import kotlinx.coroutines.Job

import app.helpers.MapHolder
import app.helpers.TariffCalculator

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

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
import com.evbevel.auty.provider.BookingRepository
import com.evbevel.auty.provider.DriverProvider
import com.evbevel.auty.provider.GruaHistoryProvider
import com.evbevel.auty.provider.LocationProvider

import java.util.Locale

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

import app.maps.BitmapMarkerFactory

class MapTripGruaActivity : AppCompatActivity(), OnMapReadyCallback, TextToSpeech.OnInitListener {
    @JvmField var googleMap: GoogleMap? = null
    var topStatusMessage: String = ""
    /**
     * Gets the map in onMapReady and is detached in onDestroy, so it has no map before the first
     * callback or after teardown.
     */
    val locationHelper = MapHolder(this)
    val bookingRepository = BookingRepository()
    val vehicleProvider = GruaHistoryProvider()
    val locationProvider = LocationProvider()
    val driverProvider = DriverProvider()
    val paymentManager = WompiPaymentManager(this)

    /**
     * Null when the Intent lacks the extra; then the chat subscription and the Firestore snapshot
     * listener are both skipped.
     */
    var bookingId: String? = null
    @JvmField var paymentMethod: String? = null
    var bookingListener: ListenerRegistration? = null
    var bookingStatus: String? = null
    @JvmField var vehicleType = "sedan"
    @JvmField var notes = ""
    @JvmField var estimatedPrice = 0.0
    @JvmField var distanceKm = 0.0
    @JvmField var pendingCount = 0

    /**
     * Both handlers run on the main thread. cleanupHandler is emptied with
     * removeCallbacksAndMessages(null), which drops every task posted to it, while mainHandler is
     * only cleared of the single pendingTimeout task.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val cleanupHandler = Handler(Looper.getMainLooper())

    var textToSpeech: TextToSpeech? = null
    var ttsInitialized = false
    @JvmField var alertPlayer: MediaPlayer? = null
    var alertShown = false
    /**
     * Holds at most one posted task; clearPendingTimeout removes it from mainHandler before a new
     * one replaces it.
     */
    var pendingTimeout: DeferredMapUpdate? = null

    var lastNotificationType: String? = null
    var currentStep = 0
    var notificationCount = 0
    var isBookingLocked = false
    var isRequesting = false
    var isFirstLocation = true

    // Marcadores
    var pickupMarker: Marker? = null
    var dropoffMarker: Marker? = null
    val routePolylines = ArrayList<Polyline>()
    @JvmField val driverMarkers = ArrayList<Marker>()
    val nearbyItems = ArrayList<Any>()
    @JvmField val stopMarkers = ArrayList<Marker>()
    var traceLine: Polyline? = null
    val pendingMarkers = ArrayList<LatLng>()
    var markerRunnable: TripMarkerRunnable? = null

    // Chat
    var chatRef: DatabaseReference? = null
    var chatListener: GruaStatusListener? = null

    var driverId: String? = null
    var driverLocationListener: TripValueListener? = null

    var originLatLng: LatLng? = null
    var destLatLng: LatLng? = null
    var currentDriverLatLng: LatLng? = null
    var previousDriverLatLng: LatLng? = null
    var lastCameraTarget: LatLng? = null
    var alertRideFetched = false
    var hasNotified = false

    lateinit var binding: ActivityTripGruaBinding
    @JvmField var driverSubscription: Job? = null
    var pickupSubscription: Job? = null
    @JvmField var tripSubscription: Job? = null
    var pulseAnimator: AnimatorSet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewBinding: infla el layout type-safe sin findViewById
        binding = ActivityTripGruaBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Initialisation is asynchronous: ttsInitialized stays false until onInit reports success.
        textToSpeech = TextToSpeech(this, this)

        // Acción del botón atrás
        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this, 2))

        bookingId = intent.getStringExtra(EXTRA_BOOKING_ID)
        // A missing extra falls back to "Efectivo", and createBooking applies the same fallback
        // again.
        paymentMethod = intent.getStringExtra(EXTRA_PAYMENT_METHOD) ?: "Efectivo"

        // Inicializar mapa
        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady arrives later, so googleMap is null until then and map calls go through ?.
        mapFragment.getMapAsync(this)

        // Listeners de botones
        binding.btnRetry.setOnClickListener(TripActionClickListener(this, 0))
        binding.btnCancel.setOnClickListener(TripActionClickListener(this, 1))

        // onStart runs right after this and sees chatListener already set, so the first launch
        // registers only once; after onStop clears the listener, onStart subscribes again.
        subscribeToChat()

        // Animación de pulso en el indicador de búsqueda activa
        val anims = arrayOf(
            ObjectAnimator.ofFloat(binding.activeJobPulse, View.SCALE_X, 1f, 1.4f, 1f),
            ObjectAnimator.ofFloat(binding.activeJobPulse, View.SCALE_Y, 1f, 1.4f, 1f),
            ObjectAnimator.ofFloat(binding.activeJobPulse, View.ALPHA, 0.2f, 0.45f, 0.2f)
        )
        // Each animator runs 1600 ms and repeats forever, pulsing scale 1 to 1.4 to 1 and alpha
        // 0.2 to 0.45 to 0.2, until onDestroy cancels the set.
        anims.forEach { it.duration = 1600; it.repeatCount = ObjectAnimator.INFINITE }
        pulseAnimator = AnimatorSet().apply { playTogether(*anims); start() }

        // Animación de entrada de la tarjeta de estado desde arriba
        binding.activeJobIndicator.apply {
            // The card starts fully transparent and 24 px above its place, then fades and slides
            // in over 500 ms.
            alpha = 0f; translationY = -24f
            animate().alpha(1f).translationY(0f).setDuration(500)
                .setInterpolator(android.view.animation.DecelerateInterpolator()).start()
        }
    }

    // Se activa cuando el SDK del mapa termina de cargar
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        locationHelper.attachMap(googleMap)

        this.googleMap?.uiSettings?.apply {
            isTiltGesturesEnabled = true
            isZoomControlsEnabled = false
            isMyLocationButtonEnabled = false
            isCompassEnabled = false
        }
        this.googleMap?.isBuildingsEnabled = true
        this.googleMap?.isTrafficEnabled = true

        this.googleMap?.setOnCameraIdleListener(MultiCallbackDispatcher(this, 4))

        // Escuchar cambios de la reserva en Firestore
        bookingId?.let { bookingId ->
            val opsRef = bookingRepository.bookingReferenceById(bookingId)
            // The registration is kept so onDestroy can remove it; nothing is registered when
            // bookingId is null.
            bookingListener = opsRef.addSnapshotListener(SnapshotEventHandler(0, this, bookingId)::onEvent)
        }
    }

    fun subscribeToChat() {
        // Returns without subscribing when there is no booking id or no signed-in user, leaving
        // chatListener null so the next onStart tries again.
        val bookingId = bookingId ?: return
        val db = FirebaseAuth.getInstance().currentUser?.uid ?: return
        chatRef = FirebaseDatabase.getInstance().getReference("chats/${bookingId}/messages")
        val listener = GruaStatusListener(db, this)
        chatListener = listener
        chatRef?.addValueEventListener(listener)
    }

    fun openMapActivity() {
        // NEW_TASK with CLEAR_TASK empties the task, so Back cannot return to this screen;
        // finish() also ends this instance.
        startActivity(Intent(this, MapaActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
        finish()
    }

    fun createBooking(reference: String, clientUid: String) {
        // Calls are ignored while isRequesting is true; this method does not set that flag itself.
        if (isRequesting) return
        retryCount = 0

        // The old task is removed first so only one deferred task is queued; post() gives it no
        // delay.
        clearPendingTimeout()
        val timeout = DeferredMapUpdate(this, 2)
        pendingTimeout = timeout
        mainHandler.post(timeout)
        binding.pbBuscando.visibility = View.VISIBLE

        // The quote comes from vehicleType and distanceKm and is sent only as the breakdown map,
        // while precio uses estimatedPrice.
        val tariff     = TariffCalculator.towQuote(vehicleType, distanceKm)
        val config = PagoConfig(
            idViaje      = reference,
            idCliente    = clientUid,
            idConductor  = notes,
            precio       = estimatedPrice,
            metodo       = paymentMethod ?: "Efectivo",
            servicio     = "grua",
            coleccion    = "BookingsGrua",
            colorAccent  = "#E65100",
            desgloseTarifa = tariff.toMap()
        )
        paymentManager.begin(config, GruaStatusListener(this, reference))
    }

    fun fetchBookingDetails(bookingId: String) {
        // Skipped while the booking is locked, and silently when no user is signed in.
        if (isBookingLocked) return
        val clientUid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        FirebaseFirestore.getInstance()
            .collection("BookingsGrua").document(bookingId).get()
            .addOnSuccessListener(TaskResultDispatcher(19, TripSnapshotHandler(this, bookingId, clientUid, 0)))
            .addOnFailureListener(SwitchFailureListener(this, bookingId, clientUid as Any, 2))
    }

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            // Colombian Spanish is set only on success; on failure the flag stays false.
            textToSpeech?.language = Locale("es", "CO")
            ttsInitialized = true
        }
    }

    override fun onResume() {
        super.onResume()

        paymentManager.resumeAfterReturn()

    }

    override fun onStart() {
        super.onStart()
        // Re-suscribir al chat cada vez que la Activity es visible
        if (chatListener == null && bookingId != null) {
            subscribeToChat()
        }
    }

    override fun onStop() {
        super.onStop()
        // Each job is cancelled and its field nulled so the next start creates fresh ones.
        driverSubscription?.cancel(null)
        driverSubscription = null
        pickupSubscription?.cancel(null)
        pickupSubscription = null
        tripSubscription?.cancel(null)
        tripSubscription = null
        cleanupHandler.removeCallbacksAndMessages(null)

        clearPendingTimeout()
        // Removing the listener and nulling the field lets onStart re-subscribe when the screen
        // returns.
        chatListener?.let {
            chatRef?.removeEventListener(it)
        }
        chatListener = null
    }

    fun clearPendingTimeout() {
        pendingTimeout?.let { mainHandler.removeCallbacks(it) }
        pendingTimeout = null
    }

    override fun onDestroy() {
        try {
            // Exceptions from stop or shutdown are swallowed so the remaining cleanup and
            // super.onDestroy still run.
            textToSpeech?.stop()
            textToSpeech?.shutdown()
        } catch (e: Exception) { }
        textToSpeech = null

        chatListener?.let { chatRef?.removeEventListener(it) }
        chatListener = null

        alertPlayer?.release()
        alertPlayer = null
        locationHelper.detachMap()
        // Detener la animación de pulso
        pulseAnimator?.cancel()
        driverSubscription?.cancel(null)
        pickupSubscription?.cancel(null)
        tripSubscription?.cancel(null)

        // Limpiar marcadores de paradas
        stopMarkers.forEach { it.remove() }
        stopMarkers.clear()

        cleanupHandler.removeCallbacksAndMessages(null)
        paymentManager.reset()
        clearPendingTimeout()
        traceLine?.remove()
        routePolylines.forEach { it.remove() }
        driverMarkers.forEach { it.remove() }
        bookingListener?.remove()
        // Removal happens only when both driverId and the listener are set, using the location
        // reference for that same id.
        driverId?.let { id -> driverLocationListener?.let { locationProvider.getWorkingLocationRef(id).removeEventListener(it) } }
        super.onDestroy()
    }

    /**
     * Reset to zero at the start of each createBooking call.
     */
    var retryCount = 0

    fun loadMarkerBitmap(resId: Int, size: Int): Bitmap {
        // Falls back to ic_default_bike when resId has no drawable; the !! throws if that fallback
        // is also missing.
        val drawable = ContextCompat.getDrawable(this, resId) ?: ContextCompat.getDrawable(this, R.drawable.ic_default_bike)!!
        // The drawable is stretched to fill a size by size ARGB bitmap, so non-square art is
        // distorted.
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, size, size)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }


    var routeLine: Polyline? = null
    var routeShadowLine: Polyline? = null
    var routeHighlightLine: Polyline? = null
    /**
     * Request timestamp for the 8-second throttle; lastRouteOrigin, lastRouteDest and
     * lastRouteTime describe the last route reused by the cache check.
     */
    var lastRouteRequestTime = 0L
    var lastRouteOrigin: LatLng? = null
    var lastRouteDest: LatLng? = null
    var lastRouteTime = 0L

    // Puntos de la ruta usados para dibujar las polilíneas
    var routePoints: ArrayList<LatLng>? = null

    fun requestRoute(origin: LatLng, destination: LatLng) {
        val now = System.currentTimeMillis()
        // The timestamp updates before the cache check, so cache hits also restart the window.
        // Example: calls at 0 s, 5 s and 9 s; the 5 s call is dropped and the 9 s call proceeds.
        if (now - lastRouteRequestTime < 8000) return
        lastRouteRequestTime = now
        val lastO = lastRouteOrigin
        val lastD = lastRouteDest
        // The cached route is reused when the destination moved under 50 m, the origin under 150
        // m, and the last route is under 60 s old. Example: origin moved 120 m, destination 10 m,
        // 30 s old: reused, redrawn only if routeLine is missing.
        if (lastO != null && lastD != null &&
            distanceMeters(lastD, destination) < 50 &&
            distanceMeters(lastO, origin) < 150 &&
            now - lastRouteTime < 60_000) {
            if (routeLine == null) drawRoutePolylines()
            return
        }
        Directions.requestRoute(origin, destination, RouteCallback(this, origin, destination))
    }

    fun drawRoutePolylines() {
        val points = routePoints ?: return

        // Old lines are removed first so repeated calls never stack duplicates.
        routeShadowLine?.remove()
        routeLine?.remove()
        routeHighlightLine?.remove()

        // Three passes over the same points with values 24, 16 and 5 and colours translucent
        // black, orange and translucent white, added with 8, 9 and 10; with no map each field
        // becomes null.
        routeShadowLine = googleMap?.let { map -> BitmapMarkerFactory.addToMap(BitmapMarkerFactory.withRoundCap(BitmapMarkerFactory.withColor("#50000000", BitmapMarkerFactory.routeOptions(points, 24f), 2)), 8f, map) }
        routeLine = googleMap?.let { map -> BitmapMarkerFactory.addToMap(BitmapMarkerFactory.withRoundCap(BitmapMarkerFactory.withColor("#E65100", BitmapMarkerFactory.routeOptions(points, 16f), 2)), 9f, map) }
        routeHighlightLine = googleMap?.let { map -> BitmapMarkerFactory.addToMap(BitmapMarkerFactory.withRoundCap(BitmapMarkerFactory.withColor("#50FFFFFF", BitmapMarkerFactory.routeOptions(points, 5f), 2)), 10f, map) }
    }


    companion object {
        private const val EXTRA_BOOKING_ID      = "idBooking"
        private const val EXTRA_PAYMENT_METHOD  = "MetodoPago"
        const val DEFAULT_ZERO = 0

        // Rumbo en grados (0-360) desde un punto hacia otro
        fun bearingBetween(from: LatLng, to: LatLng): Float {
            // Standard initial-bearing formula. atan2 yields -180 to 180 degrees; adding 360 and
            // taking mod 360 maps it to 0 to 360. Example: heading due west along the equator
            // gives -90, returned as 270.
            val lat1 = Math.toRadians(from.latitude)
            val lat2 = Math.toRadians(to.latitude)
            val dLng = Math.toRadians(to.longitude - from.longitude)
            val y = sin(dLng) * cos(lat2)
            val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLng)
            return (Math.toDegrees(Math.atan2(y, x)).toFloat() + 360f) % 360f
        }

        // Icono de dos círculos naranjas concéntricos con la opacidad indicada
        fun circleIcon(alpha: Int): BitmapDescriptor {
            // 120 px square with an outer circle of radius 58 and an inner one of radius 38 at the
            // centre.
            val bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = Color.argb(alpha, 230, 81, 0)
            canvas.drawCircle(60f, 60f, 58f, paint)
            // The inner circle is 1.5 times more opaque, capped at 255. Example: alpha 100 gives
            // 150; alpha 200 gives 300, clamped to 255.
            val innerAlpha = (alpha * 1.5f).toInt()
            paint.color = Color.argb(if (innerAlpha > 255) 255 else innerAlpha, 230, 81, 0)
            canvas.drawCircle(60f, 60f, 38f, paint)
            return BitmapDescriptorFactory.fromBitmap(bitmap)
        }

        fun distanceMeters(a: LatLng, b: LatLng): Double {
            // Haversine distance with Earth radius 6,371,000 m. Example: two points 0.001 degrees
            // of latitude apart give about 111 m.
            val R = 6371000.0
            val dLat = Math.toRadians(b.latitude - a.latitude)
            val dLng = Math.toRadians(b.longitude - a.longitude)
            val sa = sin(dLat / 2)
            val sb = sin(dLng / 2)
            val h = sb * sb * (cos(Math.toRadians(a.latitude)) * cos(Math.toRadians(b.latitude))) + sa * sa
            return R * 2 * Math.atan2(sqrt(h), sqrt(1 - h))
        }
    }
}

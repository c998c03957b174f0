/*
 * Shows a moving-service trip on a map and handles its payment. onCreate reads the booking id from
 * the intent and finishes if it is missing, then loads the map asynchronously; onMapReady
 * configures it and subscribes to the booking document. While the activity is started, it listens
 * to the booking's chat messages in the realtime database. onStop tears down the coroutine jobs,
 * handler callbacks and chat listener, onStart re-attaches the chat listener, and onDestroy
 * releases everything. The companion object holds geometry helpers and route refreshing, which
 * throttles requests and reuses the stored route when the endpoints barely moved.
 */
package com.evbevel.auty.activities

import app.ui.DeferredMapUpdate

import app.callbacks.ActivityEventListener
import app.callbacks.BackPressedCallback
import app.callbacks.DriverLocationListener2
import app.callbacks.MapTripClickListener
import app.callbacks.RouteCallback2
import app.callbacks.TripEventListener
import app.callbacks.TripMarkerRunnable

import N2.ActivityBinding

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
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.animation.DecelerateInterpolator

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import app.helpers.Messages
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
import com.google.firebase.firestore.ListenerRegistration
import com.evbevel.auty.R
import com.evbevel.auty.provider.BookingMudanzaProvider
import com.evbevel.auty.provider.LocationProvider
import com.evbevel.auty.provider.MudanzaHistoryProvider

import java.util.Locale

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import app.maps.BitmapMarkerFactory

class MapTripMudanzaActivity : AppCompatActivity(), OnMapReadyCallback, TextToSpeech.OnInitListener {

    /**
     * Assigned first thing in onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityBinding

    /**
     * Null until onMapReady; the route drawing and camera code use it through ?.let, so map work
     * before the map loads silently does nothing.
     */
    @JvmField var googleMap: GoogleMap? = null
    /**
     * An empty id is the "no booking" state: listenBookingChanges, promptChargeIfEligible and
     * onStart all skip their work on empty.
     */
    var bookingId = ""
    var bookingPath: String? = null
    /**
     * Paired with bookingPath; onDestroy removes this listener only when both are non-null.
     */
    var bookingListener: DriverLocationListener2? = null
    /**
     * These three jobs are cancelled and nulled in onStop, so anything that resumes tracking after
     * onStart must launch them again.
     */
    @JvmField var tripSubscription: Job? = null
    @JvmField var driverSubscription: Job? = null
    var paymentSubscription: Job? = null
    var userLocation: LatLng? = null
    var driverLocation: LatLng? = null
    /**
     * Every callback and message on this handler is dropped in onStop and onDestroy, so delayed
     * work never outlives the visible activity.
     */
    val delayHandler = Handler(Looper.getMainLooper())
    @JvmField var mediaPlayer: MediaPlayer? = null
    var snapshotListener: ListenerRegistration? = null
    var isMapCentered = false
    var lastCameraTarget: LatLng? = null
    private var pulseAnimator: AnimatorSet? = null
    /**
     * Carries only timeoutRunnable in this file; cancelTimeout removes exactly that runnable and
     * nothing else.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmField val markers = ArrayList<Marker>()
    private val mapHelper = MapHolder(this)
    var tts: TextToSpeech? = null
    var ttsReady = false

    val pricingProvider = MudanzaHistoryProvider()
    val routeService = BookingMudanzaProvider()
    private val chargeHelper = WompiPaymentManager(this)
    var cameraHelper: TripMarkerRunnable? = null

    /**
     * Starts true and is cleared on the first camera-idle event in onMapReady; nothing in this
     * file sets it back to true.
     */
    var followCamera  = true
    /**
     * promptChargeIfEligible refuses to charge while this is zero or negative.
     */
    var totalPrice = 0.0
    var totalKm    = 0.0

    var paymentRetries  = 0
    var isTracking      = false
    var paymentMethod: String? = null

    var driverName  = ""
    /**
     * Passed with totalKm to TariffCalculator.moveQuote to build the fare breakdown sent with the
     * payment.
     */
    var vehicleSize = "pequena"

    private var bookingsRef: DatabaseReference? = null
    private var chatListener: TripEventListener? = null

    val geoProvider = LocationProvider()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Engine start-up is asynchronous; ttsReady stays false until onInit reports success.
        tts = TextToSpeech(this, this)

        // On a missing extra, the warning is shown and the return stops the rest of onCreate;
        // finish() only schedules closing, so without the return the map and listeners would still
        // be set up.
        bookingId = intent.getStringExtra("idBooking") ?: run {
            Messages.showWarning("ID de mudanza inválido", this)
            finish(); return
        }

        // "Efectivo" is the default here and again as the fallback in startPayment.
        paymentMethod = intent.getStringExtra("MetodoPago") ?: "Efectivo"

        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this, 3))

        (supportFragmentManager.findFragmentById(R.id.frgMapTrip) as? SupportMapFragment)
            ?.getMapAsync(this)

        binding.firstButton.setOnClickListener(MapTripClickListener(this, 0))
        binding.secondButton.setOnClickListener(MapTripClickListener(this, 1))
        // Registers the chat listener during onCreate; the onStart that follows skips
        // re-registering because chatListener is then non-null, unless no user was signed in.
        listenBookingChanges()
        binding.thirdButton.setOnClickListener(MapTripClickListener(this, 2))

        // Each child animator repeats on its own because AnimatorSet has no repeat count: scale
        // runs 1→1.4→1 and alpha 0.2→0.45→0.2 every 1600 ms, forever, until onDestroy cancels the
        // set.
        pulseAnimator = AnimatorSet().apply {
            val scaleX = ObjectAnimator.ofFloat(binding.pulseView, View.SCALE_X, 1f, 1.4f, 1f)
            val scaleY = ObjectAnimator.ofFloat(binding.pulseView, View.SCALE_Y, 1f, 1.4f, 1f)
            val alpha  = ObjectAnimator.ofFloat(binding.pulseView, View.ALPHA,  0.2f, 0.45f, 0.2f)
            listOf(scaleX, scaleY, alpha).forEach {
                it.duration   = 1600
                it.repeatCount = ObjectAnimator.INFINITE
            }
            playTogether(scaleX, scaleY, alpha)
            start()
        }

        // The header starts 24 px up and invisible, then slides down and fades in over 500 ms.
        binding.headerView.apply {
            alpha        = 0f
            translationY = -24f
            animate().alpha(1f).translationY(0f)
                .setDuration(500).setInterpolator(DecelerateInterpolator()).start()
        }
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        mapHelper.attachMap(map)

        map.uiSettings.apply {
            isTiltGesturesEnabled            = true
            isZoomControlsEnabled            = false
            isMyLocationButtonEnabled        = false
            isCompassEnabled                 = false
        }
        map.setBuildingsEnabled(true)
        map.isTrafficEnabled = true

        // Any camera stop, including one caused by the user panning, turns following off.
        map.setOnCameraIdleListener {
            followCamera = false
        }

        // Subscribed here, not in onCreate, so snapshots reach the listener only once googleMap is
        // set; onDestroy removes the registration.
        snapshotListener = routeService
            .getDocument(bookingId)
            .addSnapshotListener(ActivityEventListener(this, 3))
    }

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            // ttsReady becomes true only on SUCCESS; on failure it stays false.
            tts?.language = Locale("es", "CO")
            ttsReady = true
        }
    }

    /**
     * Returns a size×size ARGB bitmap; when the drawable lookup yields null, the same-sized bitmap
     * comes back blank and transparent instead of failing.
     */
    fun createDrawableBitmap(size: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(this, 2131231068)
            ?: return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, size, size)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Listens to chats/<bookingId>/messages, not the booking itself. With no signed-in user it
     * returns without a listener, which lets onStart retry later.
     */
    private fun listenBookingChanges() {
        if (bookingId.isEmpty()) return
        val myUid = FirebaseAuth.getInstance().currentUser?.uid ?: return

        bookingsRef = FirebaseDatabase.getInstance()
            .getReference("chats/$bookingId/messages")

        chatListener = TripEventListener(myUid, this)
        bookingsRef?.addValueEventListener(chatListener!!)
    }

    val isChargeEnabled: Boolean get() = chargeEnabled

    /**
     * Needs a booking id, a signed-in user and a positive price; for example, totalPrice 0.0 sets
     * chargeEnabled false and starts no payment.
     */
    fun promptChargeIfEligible() {
        if (bookingId.isEmpty()) return
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        if (totalPrice <= 0.0) {
            chargeEnabled = false
            return
        }
        startPayment(bookingId, uid)
    }

    /**
     * CLEAR_TASK together with NEW_TASK empties the back stack, so Back cannot return to this
     * finished trip screen.
     */
    fun goToMapa() {
        val intent = Intent(this, MapaActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(intent)
        finish()
    }

    private var timeoutRunnable: DeferredMapUpdate? = null
    var retryCount    = 0
    var pollCount     = 0
    var isPaymentProcessed = false
    var chargeEnabled  = false

    /**
     * Cancels any earlier timeout first so only one DeferredMapUpdate is pending, and resets
     * retryCount for the new attempt. The driver field of the config receives driverName.
     */
    fun startPayment(tripId: String, clientId: String) {
        // A call once the payment was processed is ignored, so one booking is never charged twice.
        if (isPaymentProcessed) return
        cancelTimeout()
        retryCount = 0

        // post, not postDelayed, so it runs on the next main-loop pass; cancelTimeout can remove
        // it only before then.
        timeoutRunnable = DeferredMapUpdate(this, 3)
        mainHandler.post(timeoutRunnable!!)

        binding.statusView.visibility = View.VISIBLE

        val config = PagoConfig(
            idViaje      = tripId,
            idCliente    = clientId,
            idConductor  = driverName,
            precio       = totalPrice,
            metodo       = paymentMethod?:"Efectivo",
            servicio     = "mudanza",
            coleccion    = "BookingsMudanza",
            colorAccent  = "#E65100",
            desgloseTarifa = TariffCalculator.moveQuote(vehicleSize, totalKm).toMap()
        )

        // This TripEventListener takes the activity and the trip id, unlike the chat one built
        // from a uid.
        val gate = TripEventListener(this, tripId)
        chargeHelper.begin(config, gate)
    }

    /**
     * Can be called when nothing is pending; it also nulls the field so the next startPayment
     * starts clean.
     */
    fun cancelTimeout() {
        timeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        timeoutRunnable = null
    }

    /**
     * Called on every resume, including the return from any screen the payment flow opened.
     */
    override fun onResume() {
        super.onResume()
        chargeHelper.resumeAfterReturn()
    }

    override fun onStart() {
        super.onStart()
        // Re-attaches the chat listener that onStop removed.
        if (chatListener == null && bookingId.isNotEmpty()) listenBookingChanges()
    }

    /**
     * The booking snapshotListener is not removed here; it stays attached until onDestroy.
     */
    override fun onStop() {
        super.onStop()
        driverSubscription?.cancel(null)
        driverSubscription = null
        tripSubscription?.cancel(null)
        tripSubscription = null
        paymentSubscription?.cancel(null)
        paymentSubscription = null
        delayHandler.removeCallbacksAndMessages(null)
        cancelTimeout()
        chatListener?.let { bookingsRef?.removeEventListener(it) }
        chatListener = null
    }

    /**
     * TTS shutdown is wrapped so that an exception there cannot skip the rest of the cleanup; the
     * map helper is detached last, just before super.
     */
    override fun onDestroy() {
        try {
            tts?.stop()
            tts?.shutdown()
        } catch (_: Exception) {}
        tts = null
        chatListener?.let { bookingsRef?.removeEventListener(it) }
        chatListener = null
        mediaPlayer?.release()
        mediaPlayer = null
        pulseAnimator?.cancel()
        driverSubscription?.cancel(null)
        tripSubscription?.cancel(null)
        paymentSubscription?.cancel(null)
        markers.forEach { it.remove() }
        markers.clear()
        delayHandler.removeCallbacksAndMessages(null)
        chargeHelper.reset()
        cancelTimeout()
        bookingPath?.let { path ->
            bookingListener?.let { listener ->
                geoProvider.getWorkingLocationRef(path).removeEventListener(listener)
            }
            bookingListener = null
            bookingPath = null
        }
        pendingPolyline?.remove()
        alternateRoutes.forEach { it.remove() }
        driverMarkers.forEach { it.remove() }
        snapshotListener?.remove()
        mapHelper.detachMap()
        super.onDestroy()
    }
    val cachedPolylines = ArrayList<LatLng>()
    var pendingPolyline: Polyline? = null
    var originMarker: Marker? = null
    var destinationMarker: Marker? = null
    var routePolyline: Polyline? = null
    var routeShadowPolyline: Polyline? = null
    var routeGlowPolyline: Polyline? = null
    var isRouteDrawn         = false
    var pickupLatLng:  LatLng? = null
    var dropoffLatLng: LatLng? = null
    var driverId: String? = null
    var driverNote = ""
    var lastRouteRequestMillis = 0L
    var lastRouteOrigin: LatLng? = null
    var lastRouteDestination: LatLng? = null
    var lastRouteTimeMillis = 0L
    var routeStatus: String? = null
    val alternateRoutes   = ArrayList<Polyline>()
    var routePoints: ArrayList<LatLng>? = null
    @JvmField val driverMarkers     = ArrayList<Marker>()

    companion object {
        // Haversine distance on a sphere of radius 6 371 000 m; for example, a 0.001° latitude
        // step gives about 111 m.
        fun distanceMeters(from: LatLng, to: LatLng): Double {
            val earthRadius = 6371000.0
            val dLat = Math.toRadians(to.latitude - from.latitude)
            val dLng = Math.toRadians(to.longitude - from.longitude)
            val a = sin(dLat / 2).pow(2.0) +
                cos(Math.toRadians(from.latitude)) *
                cos(Math.toRadians(to.latitude)) *
                sin(dLng / 2).pow(2.0)
            val c = 2 * atan2(sqrt(a), sqrt(1 - a))
            return earthRadius * c
        }

        // A coordinate of exactly 0.0 counts as missing, so (4.6, 0.0) yields null, as does any
        // point on the equator or prime meridian.
        fun toLatLngOrNull(lat: Double?, lng: Double?): LatLng? {
            if (lat == null || lng == null || lat == 0.0 || lng == 0.0) return null
            return LatLng(lat, lng)
        }

        // Draws a 120 px disc of radius 58 at the given alpha and an inner disc of radius 38 at
        // 1.5× alpha, capped at 255 (alpha 100 → 150, alpha 200 → 255), in the same orange as the
        // route.
        fun createPulseIcon(alpha: Int): BitmapDescriptor {
            val size = 120
            val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = android.graphics.Canvas(bmp)
            val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG)
            val cx = size / 2f
            val cy = size / 2f

            paint.color = Color.argb(alpha, 230, 81, 0)
            canvas.drawCircle(cx, cy, size / 2f - 2, paint)

            paint.color = Color.argb((alpha * 1.5f).toInt().coerceAtMost(255), 230, 81, 0)
            canvas.drawCircle(cx, cy, size / 2f - 22, paint)

            return BitmapDescriptorFactory.fromBitmap(bmp)
        }

        // Runs at most once per 8 s, and the stamp is updated before the reuse check, so a reuse
        // also restarts the window. If the destination moved under 50 m and the origin under 150 m
        // within 60 s of lastRouteTimeMillis, the stored route is kept, redrawn only when no line
        // exists. Otherwise, a new Directions request goes to RouteCallback2.
        fun refreshRoute(
            activity: MapTripMudanzaActivity,
            origin: LatLng,
            destination: LatLng
        ) {
            val now = System.currentTimeMillis()
            if (now - activity.lastRouteRequestMillis < 8000) return
            activity.lastRouteRequestMillis = now

            val lastOrigin = activity.lastRouteOrigin
            val lastDest = activity.lastRouteDestination
            if (lastOrigin != null && lastDest != null) {
                val destMoved = distanceMeters(lastDest, destination)
                val originMoved = distanceMeters(lastOrigin, origin)
                val recent = now - activity.lastRouteTimeMillis < 60000
                if (destMoved < 50.0 && originMoved < 150.0 && recent) {
                    if (activity.routePolyline == null) activity.drawRoutePolylines()
                    return
                }
            }
            Directions.requestRoute(origin, destination, RouteCallback2(activity, origin, destination))
        }

        // Initial great-circle bearing: atan2 yields −180..180 degrees, and +360 then %360 maps it
        // into [0, 360). For example, (0,0)→(0,1) gives 90, and (0,1)→(0,0) gives −90+360 = 270.
        fun bearingBetween(from: LatLng, to: LatLng): Float {
            val lat1 = Math.toRadians(from.latitude)
            val lng1 = Math.toRadians(from.longitude)
            val lat2 = Math.toRadians(to.latitude)
            val lng2 = Math.toRadians(to.longitude)
            val dLng = lng2 - lng1
            val y = sin(dLng) * cos(lat2)
            val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLng)
            return ((Math.toDegrees(atan2(y, x)).toFloat()) + 360f) % 360f
        }
    }

    /**
     * Does nothing without routePoints. Old lines are removed first so that redraws never stack,
     * and if googleMap is null the three fields end up null.
     */
    fun drawRoutePolylines() {
        val points = routePoints ?: return

        routeShadowPolyline?.remove()
        routePolyline?.remove()
        routeGlowPolyline?.remove()

        // Three layers are drawn in order over the same points: a translucent black shadow, the
        // orange line and a translucent white glow. They get 24f, 16f and 5f for routeOptions and
        // 8f, 9f and 10f for addToMap.
        routeShadowPolyline = googleMap?.let { map ->
            BitmapMarkerFactory.addToMap(
                BitmapMarkerFactory.withRoundCap(
                    BitmapMarkerFactory.withColor("#50000000", BitmapMarkerFactory.routeOptions(points, 24f), 2)
                ),
                8f,
                map
            )
        }

        routePolyline = googleMap?.let { map ->
            BitmapMarkerFactory.addToMap(
                BitmapMarkerFactory.withRoundCap(
                    BitmapMarkerFactory.withColor("#E65100", BitmapMarkerFactory.routeOptions(points, 16f), 2)
                ),
                9f,
                map
            )
        }

        routeGlowPolyline = googleMap?.let { map ->
            BitmapMarkerFactory.addToMap(
                BitmapMarkerFactory.withRoundCap(
                    BitmapMarkerFactory.withColor("#50FFFFFF", BitmapMarkerFactory.routeOptions(points, 5f), 2)
                ),
                10f,
                map
            )
        }
    }
}

/*
 * Runs the screen that follows one booked trip, from driver offers to payment, and all of its
 * state lives on this activity. onCreate reads the booking id and subscribes to the booking's chat
 * messages. When the "mostrarOfertas" extra is set, it also loads the booking once. After the map
 * is ready, a Firestore snapshot listener on the booking drives updateUI. updateUI sets the four
 * step indicators, shows or removes the driver panel, starts or hides the pulse and speaks the
 * status, and it starts payment once when the trip ends. onStart and onStop re-attach and release
 * the driver location listener, jobs and handler callbacks, and many fields are reachable under a
 * second name through Kotlin property delegation.
 */
package com.evbevel.auty.activities

import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.ui.DeferredMapUpdate
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.callbacks.ActionClickListener4
import app.callbacks.ActivityEventListener
import app.callbacks.BackPressedCallback
import app.callbacks.MultiCallbackDispatcher
import app.callbacks.DeleteActionClickListener
import app.callbacks.DismissClickListener
import app.callbacks.ErrorLogListener
import app.callbacks.FirestoreResultHandler
import app.callbacks.MapTripReservaCallback
import app.callbacks.MapTripReservaClickListener
import app.callbacks.MapTripReservaRunnable
import app.callbacks.ReservaCancelAction
import app.callbacks.ReservaFetchAction
import app.callbacks.RouteReservaCallback
import app.callbacks.SuccessCallbackListener
import app.callbacks.SwitchAnimatorUpdateListener
import app.callbacks.TripLocationListener
import app.callbacks.TripMarkersLoader
import androidx.lifecycle.lifecycleScope
import app.callbacks.TripMarkerRunnable
import N2.ActivityMapTripReservaBinding
import app.payment.PagoConfig
import app.payment.WompiPaymentManager
import kotlinx.coroutines.Job
import app.helpers.MapHolder
import app.helpers.TariffCalculator
import app.listeners.MessageListener
import app.compat.TaggedWrapper
import com.evbevel.auty.R
import com.evbevel.auty.provider.BookingReservaProvider
import com.evbevel.auty.provider.DriverProvider
import com.evbevel.auty.provider.LocationProvider
import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

/**
 * Implements OnMapReadyCallback and TextToSpeech.OnInitListener so that it can pass itself to
 * getMapAsync and to the TextToSpeech constructor, which then call onMapReady and onInit back
 * later and asynchronously.
 */
class MapTripReservaActivity : AppCompatActivity(), OnMapReadyCallback, TextToSpeech.OnInitListener {

    // ── Mapa ─────────────────────────────────────────────────────────────────
    @JvmField
    var googleMap: GoogleMap? = null
    /**
     * Created with the activity itself. It is given the map through attachMap in onMapReady and
     * released through detachMap in onDestroy, so any use of it before the map is ready happens
     * without a map attached.
     */
    val mapController = MapHolder(this)
    /**
     * trackedMarker delegates to this property, so reading or writing either name reaches the same
     * Marker slot; clearing one clears both.
     */
    var pickupMarker    : Marker?   = null
    // The car marker that follows the driver.
    var trackedMarker by ::pickupMarker
    /**
     * pulseMarker delegates to this field, so the destination marker and the pulsing dot are one
     * and the same stored value.
     */
    var destinationMarker: Marker?   = null
    /**
     * drawRoute replaces this together with the shadow and highlight lines. refreshRoute treats a
     * null value here as "route not on the map" and redraws from routePoints.
     */
    var routePolyline    : Polyline? = null

    // Markers y polylines que se eliminan al destruir
    @JvmField
    val tripMarkers: ArrayList<Marker>   = ArrayList()
    // The numbered stop markers.
    val pendingMarkers = ArrayList<Marker>()
    /**
     * onDestroy removes every polyline in this list from the map and then empties the list.
     */
    val polylines: ArrayList<Polyline>   = ArrayList()
    @JvmField
    val markers: ArrayList<Marker>       = ArrayList()
    val mapItems: ArrayList<Any>         = ArrayList()
    val overlayItems: ArrayList<Any>     = ArrayList()

    /**
     * Assigned in onCreate before setContentView. Every method that touches views (hidePulse,
     * updateUI, the dialogs) depends on onCreate having run first, or accessing it throws.
     */
    lateinit var binding: ActivityMapTripReservaBinding
    /**
     * Its getDocument(id) gives the document reference that onMapReady attaches the booking
     * snapshot listener to.
     */
    val bookingRepository = BookingReservaProvider()
    val driverCache = DriverProvider()
    /**
     * A getter that returns the same driverCache instance, so both names share one cache.
     */
    val cacheLoader get() = driverCache
    /**
     * Used here only for getWorkingLocationRef(driverId), the Realtime Database reference that the
     * driver location listener is attached to. Chat goes through messagesRef instead.
     */
    val chatMessageRepo = LocationProvider()
    /**
     * A non-null value means the chat subscription is live. onStop nulls it after detaching, and
     * onStart resubscribes only while it is null.
     */
    var messagesListener: MessageListener? = null

    /**
     * Built in onCreate, stopped, shut down and nulled in onDestroy. Speech is only attempted once
     * ttsReady is true.
     */
    var tts: TextToSpeech? = null
    /**
     * Holds at most one location listener. listenToTrip detaches the previous one before
     * registering a replacement.
     */
    var tripListener: TripLocationListener? = null

    /**
     * Its lifecycle is begin in launchPayment, resumeAfterReturn on every onResume (including the
     * first) and reset in onDestroy.
     */
    val paymentController = WompiPaymentManager(this)

    /**
     * Read from the "idBooking" extra. When it is null, the booking listener, chat, payment and
     * cancel dialog all return early and do nothing.
     */
    @JvmField
    var bookingId          : String?          = null
    /**
     * Removed only in onDestroy, so booking snapshots keep arriving while the activity is stopped.
     */
    var bookingListener    : ListenerRegistration? = null
    /**
     * Starts null. onStart listens to the driver's location only for a non-empty value, and
     * launchPayment passes "" when it is still null.
     */
    var driverId           : String?          = null
    var originLatLng       : LatLng?          = null
    var destinationLatLng  : LatLng?          = null
    var searchLatLng       : LatLng?          = null
    /**
     * driverLatLng writes into this field through delegation, and driverLocation and
     * lastDriverLocation are read-only getters of it, so all four names share one value.
     */
    var pickupLatLng       : LatLng?          = null
    // The driver's last reported position, which TripLocationListener keeps in pickupLatLng.
    var driverLatLng by ::pickupLatLng
    val driverLocation get() = pickupLatLng
    val lastDriverLocation get() = pickupLatLng
    // Points the driver passed since the trip started.
    val cardViews = ArrayList<LatLng>()
    // The service the reserva was booked for ("Taxi", "Grúa", ...).
    var vehicleCategory = "Taxi"
    /**
     * onStart uses it as the initial status for the location listener, falling back to "accept"
     * when it is null.
     */
    var lastStatus         : String?          = null
    /**
     * Epoch millis of the last refreshRoute pass that got past the 8 s throttle. The initial 0
     * lets the first call through.
     */
    var lastRouteUpdateMillis = 0L
    @JvmField
    var price              = 0.0
    var estimatedPrice     = 0.0
    /**
     * paymentIconRes lowercases this value. The default "Efectivo" matches no listed name, so it
     * falls to the else branch and its icon.
     */
    var paymentMethod      = "Efectivo"
    /**
     * When it is empty, or equal to the one literal excluded in onTripStatusChanged, the spoken
     * phrases say "Tu conductor" instead of the name.
     */
    var driverName         = ""
    /**
     * Passed as the second argument of TariffCalculator.cityQuote when payment is launched.
     */
    var searchRadius       = 0.0
    @JvmField
    var pendingCount       = 0
    var originName         = ""
    /**
     * bookingDate and pickupTime must both be non-empty for updateUI to show the "Reserva: <date>
     * a las <time>" subtitle; otherwise a generic line is shown.
     */
    var bookingDate        = ""
    var pickupTime         = ""
    var bookingLoaded      = false
    var listenerAttached   = false
    /**
     * The last status handed to onTripStatusChanged, kept so that a repeated snapshot with the
     * same status is not spoken twice.
     */
    var lastAnnouncedStatus: String? = null
    /**
     * Becomes true only when onInit reports SUCCESS. Until then, statuses are still recorded as
     * announced but nothing is spoken.
     */
    var ttsReady           = false
    /**
     * A one-shot guard. The first "finished" or "arrived_to_destination" status sets it and calls
     * startPayment, and later statuses of either kind skip payment.
     */
    var paymentStarted     = false
    /**
     * launchPayment returns immediately while this is true. completed is a delegated alias of the
     * same flag.
     */
    var paymentInFlight    = false
    /**
     * The placeholder panel that updateUI adds to binding.root for "accepted". A null value means
     * no panel is on screen, and it is only built while this is null.
     */
    var driverCard         : LinearLayout? = null

    // ── Chat ──────────────────────────────────────────────────────────────────
    var messagesRef     : DatabaseReference?  = null

    /**
     * Reset to false on every subscribeMessages call, before the listener is added.
     */
    var messagesAttached = false
    var statusCode      = 0

    // ── Polyline tracking ─────────────────────────────────────────────────────
    var shadowPolyline   : Polyline? = null
    var highlightPolyline: Polyline? = null

    /**
     * refreshRoute reads lastDriverLatLng, lastUserLatLng and lastStatusMillis to decide whether
     * the existing route can be reused. Nothing in this class assigns them.
     */
    var lastDriverLatLng   : LatLng?   = null
    var lastUserLatLng     : LatLng?   = null
    var lastStatusMillis   : Long      = 0L
    /**
     * The points drawRoute draws. While it is null, drawRoute returns without touching the map.
     */
    var routePoints        : ArrayList<LatLng>? = null

    // ── Bottom sheet ofertas ──────────────────────────────────────────────────
    @JvmField
    var offersDialog: BottomSheetDialog? = null
    var offerDialog by ::offersDialog
    // The driver/price signature of the offers last shown, and the last single offer price shown.
    var requestAttempt: String? = null
    var searchTimeout = 0.0
    var lastRouteDistance: Double = 0.0

    // ── Suscripciones activas ─────────────────────────────────────────────────
    @JvmField
    var driverJob        : Job? = null
    @JvmField
    var priceJob         : Job? = null
    var locationJob      : Job? = null
    /**
     * Removed from the map in onDestroy. It is not part of the polylines list, so it needs its own
     * removal.
     */
    var lastPolyline     : Polyline?       = null
    /**
     * Only one animator is kept: startPulse cancels the previous one before creating the next, and
     * hidePulse cancels it.
     */
    var pulseAnimator    : ValueAnimator?  = null
    var lastCameraPosition: LatLng?        = null
    var autoCenter       = true
    /**
     * Every pending callback and message on it is dropped in both onStop and onDestroy.
     */
    val mainHandler      = Handler(Looper.getMainLooper())


    // ══════════════════════════════════════════════════════════════════════════
    override fun onInit(status: Int) {
        // On any status other than SUCCESS, the language is not set and ttsReady stays false,
        // which leaves speech permanently off for this instance.
        if (status == TextToSpeech.SUCCESS) {
            tts?.language = java.util.Locale("es", "CO")
            ttsReady = true
        }
    }

    // ─════════════════════════════════════════════════════════════════════════
    // LIFECYCLE
    // ══════════════════════════════════════════════════════════════════════════

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Must come before setContentView and before anything else reads binding, because binding
        // is lateinit.
        binding               = ActivityMapTripReservaBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Initialisation is asynchronous: passing this as the listener means onInit arrives later
        // and sets ttsReady.
        tts = TextToSpeech(this, this)

        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is at least started.
        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this, 4))

        // ── Props del Intent ──────────────────────────────────────────
        bookingId = intent.getStringExtra("idBooking")

        // Cargar la reserva cuando se pide mostrar las ofertas
        if (intent.getBooleanExtra("mostrarOfertas", false)) {
            // Only when the "mostrarOfertas" extra is true and a booking id exists, this does a
            // one-time read of BookingsReservas/<id>. The result goes to MapTripReservaCallback
            // with tag 2.
            bookingId?.let { id ->
                FirebaseFirestore.getInstance()
                    .collection("BookingsReservas").document(id).get()
                    .addOnSuccessListener(SuccessCallbackListener(2, MapTripReservaCallback(this, 2)))
            }
        }

        // ── Inicializar mapa ──────────────────────────────────────────
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady runs later, and the booking snapshot listener is attached only there, so
        // status updates never reach updateUI before the map exists.
        mapFragment.getMapAsync(this)


        // ── Botones ───────────────────────────────────────────────────
        binding.cancelButton.setOnClickListener(MapTripReservaClickListener(this, 1))
        // Both buttons share MapTripReservaClickListener and differ only by tag: 1 for the cancel
        // button, 2 for the secondary one.
        binding.secondaryButton.setOnClickListener(MapTripReservaClickListener(this, 2))

        // Activar listener del chat
        subscribeMessages()
    }

    /**
     * Stores the map and hands it to mapController before configuring it. The booking listener is
     * attached last, so its first snapshot finds googleMap set.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        mapController.attachMap(googleMap)
        googleMap.uiSettings?.apply {
            isTiltGesturesEnabled = true       // ✅ 3D
            isZoomControlsEnabled = false
            isMyLocationButtonEnabled = false
            isCompassEnabled      = false
        }
        googleMap.isBuildingsEnabled = true    // ✅ edificios 3D
        googleMap.isTrafficEnabled   = true    // ✅ tráfico
        // Camera-idle events go to MultiCallbackDispatcher with tag 5.
        googleMap.setOnCameraIdleListener(MultiCallbackDispatcher(this, 5))

        // The registration is kept so that onDestroy can remove it. A null bookingId means no
        // snapshots, and so no status updates, for this screen.
        bookingId?.let { id ->
            bookingListener = bookingRepository.getDocument(id)
                .addSnapshotListener(ActivityEventListener(this, 4))
        }
    }
    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate, letting the payment
        // manager pick up a payment that was left pending when the user came back.
        paymentController.resumeAfterReturn()
    }

    override fun onStart() {
        super.onStart()
        // driverId starts null, so on the very first start this does nothing unless something has
        // already assigned it. After a stop it re-attaches the location listener that onStop
        // removed.
        driverId?.takeIf { it.isNotEmpty() }?.let { listenToTrip(it, lastStatus ?: "accept") }
        // onCreate already subscribed, so on the first start messagesListener is non-null and this
        // is skipped. After onStop nulled it, chat is re-attached here.
        if (messagesListener == null && bookingId != null) subscribeMessages()
    }

    override fun onStop() {
        super.onStop()
        // Cancelled and nulled here, so that nothing from them keeps updating the UI while the
        // screen is not visible.
        driverJob?.cancel(null);   driverJob   = null
        priceJob?.cancel(null);    priceJob    = null
        locationJob?.cancel(null); locationJob = null
        // This clears only mainHandler. Payment polling runs on postHandler, which is why
        // cancelPendingTimeout is called separately.
        mainHandler.removeCallbacksAndMessages(null)
        cancelPendingTimeout()
        // Detaches the chat listener from the same reference it was added to. Nulling it
        // afterwards is what lets onStart resubscribe.
        messagesListener?.let { messagesRef?.removeEventListener(it) }
        messagesListener = null
        // The location reference can only be rebuilt from driverId, so tripListener is detached
        // and cleared only when driverId is set. With a null driverId it keeps its value.
        driverId?.let { id -> tripListener?.let {
            chatMessageRepo.getWorkingLocationRef(id).removeEventListener(it)
        }; tripListener = null }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // CHAT
    // ══════════════════════════════════════════════════════════════════════════

    @SuppressLint("SetTextI18n")
    fun subscribeMessages() {
        // Without a booking id or a signed-in Firebase user, it returns before creating any
        // reference, and messagesListener stays null.
        val id  = bookingId ?: return
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return

        // Messages for a booking live at chats/<bookingId>/messages in the Realtime Database.
        messagesRef = FirebaseDatabase.getInstance().getReference("chats/$id/messages")
        // A new listener replaces the field. Callers only reach this in onCreate or when onStart
        // sees a null listener, so one listener is registered at a time.
        messagesListener= MessageListener(8, uid, this)
        messagesAttached = false
        messagesRef?.addValueEventListener(messagesListener!!) ?: return
    }

    /**
     * Needs both a booking id and a signed-in user, and otherwise returns silently without
     * charging.
     */
    fun startPayment() {
        val id  = bookingId ?: return
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return

        // With price 0.0 (for example, never loaded), it reads the booking and hands the document,
        // id and uid to FirestoreResultHandler tag 5 instead of charging. With price 25000.0, it
        // goes straight to launchPayment.
        if (price <= 0.0) {
            Log.w(TAGN, "Cobro abortado: precio inválido — leyendo desde Firestore")
            FirebaseFirestore.getInstance().collection("BookingsReservas").document(id).get()
                .addOnSuccessListener(SuccessCallbackListener(1, FirestoreResultHandler(this, id, uid, 5)))
                .addOnFailureListener(ErrorLogListener(0))
            return
        }
        launchPayment(id, uid)
    }

    /**
     * Values go from 0.1 to 0.3 over 1 s and then back in reverse, forever, so one full cycle
     * takes 2 s. Each frame is passed to SwitchAnimatorUpdateListener tag 2.
     */
    fun startPulse() {
        // Cancels any earlier animator so that repeated "accepted" or "started" updates do not
        // stack several pulses.
        pulseAnimator?.cancel()
        pulseAnimator = ValueAnimator.ofFloat(0.1f, 0.3f).apply {
            duration    = 1000L
            repeatCount = ValueAnimator.INFINITE
            repeatMode  = ValueAnimator.REVERSE
            addUpdateListener(SwitchAnimatorUpdateListener(this@MapTripReservaActivity, 2))
            start()
        }
    }


    /**
     * Releases everything onCreate, onMapReady and the status flow acquired. Unlike onStop, it
     * also removes the booking listener and resets the payment manager.
     */
    @SuppressLint("PotentialBehaviorOverride")
    override fun onDestroy() {
        super.onDestroy()
        // Errors while stopping or shutting down the speech engine are swallowed, so the rest of
        // the cleanup still runs.
        try {
            tts?.stop()
            tts?.shutdown()
        } catch (e: Exception) {
            // Ignorar errores al cerrar el motor de voz.
        }
        tts = null
        mapController.detachMap()
        paymentController.reset()
        cancelPendingTimeout()
        // hidePulse reads binding, which is valid here because onCreate assigned it.
        hidePulse()
        removeDriverCard()
        mainHandler.removeCallbacksAndMessages(null)
        driverJob?.cancel(null); priceJob?.cancel(null); locationJob?.cancel(null)
        // Each marker is removed from the map before the list is cleared. Clearing alone would
        // leave the markers drawn.
        tripMarkers.forEach { it.remove() }; tripMarkers.clear()
        lastPolyline?.remove()
        polylines.forEach { it.remove() }; polylines.clear()
        markers.forEach { it.remove() }; markers.clear()
        // Detach chat listener
        messagesListener?.let { messagesRef?.removeEventListener(it) }
        messagesListener = null
        bookingListener?.remove()
        // The location listener can only be detached while driverId is known, because its
        // reference is derived from it.
        tripListener?.let { if (driverId != null) chatMessageRepo.getWorkingLocationRef(driverId!!).removeEventListener(it) }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // MAPA
    // ══════════════════════════════════════════════════════════════════════════

    // ── Marker coordinator ────────────────────────────────────────────────────
    var coordinator: TripMarkerRunnable? = null
    var pulseRunnable by ::coordinator
    // The pulsing dot under the car.
    var pulseMarker by ::destinationMarker

    /**
     * Builds a TripMarkersLoader for the given JSON elements and invokes it with this activity's
     * lifecycleScope. The expression's value is whatever invoke returns.
     */
    fun showTrafficElements(elements: org.json.JSONArray) = TripMarkersLoader(this, elements, null).invoke(lifecycleScope, null)


    // ── Handler del seguimiento del pago ──────────────────────────────────────
    val postHandler = Handler(Looper.getMainLooper())

    // ── Seguimiento del pago ──────────────────────────────────────────────────
    var timeoutRunnable: DeferredMapUpdate? = null
    /**
     * Reset to 0 each time launchPayment posts a new runnable.
     */
    var attempts = 0

    /**
     * Removes the posted runnable from postHandler and forgets it. Calling it again with nothing
     * pending does nothing.
     */
    fun cancelPendingTimeout() {
        timeoutRunnable?.let(postHandler::removeCallbacks)
        timeoutRunnable = null
    }

    // The names the payment listener (TaggedWrapper tag 9) uses.
    fun closePaymentSheet() = cancelPendingTimeout()
    /**
     * completed delegates to paymentInFlight, and dateText and timeText are read-only getters of
     * bookingDate and pickupTime.
     */
    var completed by ::paymentInFlight
    val dateText get() = bookingDate
    val timeText get() = pickupTime

    // ── Searching pulse overlay ───────────────────────────────────────────────
    fun hidePulse() {
        // The animator instance is kept after cancel, and startPulse cancels it again before
        // replacing it.
        pulseAnimator?.cancel()
        // Setting alpha to 0 hides the overlay no matter which value the animation last reached.
        binding.pulseOverlay.alpha = 0f
    }



    /**
     * Only paymentInFlight blocks it. An invalid price or missing driver id is logged and the
     * payment still goes ahead with those values.
     */
    fun launchPayment(id: String, uid: String) {
        if (paymentInFlight) return
        if (price <= 0.0)                 Log.e(TAGN, "precio inválido en lanzarPago")
        if (driverId.isNullOrEmpty())     Log.w(TAGN, "idConductor vacío en lanzarPago")

        // Any earlier runnable is removed first, attempts is reset, and the new DeferredMapUpdate
        // tag 4 is posted to run as soon as possible and kept so it can be cancelled.
        cancelPendingTimeout()
        attempts = 0
        timeoutRunnable = DeferredMapUpdate(this, 4).also(postHandler::post)

        binding.progressIndicator.visibility = View.VISIBLE
        // The fee breakdown is computed for "bogota" with searchRadius and fixed arguments, and
        // converted to a map that goes with the payment config.
        val tariffSnapshot = TariffCalculator.cityQuote("bogota", searchRadius, false, 3, false, 50).toMap()
        // PagoConfig takes its arguments in position order: booking id, user id, driver id (or ""
        // when null), price, method, the kind "reserva", the collection name, a colour string and
        // the tariff map. Results come back through TaggedWrapper tag 9.
        paymentController.begin(
            PagoConfig(
                id,
                uid,
                driverId ?: "",
                price,
                paymentMethod,
                "reserva",
                "BookingsReservas",
                "#0A78F2",
                tariffSnapshot
            ),
            TaggedWrapper(this, 9)
        )
    }

    /**
     * Rebuilds the offers sheet from scratch each time: it dismisses the old dialog, sorts the
     * offers, and adds an estimated-price card, one card per offer and a reject-all button.
     */
    fun showOffersSheet(ofertas: List<Any>, precioEstimadoOriginal: Double) {
        // A finishing activity gets no dialog, which avoids showing one on a window that is going
        // away.
        if (isFinishing) return
        offersDialog?.dismiss()
        // dp converts density-independent sizes with this factor and truncates, so 28 dp at
        // density 2.75 becomes 77 px.
        val d = resources.displayMetrics.density

        // ── helpers locales ───────────────────────────────────────────────────

        fun dp(v: Int) = (v * d).toInt()
        // Every element is cast to Map. Offers are sorted by ascending "precio", and a missing or
        // non-numeric price sorts last as Double.MAX_VALUE: prices 30000, none, 25000 become
        // 25000, 30000, none.
        @Suppress("UNCHECKED_CAST")
        val ordenadas = ofertas.sortedBy { ((it as Map<String, Any>)["precio"] as? Number)?.toDouble() ?: Double.MAX_VALUE }

        // ── Sheet view ────────────────────────────────────────────────────────
        val sheet = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(0, 0, 0, dp(28))
        }

        // Handle
        sheet.addView(View(this).apply {
            layoutParams = LinearLayout.LayoutParams(dp(40), dp(4)).apply {
                gravity = Gravity.CENTER_HORIZONTAL; topMargin = dp(12); bottomMargin = dp(8)
            }
            setBackgroundColor(Color.parseColor("#E0E0E0"))
        })

        // Header azul
        sheet.addView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.parseColor("#0A78F2"))
            setPadding(dp(20), dp(20), dp(20), dp(20))
            addView(TextView(this@MapTripReservaActivity).apply {
                text = "Elige tu precio"; textSize = 20f; setTypeface(null, Typeface.BOLD); setTextColor(Color.WHITE)
            })
            addView(TextView(this@MapTripReservaActivity).apply {
                // The plural suffix depends only on size > 1: three offers read "3 conductores",
                // and one offer reads "1 conductor".
                text = "${ordenadas.size} conductor${if (ordenadas.size > 1) "es" else ""} han propuesto precio"
                textSize = 13f; setTextColor(Color.parseColor("#CCE0FF")); setPadding(0, dp(4), 0, 0)
            })
        })

        // Precio estimado original
        sheet.addView(TextView(this).apply {
            // The estimate is truncated to Int, grouped with the default locale's separator, and
            // commas are turned into dots: 30000.7 becomes "30,000" and then "30.000".
            text = "Precio estimado original: $ ${"%,d".format(precioEstimadoOriginal.toInt()).replace(",", ".")}"
            textSize = 12f; setTextColor(Color.parseColor("#94A3B8"))
            gravity = Gravity.CENTER; setPadding(dp(16), dp(12), dp(16), dp(4))
        })

        // ── Tarjeta "Precio estimado" (no asignado) ───────────────────────────

        sheet.addView(buildOfferCard(
            activity       = this,
            f              = d,
            precio         = precioEstimadoOriginal,
            precioBase     = precioEstimadoOriginal,
            nombre         = "PRECIO ESTIMADO",
            detalle        = "Sin conductor específico",
            destacado      = false,
            accentColor    = "#94A3B8",
            onAction       = ReservaCancelAction(this, 1)
        ))

        // ── Tarjetas de conductores ───────────────────────────────────────────

        ordenadas.forEachIndexed { index, item ->
            @Suppress("UNCHECKED_CAST")
            val oferta    = item as Map<String, Any>
            // An offer without a numeric price shows 0, even though it was sorted last by the
            // MAX_VALUE key.
            val precio    = (oferta["precio"] as? Number)?.toDouble() ?: 0.0
            val nombre    = oferta["nombre"]    as? String ?: "Conductor"
            val placa     = oferta["placa"]     as? String ?: ""
            val foto      = oferta["urlFoto"]   is String
            val idCond    = oferta["idConductor"] as? String ?: ""
            // Only the first, cheapest offer can be highlighted, and only when it is strictly
            // below the estimate: with an estimate of 30000, 28000 gets the star label, while an
            // offer at exactly 30000 becomes "OPCIÓN 1".
            val esBarato  = index == 0 && precio < precioEstimadoOriginal
            sheet.addView(buildOfferCard(
                activity      = this,
                f             = d,
                precio        = precio,
                precioBase    = precioEstimadoOriginal,
                nombre        = if (esBarato) "★ MÁS ECONÓMICO" else "OPCIÓN ${index + 1}",
                detalle       = "$nombre · $placa",
                destacado     = esBarato,
                accentColor   = if (esBarato) "#22C55E" else "#0A78F2",
                onAction      = ReservaFetchAction(this, idCond, precio)
            ))
        }

        // Botón outline — rechazar todo, decidir después
        sheet.addView(MaterialButton(this, null, com.google.android.material.R.attr.materialButtonOutlinedStyle).apply {
            // The reject-all button goes through MapTripReservaClickListener tag 0.
            text = "Rechazar todo — decidir después"; textSize = 13f
            setTextColor(Color.parseColor("#94A3B8"))
            strokeColor = android.content.res.ColorStateList.valueOf(Color.parseColor("#E2E8F0"))
            cornerRadius = dp(10)
            // -1 is MATCH_PARENT, so the button is full width with 16 dp side margins.
            layoutParams = LinearLayout.LayoutParams(-1, dp(48)).apply {
                setMargins(dp(16), dp(8), dp(16), 0)
            }
            setOnClickListener(MapTripReservaClickListener(this@MapTripReservaActivity, 0))
        })
        // Stored in offersDialog, so that the next call, or the alias offerDialog, can dismiss it.
        offersDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme_Ofertas).apply {
            setContentView(sheet); setCancelable(true)
        }
        // The content starts transparent and fades in over 280 ms while the dialog opens.
        sheet.alpha = 0f
        sheet.animate().alpha(1f).setDuration(280).start()
        offersDialog?.show()
    }

    // ══════════════════════════════════════════════════════════════════════════
    // CANCELAR
    // ══════════════════════════════════════════════════════════════════════════

    // ── Dialog cancelar reserva ───────────────────────────────────
    fun showCancelDialog() {
        // Returns without a dialog when there is no booking id, because the delete action needs
        // it.
        val id = bookingId ?: return
        if (isFinishing) return
        // The same density-based dp helper as in showOffersSheet, scoped to this method.
        val d = resources.displayMetrics.density; fun dp(v: Int) = (v * d).toInt()

        val sheet = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.parseColor("#1E2C3D"))
            setPadding(0, 0, 0, dp(36))
        }

        // Handle
        sheet.addView(View(this).apply {
            layoutParams = LinearLayout.LayoutParams(dp(44), dp(4)).apply {
                gravity = Gravity.CENTER_HORIZONTAL; topMargin = dp(14); bottomMargin = dp(20)
            }
            // The handle uses white at alpha 80 of 255 over the dark background.
            setBackgroundColor(Color.argb(80, 255, 255, 255))
        })

        // Ícono
        sheet.addView(TextView(this).apply {
            text = "⚠️"; textSize = 40f; gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dp(10) }
        })

        // Título
        sheet.addView(TextView(this).apply {
            text = "¿Cancelar la reserva?"; textSize = 20f; gravity = Gravity.CENTER
            setTypeface(null, Typeface.BOLD); setTextColor(Color.WHITE)
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dp(8) }
        })

        // Detalle
        sheet.addView(TextView(this).apply {
            text = "Si rechazas todas las ofertas, la reserva quedará cancelada."; textSize = 13f; gravity = Gravity.CENTER
            setTextColor(Color.argb(180, 255, 255, 255)); setPadding(dp(24), 0, dp(24), dp(24))
        })

            // ── Cancelar desde esta pantalla ──────────────────────────────────────

        val cancelDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme_Ofertas)
        // Botón cancelar reserva
        sheet.addView(MaterialButton(this).apply {
            // The dialog is created before this button so that DeleteActionClickListener can
            // receive it along with the activity and booking id.
            text = "Sí, cancelar reserva"; textSize = 15f; setTypeface(null, Typeface.BOLD)
            setTextColor(Color.WHITE)
            backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#EF4444"))
            cornerRadius = dp(16)
            layoutParams = LinearLayout.LayoutParams(-1, dp(54)).apply { setMargins(dp(24), 0, dp(24), dp(10)) }
            // The dialog, the activity, the booking id and tag 0 are all handed over, so the
            // delete action has everything it needs from this screen.
            setOnClickListener(DeleteActionClickListener(cancelDialog, this@MapTripReservaActivity, id, 0))
        })

        // Botón volver
        sheet.addView(TextView(this).apply {
            text = "Volver — seguir viendo ofertas"; textSize = 14f; gravity = Gravity.CENTER
            setTextColor(Color.argb(160, 255, 255, 255)); layoutParams = LinearLayout.LayoutParams(-1, dp(44))
            // DismissClickListener tag 3 gets the same dialog, so "Volver" acts on this sheet
            // only.
            setOnClickListener(DismissClickListener(cancelDialog, 3))
        })

        // The dialog is only held in a local, so nothing else in the activity can dismiss it
        // later.
        cancelDialog.setCancelable(true)
        cancelDialog.setContentView(sheet)
        // Matching the navigation bar to the sheet background keeps the bottom edge the same
        // colour.
        cancelDialog.window?.navigationBarColor = Color.parseColor("#1E2C3D")

        // Animación de entrada
        sheet.alpha = 0f
        // A 300 ms fade-in, slightly longer than the offers sheet's 280 ms.
        sheet.animate().alpha(1f).setDuration(300).start()

        cancelDialog.show()
    }

    // ── Navigation ────────────────────────────────────────────────────────────

    fun goToReservas() {
        // finish() drops this screen, so back from the reservations list does not return here.
        startActivity(Intent(this, MisReservasActivity::class.java))
        finish()
    }

    fun goToMap() {
        // NEW_TASK together with CLEAR_TASK starts the map on a fresh task and clears every
        // activity under it. finish() closes this one explicitly as well.
        startActivity(Intent(this, MapaActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
        finish()
    }

    // ═════════════════════════════════════════════════════════════════════════
    // DRAW ROUTE — polyline on GoogleMap
    // ═════════════════════════════════════════════════════════════════════════

    fun drawRoute() {
        // Without routePoints nothing is removed or drawn, so an existing route stays on screen.
        val points = routePoints ?: return
        // All three lines are removed and nulled before being redrawn, so repeated calls never
        // stack duplicates on the map.
        shadowPolyline?.remove(); shadowPolyline   = null
        routePolyline?.remove();  routePolyline    = null
        highlightPolyline?.remove(); highlightPolyline = null
        // Three copies of the same path are layered by zIndex 8, 9 and 10 at widths 22, 16 and 5,
        // giving a wide translucent shadow, the route and a thin highlight on top. With googleMap
        // null all three stay null.
        shadowPolyline = googleMap?.addPolyline(
            PolylineOptions().addAll(points).width(22f).color(Color.parseColor("#40000000"))
                .jointType(JointType.ROUND).startCap(RoundCap()).endCap(RoundCap()).zIndex(8f)
        )
        routePolyline    = googleMap?.addPolyline(
            PolylineOptions().addAll(points).width(16f).color(Color.parseColor("#0A78F2"))
                .jointType(JointType.ROUND).startCap(RoundCap()).endCap(RoundCap()).zIndex(9f)
        )
        highlightPolyline= googleMap?.addPolyline(
            PolylineOptions().addAll(points).width(5f).color(Color.parseColor("#40FFFFFF"))
                .jointType(JointType.ROUND).startCap(RoundCap()).endCap(RoundCap()).zIndex(10f)
        )
    }

    // ═════════════════════════════════════════════════════════════════════════
    // REMOVE DRIVER CARD — called when trip starts or the driver arrives
    // ═════════════════════════════════════════════════════════════════════════

    fun removeDriverCard() {
        // When no panel exists this only sets null again. Removing the view detaches the panel and
        // its animated children from the layout.
        driverCard?.let { card ->
            card.clearAnimation()
            binding.root.removeView(card)
        }
        driverCard = null
    }

    // ═════════════════════════════════════════════════════════════════════════
    // TRIP TRACKING — listens to driver location in Realtime DB during a trip
    // ═════════════════════════════════════════════════════════════════════════

    fun listenToTrip(driverId: String, initialStatus: String) {
        // Any previous listener is removed from the location reference of the driverId passed in.
        // A new TripLocationListener holding initialStatus is then attached to it.
        tripListener?.let { chatMessageRepo.getWorkingLocationRef(driverId).removeEventListener(it) }
        tripListener = TripLocationListener(this, initialStatus)
        chatMessageRepo.getWorkingLocationRef(driverId).addValueEventListener(tripListener!!)
    }

    // ═════════════════════════════════════════════════════════════════════════
    // TTS — announce critical trip events in Spanish
    // ═════════════════════════════════════════════════════════════════════════

    fun onTripStatusChanged(status: String) {
        // Blank statuses are ignored, and so is a repeat: two "arrived" snapshots in a row are
        // spoken once.
        if (status.isBlank()) return
        if (status == lastAnnouncedStatus) return
        // The status is recorded before the match, so an unknown status such as "accept" also
        // becomes lastAnnouncedStatus even though nothing is said.
        lastAnnouncedStatus = status

        val driver = if (driverName.isNotEmpty() && driverName != "Movira") driverName else "Tu conductor"
        // For "accepted" the pickup time is appended only when it is known. For "finished" with
        // price 45000.0 the total reads "45.000 pesos", and with price 0 the total is left out.
        val text   = when (status) {
            "accepted"             -> "$driver confirmó tu reserva." +
                    if (pickupTime.isNotEmpty()) " Te recoge a las $pickupTime" else ""
            "arrived"              -> "$driver llegó al punto de recogida. Está esperando."
            "started"              -> "Viaje iniciado. Que tengas un buen camino."
            "finished",
            "arrived_to_destination" ->
                    if (price > 0) "Llegaste a tu destino. Total: ${"%,d".format(price.toInt()).replace(",", ".")} pesos."
                    else "Llegaste a tu destino."
            "canceled", "cancelled" -> "La reserva fue cancelada."
            else                   -> return
        }
        // QUEUE_FLUSH interrupts anything still being spoken. A status that arrives before TTS is
        // ready is marked announced and never spoken.
        if (ttsReady) tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "movira-reserva-event")
    }

    // ══════════════════════════════════════════════════════════════════════════
    // UI UPDATE — maps bookingStatus to visible UI state
    // ══════════════════════════════════════════════════════════════════════════

    @SuppressLint("ResourceType", "SetTextI18n")
    fun updateUI(status: String) {
        // Speech runs first for every status, including ones for which no case below changes the
        // views.
        onTripStatusChanged(status)

        val subtitle = if (bookingDate.isNotEmpty() && pickupTime.isNotEmpty())
            "Reserva: $bookingDate a las $pickupTime"
        else
            "Tu Movira está en camino"
        // The subtitle is computed once and also reused as the detail text for "accepted".
        binding.reservaInfoText.text = subtitle

        // ── 4 notch steps ────────────────────────────────────────────────

        val GREEN   = Color.parseColor("#22C55E")
        // DIM_WHITE fills inactive step cards and DIM_WHITE2 fills inactive connecting lines.
        val DIM_WHITE = Color.parseColor("#33FFFFFF")
        val DIM_WHITE2 = Color.parseColor("#30FFFFFF")

        // Any status not listed, including a null-like or initial one, lights only the first step.
        // "started", "finished" and "arrived_to_destination" light all four.
        val active = when (status) {
            "accepted"                       -> listOf(true,  true,  false, false)
            "arrived"                        -> listOf(true,  true,  true,  false)
            "started"                        -> listOf(true,  true,  true,  true)
            "finished", "arrived_to_destination" -> listOf(true,  true,  true,  true)
            else                             -> listOf(true,  false, false, false)
        }

        // A card whose step is active is filled GREEN and any other is DIM_WHITE. For "arrived",
        // cards 1 to 3 turn green and card 4 stays dim.
        listOf(binding.step1Card, binding.step2Card, binding.step3Card, binding.step4Card).forEachIndexed { i, card ->
            val on    = active[i]
            val lineDone = (i < active.size - 1) && active[i] && !(active.getOrElse(i + 1) { false })
            card.setCardBackgroundColor(when {
                on       -> GREEN
                lineDone -> Color.WHITE
                else     -> DIM_WHITE
            })
        }
        // Line i connects card i to card i+1 and turns white when step i+1 is active. For
        // "accepted" only the first line is white.
        listOf(binding.step1Line, binding.step2Line, binding.step3Line).forEachIndexed { i, v ->
            v.setBackgroundColor(if (active.getOrElse(i + 1) { false }) Color.WHITE else DIM_WHITE2)
        }

        // Each branch sets its own title, buttons and pulse. Statuses outside these five leave the
        // views as the previous update left them.
        when (status) {
            "accepted" -> {
                binding.statusTitleText.text = "Conductor asignado — esperando inicio ⏳"
                binding.statusDetailText.text = subtitle
                binding.progressIndicator.visibility = View.VISIBLE
                binding.cancelButton.visibility  = View.VISIBLE
                binding.secondaryButton.visibility = View.VISIBLE
                // The panel is built only once per activity while driverCard is null, so later
                // "accepted" snapshots do not add copies.
                if (driverCard == null && !isFinishing) {
                    val d = resources.displayMetrics.density
                    val ph = LinearLayout(this).apply {
                        orientation  = LinearLayout.VERTICAL
                        gravity      = Gravity.CENTER
                        setBackgroundColor(Color.parseColor("#F0F8FF"))
                        // Full size, anchored to the bottom, with a 140 dp top margin so the top
                        // of the screen stays uncovered. These are CoordinatorLayout params
                        // because the panel is added to binding.root.
                        layoutParams = CoordinatorLayout.LayoutParams(-1, -1).apply {
                            gravity = Gravity.BOTTOM
                            topMargin = (140 * d).toInt()
                        }
                    }
                    ph.addView(TextView(this).apply {
                        text = "🚕"; textSize = 64f; gravity = Gravity.CENTER
                        layoutParams = LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = (16*d).toInt() }
                        // Bobs the emoji between -20 and +20 px vertically, 1.2 s each way,
                        // reversing forever, until removeDriverCard clears the panel.
                        startAnimation(TranslateAnimation(0f, 0f, -20f, 20f).apply {
                            duration = 1200; repeatCount = Animation.INFINITE
                            repeatMode = Animation.REVERSE; interpolator = AccelerateDecelerateInterpolator()
                        })
                    })
                    ph.addView(TextView(this).apply {
                        text = "Conductor asignado"; textSize = 22f; setTypeface(null, Typeface.BOLD)
                        setTextColor(Color.parseColor("#0A78F2")); gravity = Gravity.CENTER
                        layoutParams = LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = (8*d).toInt() }
                    })
                    ph.addView(TextView(this).apply {
                        // The driver name is read from the screen when the panel is built. An
                        // empty value or "Cargando..." shows the loading text, and the panel is
                        // not rebuilt when the name arrives later.
                        val carUpdate = binding.driverNameText.text.toString()
                        text = if (carUpdate.isNotEmpty() && carUpdate != "Cargando...") "Tu conductor: $carUpdate" else "Cargando info del conductor..."
                        textSize = 15f; setTextColor(Color.parseColor("#1E2C3D")); gravity = Gravity.CENTER
                        layoutParams = LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = (6*d).toInt() }
                    })
                    ph.addView(TextView(this).apply {
                        text = "El mapa aparecerá cuando el conductor inicie el viaje"
                        textSize = 13f; setTextColor(Color.parseColor("#64748B")); gravity = Gravity.CENTER
                        layoutParams = LinearLayout.LayoutParams(-1, -2).apply { setMargins((32*d).toInt(), 0, (32*d).toInt(), (24*d).toInt()) }
                    })
                    val summary = MaterialCardView(this).apply {
                        layoutParams = LinearLayout.LayoutParams(-1, -2).apply { setMargins((24*d).toInt(), 0, (24*d).toInt(), 0) }
                        radius = 16*d; strokeWidth = (1*d).toInt(); strokeColor = Color.parseColor("#DBEAFE")
                        setCardBackgroundColor(Color.WHITE); cardElevation = 4f*d
                        addView(LinearLayout(this@MapTripReservaActivity).apply {
                            orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER
                            setPadding((16*d).toInt(), (16*d).toInt(), (16*d).toInt(), (16*d).toInt())
                            // The date line appears only with a known bookingDate. The price and
                            // its "Precio acordado" caption appear only when price is greater than
                            // 0.
                            if (bookingDate.isNotEmpty()) addView(TextView(this@MapTripReservaActivity).apply {
                                text = "📅 $bookingDate · $pickupTime"; textSize = 14f; gravity = Gravity.CENTER
                                setTypeface(null, Typeface.BOLD); setTextColor(Color.parseColor("#0A78F2"))
                            })
                            if (price > 0) {
                                addView(TextView(this@MapTripReservaActivity).apply {
                                    text = "$ ${"%,d".format(price.toInt()).replace(",", ".")}"
                                    textSize = 28f; gravity = Gravity.CENTER; setTypeface(null, Typeface.BOLD)
                                    setTextColor(Color.parseColor("#22C55E"))
                                    layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = (8*d).toInt(); bottomMargin = (4*d).toInt() }
                                })
                                addView(TextView(this@MapTripReservaActivity).apply {
                                    text = "Precio acordado"; textSize = 11f; gravity = Gravity.CENTER
                                    setTextColor(Color.parseColor("#94A3B8"))
                                })
                            }
                        })
                    }
                    ph.addView(summary)
                    binding.root.addView(ph)
                    // Remembering the panel is what lets removeDriverCard find it and stops
                    // updateUI from building a second one.
                    driverCard = ph
                }
                startPulse()
            }

            "started" -> {
                binding.statusTitleText.text = "Reserva en curso 🚕"; binding.statusDetailText.text = "Viaje en curso"
                binding.progressIndicator.visibility = View.VISIBLE; binding.cancelButton.visibility = View.GONE
                // Once the trip starts, the cancel and secondary buttons go away, the placeholder
                // panel is removed and the pulse keeps running.
                binding.secondaryButton.visibility = View.GONE; removeDriverCard(); startPulse()
            }

            "arrived" -> {
                binding.statusTitleText.text = "¡Tu Movira llegó! 🚗"; binding.statusDetailText.text = "Esperando en el punto de recogida"
                binding.statusBadgeText.text = "Llegó ✓"; binding.progressIndicator.visibility = View.GONE
                binding.cancelButton.visibility = View.VISIBLE; binding.secondaryButton.visibility = View.GONE
                // For "arrived" the pulse stops and the panel is removed. The status card then
                // scales to 1.05 over 180 ms, and MapTripReservaRunnable tag 1 runs at the end.
                hidePulse(); removeDriverCard()
                binding.statusCard.animate().scaleX(1.05f).scaleY(1.05f).setDuration(180)
                    .withEndAction(MapTripReservaRunnable(this, 1)).start()
            }

            "finished" -> {
                binding.statusTitleText.text = "¡Hemos llegado! 🎉"; binding.statusDetailText.text = "Gracias por usar Movira"
                binding.statusBadgeText.text = "Finalizado ✓"; binding.progressIndicator.visibility = View.GONE
                binding.cancelButton.visibility = View.GONE; binding.secondaryButton.visibility = View.GONE
                // The location listener is detached from its reference, but tripListener keeps its
                // value, so a later onStop or onDestroy detaches it again.
                driverId?.let { id -> tripListener?.let { chatMessageRepo.getWorkingLocationRef(id).removeEventListener(it) } }
                // "finished" and "arrived_to_destination" both reach this guard, so whichever
                // comes first starts payment and the other does not.
                if (!paymentStarted) { paymentStarted = true; startPayment() }
            }

            "arrived_to_destination" -> {
                // Unlike "finished", this keeps the progress indicator visible and says that
                // payment is being processed.
                binding.statusTitleText.text = "¡Hemos llegado! 🎉"; binding.statusDetailText.text = "Procesando pago..."
                binding.statusBadgeText.text = "Procesando pago..."; binding.progressIndicator.visibility = View.VISIBLE
                binding.cancelButton.visibility = View.GONE; binding.secondaryButton.visibility = View.GONE
                hidePulse()
                driverId?.let { id -> tripListener?.let { chatMessageRepo.getWorkingLocationRef(id).removeEventListener(it) } }
                // Same one-shot payment start as "finished", using the same paymentStarted flag.
                if (!paymentStarted) { paymentStarted = true; startPayment() }
            }
        }
    }

    companion object {

        /**
         * The log tag for the payment warnings in startPayment and launchPayment.
         */
        private const val TAGN = "MAP_RESERVA"
        const val DEFAULT_FLAG = 0

        // Recalcula la ruta como máximo cada 8 s; si ninguno de los dos puntos se movió
        // lo suficiente en el último minuto, reutiliza la ruta ya calculada.
        @JvmStatic
        fun refreshRoute(activity: MapTripReservaActivity, driverLatLng: LatLng, userLatLng: LatLng) {
            // The timestamp is stored before the reuse check, so both the reuse path and the
            // network path count against the 8 s window. A call 5 s after the last pass returns at
            // once.
            val now = System.currentTimeMillis()
            if (now - activity.lastRouteUpdateMillis < 8000L) return
            activity.lastRouteUpdateMillis = now
            val prevDriver = activity.lastDriverLatLng
            val prevUser   = activity.lastUserLatLng
            // Reuse needs both earlier points, a user move under 50 m, a driver move under 150 m
            // and lastStatusMillis within 60 s. A driver move of 200 m, or no earlier points,
            // sends a new request.
            if (prevDriver != null && prevUser != null &&
                haversineDistance(prevUser, userLatLng) < 50.0 &&
                haversineDistance(prevDriver, driverLatLng) < 150.0 &&
                (now - activity.lastStatusMillis < 60_000L)) {
                // On the reuse path only a missing polyline is redrawn from routePoints. An
                // existing one is left as it is.
                if (activity.routePolyline == null) activity.drawRoute()
                return
            }
            // Any other case asks app.helpers.Directions for a new route from driver to user, with
            // RouteReservaCallback receiving the result along with both points.
            app.helpers.Directions.requestRoute(
                driverLatLng, userLatLng,
                RouteReservaCallback(activity, driverLatLng, userLatLng)
            )
        }

        @JvmStatic
        fun haversineDistance(a: LatLng, b: LatLng): Double {
            // Great-circle distance in metres on a sphere of radius 6371000 m. Points 0.001° of
            // latitude apart give c of about 1.745e-5 rad, or about 111 m.
            val R = 6371000.0
            val dLat = Math.toRadians(b.latitude  - a.latitude)
            val dLng = Math.toRadians(b.longitude - a.longitude)
            val lat1 = Math.toRadians(a.latitude)
            val lat2 = Math.toRadians(b.latitude)
            val sinDLat = Math.sin(dLat / 2)
            val sinDLng = Math.sin(dLng / 2)
            // The atan2 form of the haversine central angle, 2·atan2(√h, √(1−h)).
            val c = 2 * Math.atan2(
                Math.sqrt(sinDLat * sinDLat + Math.cos(lat1) * Math.cos(lat2) * sinDLng * sinDLng),
                Math.sqrt(1 - (sinDLat * sinDLat + Math.cos(lat1) * Math.cos(lat2) * sinDLng * sinDLng))
            )
            return R * c
        }

        @JvmStatic
        fun computeBearing(from: LatLng, to: LatLng): Float {
            // Initial bearing in degrees clockwise from north. atan2 gives -180 to 180 and the
            // +360 then %360 moves it to 0–360: due east on the equator is 90, due west is -90,
            // which becomes 270.
            val lat1 = Math.toRadians(from.latitude); val lat2 = Math.toRadians(to.latitude)
            val dLng = Math.toRadians(to.longitude - from.longitude)
            val y = Math.sin(dLng) * Math.cos(lat2)
            val x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)
            return ((Math.toDegrees(Math.atan2(y, x)).toFloat() + 360f) % 360f)
        }

        @JvmStatic
        fun vehicleCategoryIcon(activity: MapTripReservaActivity): Int = when (activity.vehicleCategory.lowercase()) {
            "grúa", "grua" -> R.drawable.ic_grue
            "mudanza"      -> R.drawable.ic_mudanza
            else           -> R.drawable.ic_car_category
        }

        @JvmStatic
        fun createDotIcon(baseAlpha: Int): BitmapDescriptor {
            // A 110×110 px bitmap with two concentric circles centred at (55, 55): an outer one of
            // radius 54 at baseAlpha and an inner one of radius 34 that is more opaque.
            val bmp = Bitmap.createBitmap(110, 110, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)
            val paint  = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = Color.argb(baseAlpha, 10, 120, 242)
            canvas.drawCircle(55f, 55f, 54f, paint)
            // The inner alpha is 1.6 times baseAlpha, capped at 255: 100 gives 160 and 200 gives
            // 320, which is capped to 255.
            val centerAlpha = (baseAlpha * 1.6f).toInt().coerceAtMost(255)
            paint.color = Color.argb(centerAlpha, 10, 120, 242)
            canvas.drawCircle(55f, 55f, 34f, paint)
            return BitmapDescriptorFactory.fromBitmap(bmp)
        }

        @JvmStatic
        fun accentColor(activity: MapTripReservaActivity) = paymentIconRes(activity)

        @JvmStatic
        fun paymentIconRes(activity: MapTripReservaActivity): Int = when (activity.paymentMethod.lowercase()) {
            "nequi", "nequi directo"   -> R.drawable.ic_nequi
            "daviplata", "daviplata directo" -> R.drawable.ic_daviplata
            "tarjeta", "tarjeta déb/créd" -> R.drawable.wompi_img
            "bre-b"                    -> R.drawable.ic_breb
            else                       -> R.drawable.ic_efecty
        }

        // Construye una card de oferta para el bottom sheet
        @JvmStatic
        fun buildOfferCard(
            activity: MapTripReservaActivity, f: Float,
            precio: Double, precioBase: Double,
            nombre: String, detalle: String,
            destacado: Boolean, accentColor: String,
            onAction: () -> Any?
        ): MaterialCardView {
            // f is the display density. Every size in the card is multiplied by it and truncated,
            // so 16 dp at f = 3.0 is 48 px.
            val sp16        = (16 * f).toInt()
            // diff is the offer's price minus the estimate. The estimated-price card passes the
            // same value twice, so its diff is 0 and it shows no difference line.
            val diff        = precio - precioBase
            val isDestacado = destacado

            return MaterialCardView(activity).apply {
                layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                    setMargins(sp16, (8 * f).toInt(), sp16, 0)
                }
                radius     = 12 * f
                // A highlighted card gets a 2 dp stroke and 4 dp elevation, and any other card
                // gets 1 dp of each, always in accentColor.
                strokeWidth = ((if (isDestacado) 2f else 1f) * f).toInt()
                strokeColor = Color.parseColor(accentColor)
                setCardBackgroundColor(if (isDestacado) Color.parseColor("#F0FDF4") else Color.WHITE)
                cardElevation = (if (isDestacado) 4f else 1f) * f

                addView(LinearLayout(activity).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity     = Gravity.CENTER_VERTICAL
                    setPadding(sp16, (12 * f).toInt(), sp16, (12 * f).toInt())

                    addView(LinearLayout(activity).apply {
                        orientation  = LinearLayout.VERTICAL
                        // Width 0 with weight 1 lets the text column take the space left over, so
                        // the "Elegir" button keeps its wrapped width.
                        layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
                        val bgBadge = if (isDestacado) "#DCFCE7" else "#EBF4FF"
                        val txtBadge = if (isDestacado) "#15803D" else "#1D4ED8"
                        addView(TextView(activity).apply {
                            text = nombre; textSize = 9f; setTypeface(null, Typeface.BOLD)
                            setTextColor(Color.parseColor(txtBadge)); setBackgroundColor(Color.parseColor(bgBadge))
                            setPadding((6 * f).toInt(), (2 * f).toInt(), (6 * f).toInt(), (2 * f).toInt())
                            layoutParams = LinearLayout.LayoutParams(-2, -2).apply { bottomMargin = (4 * f).toInt() }
                        })
                        addView(TextView(activity).apply {
                            text = "$ ${"%,d".format(precio.toInt()).replace(",", ".")}"
                            textSize = 22f; setTypeface(null, Typeface.BOLD)
                            setTextColor(Color.parseColor(if (isDestacado) "#16A34A" else "#0A78F2"))
                        })
                        if (diff != 0.0) addView(TextView(activity).apply {
                            // With an estimate of 30000, an offer of 28000 shows "−$ 2.000 del
                            // estimado" in the lower colour. An offer of 33000 shows "+$ 3.000 del
                            // estimado" in the higher one.
                            text = if (diff < 0)
                                "−$ ${"%,d".format((-diff).toInt()).replace(",", ".")} del estimado"
                            else
                                "+$ ${"%,d".format(diff.toInt()).replace(",", ".")} del estimado"
                            textSize = 11f
                            setTextColor(Color.parseColor(if (diff < 0) "#16A34A" else "#EA580C"))
                        })
                        addView(TextView(activity).apply {
                            text = detalle; textSize = 11f; setTextColor(Color.parseColor("#64748B"))
                            setPadding(0, (2 * f).toInt(), 0, 0)
                        })
                    })

                    addView(MaterialButton(activity).apply {
                        text = "Elegir"; textSize = 13f; setTextColor(Color.WHITE)
                        backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor(accentColor))
                        cornerRadius = (10 * f).toInt()
                        layoutParams = LinearLayout.LayoutParams(-2, (40 * f).toInt())
                        // The card's button hands onAction to ActionClickListener4 with tag 0. For
                        // driver cards this is a ReservaFetchAction carrying that driver's id and
                        // price, and for the estimate card it is ReservaCancelAction.
                        setOnClickListener(ActionClickListener4(onAction, 0))
                    })
                })
            }
        }
    }
}

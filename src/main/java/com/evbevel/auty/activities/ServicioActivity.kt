/*
 * Waits for a driver after a ride request. It reads the route, price, payment, company and risk
 * data from the launching Intent, looks for a booking the client already has active, and can write
 * a new Booking to Firestore. Nearby drivers are searched with a GeoFire query around the origin
 * whose radius starts at 0.5, and its events go to a TaggedWrapper. The callbacks reach back into
 * this activity's public fields, several of which are also exposed under alias names. onDestroy
 * releases the timers, handlers, query, booking listener and both pulse animations, and the screen
 * exits either to MapaActivity or to MapTripActivity.
 */
package com.evbevel.auty.activities

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import app.callbacks.AnimatorUpdateHandler
import app.callbacks.FailureHandler
import app.callbacks.ServiceClickListener
import app.callbacks.ServiceStatusCallback
import app.callbacks.SuccessDispatcher
import app.callbacks.TaskCompleteListener
import app.callbacks.ServiceCancelTask
import app.compat.TaggedWrapper
import app.databinding.EsperaBinding
import app.helpers.Messages
import com.firebase.geofire.GeoQuery
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.ListenerRegistration
import com.evbevel.auty.models.Booking
import com.evbevel.auty.provider.AuthManager
import com.evbevel.auty.provider.BookingProvider
import com.evbevel.auty.provider.LocationProvider

class ServicioActivity : AppCompatActivity() {

    lateinit var binding: EsperaBinding
    var originLatLng: LatLng? = null
    var destinationLatLng: LatLng? = null
    var distance: Double = 0.0
    var time: Double = 0.0
    var minPrice: Double = 0.0
    var maxPrice: Double = 0.0
    /**
     * Intermediate stops and their names come from the Intent; each stays null when its extra is
     * missing.
     */
    var extraStops: ArrayList<LatLng>? = null
    var extraStopsNames: ArrayList<String>? = null
    var serviceType: String = ""
    var originName: String = ""
    var destinationName: String = ""
    var paymentMethod: String = "Efectivo"

    // Campos B2B
    var companyId: String = ""
    var costCenter: String = ""

    // Campos Impacto IA
    var demandLevel: String = ""
    /**
     * 1.0 is the neutral value, and submitBooking marks the price as dynamic whenever the
     * multiplier differs from it.
     */
    var priceMultiplier: Double = 1.0
    var safeRoute: Boolean = false
    var riskScore: Double = 0.0
    var riskLevel: String = ""

    val geoQueryProvider = LocationProvider()
    val userSession = AuthManager()
    @JvmField val bookingRepository = BookingProvider()

    var searching: Boolean = false
    @JvmField var registration: ListenerRegistration? = null
    @JvmField var geoQuery: GeoQuery? = null
    /**
     * Current radius passed to queryNearby; resetSearch puts it back to 0.5, while defaultRadius,
     * exposed as maxRadius, is 20.0.
     */
    var searchRadius = 0.5
    @JvmField var searchTimeoutTask: ServiceCancelTask? = null
    @JvmField var bookingId: String? = null
    var status: String = ""

    val defaultRadius = 20.0
    fun searchDrivers() = refreshGeoQuery()
    @JvmField var countDownTimer: CountDownTimer? = null
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField val delayHandler = Handler(Looper.getMainLooper())
    var pulseAnimator: AnimatorSet? = null
    var pulseAnimator2: AnimatorSet? = null
    /**
     * Insertion-ordered set without duplicates, read by the callbacks under the name seenDrivers.
     */
    val pendingStops = LinkedHashSet<String>()

    // Nombres que usan los callbacks (búsqueda: TaggedWrapper 10, ActivityCallback 15)
    var searchFinished by this::searching
    /**
     * The aliases with by this::x are delegated properties that forward every get and set to the
     * named property, so both names share one value; writing currentDriverId, for example, changes
     * status.
     */
    val maxRadius get() = defaultRadius
    val seenDrivers get() = pendingStops
    var routeSafe by this::safeRoute
    var currentDriverId by this::status
    val handler get() = mainHandler
    var timeoutRunnable by this::searchTimeoutTask
    var bookingListener by this::registration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EsperaBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // On API 33 and later the typed getParcelableExtra overload is used, while older versions
        // only have the untyped, deprecated one.
        originLatLng = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getParcelableExtra("OriginLatLng", LatLng::class.java)
        else
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("OriginLatLng")

        destinationLatLng = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getParcelableExtra("DestinationLatLng", LatLng::class.java)
        else
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("DestinationLatLng")

        extraStops = intent.getParcelableArrayListExtra("ExtraStops")
        extraStopsNames = intent.getStringArrayListExtra("ExtraStopsNames")
        serviceType = intent.getStringExtra("Servicio") ?: ""
        originName = intent.getStringExtra("OriginName") ?: ""
        destinationName = intent.getStringExtra("DestinationName") ?: ""
        minPrice = intent.getDoubleExtra("MinPrice", 0.0)
        maxPrice = intent.getDoubleExtra("MaxPrice", 0.0)
        time = intent.getDoubleExtra("Time", 0.0)
        distance = intent.getDoubleExtra("Distance", 0.0)
        paymentMethod = intent.getStringExtra("MetodoPago") ?: "Efectivo"

        // Leer datos B2B
        companyId = intent.getStringExtra("EmpresaId") ?: ""
        costCenter = intent.getStringExtra("CentroCosto") ?: ""

        // Leer datos de IA
        demandLevel = intent.getStringExtra("NivelDemanda") ?: ""
        // Numeric extras default to 0.0 when absent, but the multiplier defaults to 1.0 so that a
        // missing value counts as no change.
        priceMultiplier = intent.getDoubleExtra("MultiplicadorPrecio", 1.0)
        safeRoute = intent.getBooleanExtra("RutaSegura", false)
        riskScore = intent.getDoubleExtra("RiskScore", 0.0)
        riskLevel = intent.getStringExtra("RiskLevel") ?: ""

        binding.cancelButton.setOnClickListener(ServiceClickListener(this, 0))
        binding.exitButton.setOnClickListener(ServiceClickListener(this, 1))
        binding.retryButton.setOnClickListener(ServiceClickListener(this, 2))
        binding.resendButton.setOnClickListener(ServiceClickListener(this, 3))

        // Without an origin no driver search can run, so the screen shows an error and closes; the
        // return keeps the booking lookup below from starting.
        if (originLatLng == null) {
            Messages.showError("Error: Ubicación no válida", this)
            finish()
            return
        }

        // Looks up an active booking for the current client first; a result goes to
        // ServiceStatusCallback through SuccessDispatcher, and a failure goes to FailureHandler.
        bookingRepository.findActiveByClient(userSession.currentUserId)
            .addOnSuccessListener(SuccessDispatcher(26, ServiceStatusCallback(this, 0)))
            .addOnFailureListener(FailureHandler(this, 8))
    }

    fun refreshGeoQuery() {
        // Listeners on the previous query are removed first, so events from an old radius stop
        // reaching this activity; if the origin is null, the old query stays stored but silent.
        geoQuery?.removeAllListeners()
        val origin = originLatLng
        if (origin != null) {
            val query = geoQueryProvider.queryNearby(origin, searchRadius)
            geoQuery = query
            query.addGeoQueryEventListener(TaggedWrapper(this, 10))
        }
    }

    fun openMap() {
        val intent = Intent(this, MapaActivity::class.java)
        // NEW_TASK together with CLEAR_TASK empties the task, so MapaActivity becomes its only
        // activity and Back does not return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    fun openMapTrip(bookingId: String) {
        // The pulses repeat without end, so they are stopped before the screen closes.
        stopAnimations()
        val intent = Intent(this, MapTripActivity::class.java).apply {
            putExtra("idBooking", bookingId)
            putParcelableArrayListExtra("intermediateStops", extraStops)
        }
        startActivity(intent)
        finish()
    }

    fun submitBooking() {
        binding.statusText.text = "Buscando un autypp..."
        binding.progressBar.visibility = View.VISIBLE
        binding.optionsCard.isVisible = false
        binding.detailText.visibility = View.VISIBLE
        // Running pulses are cancelled first, so that a second call does not leave the old
        // infinite animators running beside the new ones.
        stopAnimations()
        pulseAnimator = createPulseAnimator(binding.pulseInner, 0.35f, 0L)
        // The outer pulse starts 800 ms later, which is half of the 1600 ms cycle, so the two
        // rings alternate.
        pulseAnimator2 = createPulseAnimator(binding.pulseOuter, 0.45f, 800L)
        pulseAnimator?.start()
        pulseAnimator2?.start()

        // Each stop becomes a map with lat and lng keys; the payload is null when there are no
        // extra stops.
        val stopPayload = extraStops?.map { mapOf("lat" to it.latitude, "lng" to it.longitude) }

        // Missing coordinates are stored as 0.0. precioDinamico is derived from the multiplier, so
        // 1.3 gives true and 1.0 gives false. takeIf turns an empty company or cost-center string
        // into null.
        val booking = Booking(
            idClient = userSession.currentUserId,
            idDriver = "",
            status = "create",
            timestamp = System.currentTimeMillis(),
            origin = originName,
            destination = destinationName,
            originLat = originLatLng?.latitude ?: 0.0,
            originLng = originLatLng?.longitude ?: 0.0,
            destinationLat = destinationLatLng?.latitude ?: 0.0,
            destinationLng = destinationLatLng?.longitude ?: 0.0,
            stopPoints = stopPayload,
            stopNames = extraStopsNames,
            time = time,
            km = distance,
            minprice = minPrice,
            maxprice = maxPrice,
            servicio = serviceType,
            // Guardamos datos IA en la reserva
            nivelDemanda = demandLevel,
            multiplicadorPrecio = priceMultiplier,
            precioDinamico = priceMultiplier != 1.0,
            metodoPago = paymentMethod,
            // B2B
            empresaId = companyId.takeIf { it.isNotEmpty() },
            centroCosto = costCenter.takeIf { it.isNotEmpty() }
        )

        // The completion listener also receives the booking object, and the cast fixes its generic
        // type to match the Task of DocumentReference.
        bookingRepository.createBooking(booking).addOnCompleteListener(TaskCompleteListener(3, this, booking) as OnCompleteListener<DocumentReference>)
    }

    fun showWaitingState(minutes: Int) {
        binding.optionsCard.isVisible = false
        binding.progressBar.visibility = View.VISIBLE
        binding.statusText.text = "MODO ESPERA: $minutes MIN"
        binding.detailText.visibility = View.VISIBLE
        binding.detailText.text = "Tu solicitud es visible en el panel global de espera."
        // The status write happens only when a booking id is known.
        bookingId?.let { bookingRepository.updateStatus(it, "waiting_list") }
        // Schedules ServiceCancelTask on delayHandler after the given minutes; 5 minutes gives 5 *
        // 60 * 1000 = 300000 ms. onDestroy clears it along with every other callback on
        // delayHandler.
        delayHandler.postDelayed(ServiceCancelTask(this, 3), minutes * 60 * 1000L)
    }

    fun resetSearch() {
        // Returns the search to its starting state: flags cleared, radius back to 0.5, the
        // booking's driver assignment emptied, and a fresh geo query started at that radius.
        searching = false
        status = ""
        searchRadius = 0.5
        // runOnUiThread runs the task at once when already on the main thread, and otherwise posts
        // it there.
        runOnUiThread(ServiceCancelTask(this, 2))
        bookingId?.let { bookingRepository.assignDriver(it, "") }
        refreshGeoQuery()
    }

    fun onBookingFailed() {
        stopAnimations()
        Messages.showError("Error al crear la solicitud", this)
        finish()
    }

    fun stopAnimations() {
        pulseAnimator?.cancel(); pulseAnimator = null
        pulseAnimator2?.cancel(); pulseAnimator2 = null
        // Restores the resting scale and alpha, which are lower than the 0.35 and 0.45 starting
        // alphas that the animators use.
        binding.pulseInner.apply { scaleX = 1f; scaleY = 1f; alpha = 0.15f }
        binding.pulseOuter.apply { scaleX = 1f; scaleY = 1f; alpha = 0.2f }
    }

    override fun onDestroy() {
        super.onDestroy()
        // searchTimeoutTask is removed from mainHandler on its own, while delayHandler drops every
        // pending callback and message; both handlers use the main looper but are cleared
        // separately.
        searchTimeoutTask?.let { mainHandler.removeCallbacks(it) }
        countDownTimer?.cancel()
        countDownTimer = null
        delayHandler.removeCallbacksAndMessages(null)
        stopAnimations()
        geoQuery?.removeAllListeners()
        registration?.remove()
    }

    companion object {
        const val DEFAULT_STATE = 0

        // Pulso infinito: escala creciente y desvanecimiento simultáneos
        @JvmStatic
        fun createPulseAnimator(view: View, startAlpha: Float, startDelay: Long): AnimatorSet {
            // Scale grows from 0.9 to 1.25 while alpha falls from startAlpha to 0, both over 1600
            // ms and restarting without end. The decelerating scale and accelerating fade make the
            // ring expand early and vanish late, and each animator's values go to its own
            // AnimatorUpdateHandler on the view.
            val scaleAnimator = ValueAnimator.ofFloat(0.9f, 1.25f)
            scaleAnimator.duration = 1600L
            scaleAnimator.repeatCount = ValueAnimator.INFINITE
            scaleAnimator.repeatMode = ValueAnimator.RESTART
            scaleAnimator.interpolator = DecelerateInterpolator()
            scaleAnimator.addUpdateListener(AnimatorUpdateHandler(view, 8))
            val fadeAnimator = ValueAnimator.ofFloat(startAlpha, 0f)
            fadeAnimator.duration = 1600L
            fadeAnimator.repeatCount = ValueAnimator.INFINITE
            fadeAnimator.repeatMode = ValueAnimator.RESTART
            fadeAnimator.interpolator = AccelerateInterpolator()
            fadeAnimator.addUpdateListener(AnimatorUpdateHandler(view, 9))
            val set = AnimatorSet()
            set.playTogether(scaleAnimator, fadeAnimator)
            // The delay applies once, when the set starts; after that the infinite children keep
            // cycling on their own.
            set.startDelay = startDelay
            return set
        }
    }
}

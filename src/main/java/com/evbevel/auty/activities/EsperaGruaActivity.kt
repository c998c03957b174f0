/*
 * Runs the waiting screen for a tow request. On start it either resumes an existing booking and
 * watches its status, or reads the trip details from the intent and checks for a tow already in
 * progress before searching. The search queries nearby drivers at a radius that grows one
 * kilometre at a time. It then writes a booking that carries up to three of the drivers found, or
 * a waiting-list booking if none were found. A timed fallback cancels the booking, and every exit
 * path stops the timers, animations, listeners and dialog before it navigates.
 */
package com.evbevel.auty.activities

import com.google.android.material.bottomsheet.BottomSheetDialog
import N2.EsperaBinding
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQuery
import com.firebase.geofire.GeoQueryEventListener
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import app.callbacks.TaskResultHandler
import com.google.firebase.database.DatabaseError
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.evbevel.auty.models.BookingGrua
import com.evbevel.auty.provider.AuthManager
import com.evbevel.auty.provider.BookingRepository
import com.evbevel.auty.provider.LocationProvider
import kotlin.jvm.internal.Ref

/**
 * Fields shared by the search, booking and exit paths live on the activity, so each exit method
 * must clear the same set: the timeout, the countdown, the pulse, the geo query, the booking
 * listener and the dialog.
 */
class EsperaGruaActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_STATE = 0
        const val INITIAL_VALUE = 0
        /**
         * Log tag used only by the cancel transaction's success and failure logs.
         */
        const val TAG_CANCELADA = "SolicitudCancelada"
    }

    /**
     * Only ever dismissed and reset to null here; each exit path does this so no dialog outlives
     * the screen.
     */
    var searchDialog: BottomSheetDialog? = null
    lateinit var binding: EsperaBinding

    /**
     * Set once booking creation starts. While it is true, the radius loop stops growing and
     * loadClientAndProposals refuses to run again.
     */
    private var isSearching = false
    var countDownTimer: CountDownTimer? = null
    private var pulseSetOne: AnimatorSet? = null
    private var pulseSetTwo: AnimatorSet? = null

    private var originLatLng: LatLng? = null
    private var destinationLatLng: LatLng? = null

    private var distance = 0.0
    private var time = 0.0
    private var minPrice = 0.0
    private var maxPrice = 0.0

    private var originName: String = ""
    private var destinationName: String = ""
    private var vehicleType: String = ""
    private var plate: String = ""
    private var reason: String = ""
    private var paymentMethod: String = ""
    private var companyId: String = ""
    private var costCenter: String = ""

    private var geoQuery: GeoQuery? = null
    var bookingListener: ListenerRegistration? = null

    private val geoProvider = LocationProvider()
    private val authProvider = AuthManager()
    val bookingProvider = BookingRepository()

    /**
     * Null until a booking exists. startWaitMode and cancelBooking branch on it: with an id they
     * act on the stored booking, without one they create one or skip the cancel write.
     */
    var bookingId: String? = null
    /**
     * Driver keys gathered by the geo queries, kept without duplicates in the order they were
     * first seen.
     */
    val proposals = ArrayList<String>()

    val timeoutHandler = Handler(Looper.getMainLooper())
    /**
     * Posted on the main looper by startWaitMode, so cancelBooking and its navigation run on the
     * UI thread when the wait ends.
     */
    val timeoutRunnable = Runnable {
        cancelBooking()
    }

    // =====================================================================
    // LIFECYCLE
    // =====================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = EsperaBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The flag keeps the display awake while the user waits, and it lasts as long as this
        // window.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Caso 1: se abrió con un bookingId ya existente
        val existingBookingId = intent.getStringExtra("idBookingExistente")
        // A resumed booking skips the extras, the active-trip check and the geo search. Only the
        // status listener drives this path.
        if (!existingBookingId.isNullOrEmpty()) {
            bookingId = existingBookingId
            binding.titleText.text = "Esperando propuestas de grúas..."
            binding.subtitleText.text = "Tu solicitud fue enviada anteriormente"
            binding.loadingBar.visibility = View.GONE
            startPulse()
            listenBookingChanges(existingBookingId)
            binding.cancelButton.setOnClickListener { cancelBooking() }
            return
        }

        // Caso 2: flujo normal con los datos de la solicitud
        originLatLng = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("OriginLatLng", LatLng::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("OriginLatLng")
        }

        destinationLatLng = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("DestinationLatLng", LatLng::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("DestinationLatLng")
        }

        // Missing extras become empty strings or 0.0, so createBooking never receives null for
        // these fields.
        originName = intent.getStringExtra("OriginName").orEmpty()
        destinationName = intent.getStringExtra("DestinationName").orEmpty()
        minPrice = intent.getDoubleExtra("MinPrice", 0.0)
        maxPrice = intent.getDoubleExtra("MaxPrice", 0.0)
        time = intent.getDoubleExtra("Time", 0.0)
        distance = intent.getDoubleExtra("Distance", 0.0)
        vehicleType = intent.getStringExtra("TipoVehiculo").orEmpty()
        plate = intent.getStringExtra("Placa").orEmpty()
        reason = intent.getStringExtra("Motivo").orEmpty()
        paymentMethod = intent.getStringExtra("MetodoPago").orEmpty()
        companyId = intent.getStringExtra("EmpresaId").orEmpty()
        costCenter = intent.getStringExtra("CentroCosto").orEmpty()

        binding.cancelButton.setOnClickListener { cancelBooking() }
        binding.optionButtonOne.setOnClickListener { openTripMap(bookingId) }
        // The search restarts only when an origin was passed; with no origin the click does
        // nothing.
        binding.optionButtonTwo.setOnClickListener { startSearch(originLatLng ?: return@setOnClickListener) }
        // Forces a ten-minute wait, in contrast with the two-minute default used elsewhere.
        binding.optionButtonThree.setOnClickListener { startWaitMode(10) }

        startPulse()

        val origin = originLatLng
        // The buttons and the pulse are set up first, but a missing origin finishes the screen
        // before any query runs.
        if (origin == null) {
            app.helpers.Messages.showError("Error: Ubicación no válida", this)
            finish()
            return
        }

        // Verificar si ya hay viaje activo antes de crear una nueva solicitud
        bookingProvider.findActiveBookings(authProvider.currentUserId)
            .addOnSuccessListener { snapshot: QuerySnapshot ->
                if (snapshot.isEmpty) {
                    startSearch(origin)
                } else {
                    var foundActiveGrua = false
                    for (document in snapshot) {
                        if (document.getString("servicio") == "Grúa") {
                            val status = document.getString("status")
                            if (status == "accept" ||
                                status == "started" ||
                                status == "arrived" ||
                                status == "accepted" ||
                                status == "arrived_to_destination"
                            ) {
                                foundActiveGrua = true
                                val activeGruaId = document.id
                                app.helpers.Messages.showError("Ya tienes una grúa en curso. Abriendo mapa...", this)
                                startActivity(
                                    Intent(this, MapTripGruaActivity::class.java).apply {
                                        // The new task clears the back stack, so Back cannot
                                        // return to this waiting screen.
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        putExtra("idBooking", activeGruaId)
                                    }
                                )
                                finish()
                                break
                            }
                        }
                    }
                    if (!foundActiveGrua) {
                        startSearch(origin)
                    }
                }
            }
            .addOnFailureListener {
                // A failed lookup is treated like an empty result, and the search goes ahead.
                startSearch(origin)
            }
    }

    override fun onDestroy() {
        // The teardown mirrors the exit paths, so a screen closed by the system leaves no pending
        // timeout, running animation or live listener.
        super.onDestroy()
        timeoutHandler.removeCallbacks(timeoutRunnable)
        countDownTimer?.cancel()
        stopPulse()
        geoQuery?.removeAllListeners()
        bookingListener?.remove()
        searchDialog?.dismiss()
    }

    // =====================================================================
    // BÚSQUEDA
    // =====================================================================

    fun startSearch(origin: LatLng) {
        binding.titleText.text = "Buscando grúas cercanas..."
        binding.loadingBar.visibility = View.VISIBLE
        binding.infoCard.visibility = View.GONE
        binding.subtitleText.visibility = View.VISIBLE

        // Drivers from an earlier search are dropped, and the guard is reopened so this search can
        // create a booking.
        proposals.clear()
        isSearching = false

        // Usar Ref.DoubleRef para que la recursión sea accesible desde el lambda
        val radiusRef = Ref.DoubleRef().apply { element = 1.0 }
        searchNearbyGruas(radiusRef, origin)
    }

    /**
     * Each call runs one query at the current radius. The ready callback then adds 1 km and calls
     * this again. Starting from 1.0, queries run at 1 through 20 km; at 21.0 the check below ends
     * the loop with either wait mode or booking creation.
     */
    fun searchNearbyGruas(radiusRef: Ref.DoubleRef, origin: LatLng) {
        // The previous query's listeners are detached before a new query replaces it, so old
        // callbacks cannot feed or restart the loop.
        geoQuery?.removeAllListeners()

        if (radiusRef.element > 20.0) {
            if (proposals.isEmpty()) {
                // With no driver found within 20 km, the screen falls back to a two-minute wait,
                // which creates a booking with no drivers attached.
                runOnUiThread { startWaitMode(2) }
            } else {
                loadClientAndProposals()
            }
            return
        }

        binding.titleText.text = "Buscando en ${radiusRef.element.toInt()} km..."

        geoQuery = geoProvider.queryNearby(origin, radiusRef.element).apply {
            addGeoQueryEventListener(object : GeoQueryEventListener {
                override fun onKeyEntered(key: String?, location: GeoLocation?) {
                    val gruaId = key ?: return
                    // A wider radius includes the drivers already found, so each key enters again
                    // on every query and must be skipped if it is already listed.
                    if (!proposals.contains(gruaId)) {
                        proposals.add(gruaId)
                    }
                }

                override fun onKeyExited(key: String?) {}

                override fun onKeyMoved(key: String?, location: GeoLocation?) {}

                override fun onGeoQueryReady() {
                    geoQuery?.removeAllListeners()
                    // Once booking creation has begun, the loop stops growing instead of issuing
                    // another query.
                    if (!isSearching) {
                        radiusRef.element += 1.0
                        searchNearbyGruas(radiusRef, origin)
                    }
                }

                // An error also moves on to the next radius, but it does not check the guard
                // first.
                override fun onGeoQueryError(error: DatabaseError?) {
                    geoQuery?.removeAllListeners()
                    radiusRef.element += 1.0
                    searchNearbyGruas(radiusRef, origin)
                }
            })
        }
    }

    /**
     * With no booking yet, the wait starts with a fresh booking from the current proposals. With a
     * booking, that booking is moved to the waiting list.
     */
    fun startWaitMode(minutes: Int) {
        binding.infoCard.visibility = View.GONE
        binding.loadingBar.visibility = View.VISIBLE
        binding.titleText.text = "MODO ESPERA: $minutes MIN"
        binding.subtitleText.visibility = View.VISIBLE
        binding.subtitleText.text = "Tu solicitud es visible para conductores cercanos."

        val id = bookingId
        if (id != null) {
            bookingProvider.setWaitingList(id)
        } else {
            loadClientAndProposals()
        }

        // The delay is minutes * 60 * 1000 ms, so 2 gives 120000 ms and 10 gives 600000 ms. When
        // the delay ends, the booking is cancelled. It replaces any earlier timeout, and the
        // screen's teardown removes it.
        timeoutHandler.removeCallbacks(timeoutRunnable)
        timeoutHandler.postDelayed(timeoutRunnable, minutes * 60 * 1000L)
    }

    // =====================================================================
    // CREAR SOLICITUD
    // =====================================================================

    fun createBooking(clientId: String, refusedBy: List<String>, clientName: String) {
        // Having drivers to notify yields "create"; an empty list yields "waiting_list". Three
        // drivers found gives "create", and zero gives "waiting_list".
        val status = if (refusedBy.isNotEmpty()) "create" else "waiting_list"
        // Missing coordinates are stored as 0.0, and an empty company or cost centre is stored as
        // null rather than an empty string.
        val booking = BookingGrua(
            idClient = clientId,
            idDriver = "",
            status = status,
            origin = originName,
            destination = destinationName,
            originLat = originLatLng?.latitude ?: 0.0,
            originLng = originLatLng?.longitude ?: 0.0,
            destinationLat = destinationLatLng?.latitude ?: 0.0,
            destinationLng = destinationLatLng?.longitude ?: 0.0,
            time = time,
            km = distance,
            servicio = "Grúa",
            minprice = minPrice,
            maxprice = maxPrice,
            tipoVehiculo = vehicleType,
            placa = plate,
            motivo = reason,
            metodoPago = paymentMethod,
            nombreCliente = clientName,
            timestamp = System.currentTimeMillis(),
            conductoresNotificados = refusedBy,
            empresaId = companyId.ifEmpty { null },
            centroCosto = costCenter.ifEmpty { null }
        )

        bookingProvider.createBooking(booking).addOnCompleteListener { task ->
            // A screen left while the client read or this write was pending cancels the booking
            // that the write created.
            if (isFinishing && task.isSuccessful) booking.id?.let { bookingProvider.runStatusTransaction(it, listOf("create", "waiting_list"), "cancelled") }
            if (isDestroyed || isFinishing) return@addOnCompleteListener
            // The handler keeps the new booking's id and starts the offers listener and the
            // timers, or reports the failure.
            TaskResultHandler(this, booking, refusedBy, 0).onComplete(task as Task<Any?>)
            // A booking with no drivers goes straight into a two-minute wait, which arms the
            // cancel timeout. Otherwise only the pulse restarts while drivers respond.
            if (task.isSuccessful) {
                if (refusedBy.isEmpty()) startWaitMode(2) else startPulse()
            }
        }
    }

    /**
     * Shows a fixed error message and changes no state, so the screen stays as it was.
     */
    fun handleBookingFailure() = app.helpers.Messages.showError("Error al crear la solicitud", this)

    // =====================================================================
    // ESCUCHAR CAMBIOS EN LA SOLICITUD
    // =====================================================================

    private fun listenBookingChanges(id: String) {
        // In the shown code this runs only for a resumed booking. Statuses other than the three
        // handled below, including a missing status read as "", leave the screen unchanged.
        bookingListener = bookingProvider.bookingReference(id).addSnapshotListener { snapshot: DocumentSnapshot?, error ->
            if (error != null) {
                app.helpers.Messages.showError("Error al escuchar cambios", this)
                return@addSnapshotListener
            }

            if (snapshot != null && snapshot.exists()) {
                val status = snapshot.getString("status") ?: ""

                when (status) {
                    "accept" -> {
                        // Teardown happens before navigation, and the listener is removed so an
                        // "accept" status cannot launch the trip twice.
                        timeoutHandler.removeCallbacks(timeoutRunnable)
                        countDownTimer?.cancel()
                        stopPulse()
                        bookingListener?.remove()
                        bookingListener = null
                        searchDialog?.dismiss()
                        searchDialog = null

                        startActivity(Intent(this, MapTripGruaActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            putExtra("idBooking", bookingId)
                            putExtra("MetodoPago", paymentMethod)
                        })
                        finish()
                    }

                    "cancelled" -> {
                        // Only the timeout and the dialog are cleared here before openMap finishes
                        // the screen, and the listener stays registered until onDestroy.
                        timeoutHandler.removeCallbacks(timeoutRunnable)
                        searchDialog?.dismiss()
                        searchDialog = null
                        app.helpers.Messages.showError("El conductor tardó demasiado y canceló.", this)
                        openMap()
                    }

                    "refused" -> {
                        // A refusal resets the search state and re-enters a two-minute wait.
                        // Because bookingId is already set, that wait updates the existing booking
                        // instead of creating another.
                        timeoutHandler.removeCallbacks(timeoutRunnable)
                        countDownTimer?.cancel()
                        stopPulse()
                        geoQuery?.removeAllListeners()
                        searchDialog?.dismiss()
                        searchDialog = null
                        proposals.clear()
                        isSearching = false
                        startWaitMode(2)
                    }
                }
            }
        }
    }

    fun loadClientAndProposals() {
        // The flag is set before the asynchronous read, so a second call during the read returns
        // at once and cannot write a second booking.
        if (isSearching) return
        isSearching = true

        val myClientId = authProvider.currentUserId
        // At most the first three keys, in the order they were found; fewer if fewer were found.
        val firstProposals = proposals.take(3)

        FirebaseFirestore.getInstance()
            .collection("Clients")
            .document(myClientId)
            .get()
            .addOnSuccessListener { snapshot ->
                createBooking(myClientId, firstProposals, snapshot.getString("name") ?: "")
            }
            .addOnFailureListener {
                // A failed client read still creates the booking, with an empty client name.
                createBooking(myClientId, firstProposals, "")
            }
    }

    fun cancelBooking() {
        // Teardown runs before the write so the status listener and timeout cannot react to the
        // cancellation this screen is about to cause.
        bookingListener?.remove()
        bookingListener = null
        searchDialog?.dismiss()
        searchDialog = null
        timeoutHandler.removeCallbacks(timeoutRunnable)
        countDownTimer?.cancel()
        stopPulse()
        geoQuery?.removeAllListeners()

        val id = bookingId
        if (id != null) {
            // The transaction is given only "create" and "waiting_list" as the allowed current
            // statuses, so a booking in any other status is not moved to "cancelled".
            bookingProvider.runStatusTransaction(id, listOf("create", "waiting_list"), "cancelled")
                .addOnSuccessListener {
                    Log.d(TAG_CANCELADA, "Solicitud $id cancelada en transacción")
                }
                .addOnFailureListener { e ->
                    Log.w(TAG_CANCELADA, "Error al cancelar solicitud $id: ${e.message}")
                }
        }

        // Navigation does not wait for the transaction; its outcome appears only in the log.
        openMap()
    }

    /**
     * A null argument falls back to the activity's own bookingId, and the button always passes
     * that field anyway.
     */
    fun openTripMap(bookingId: String?) {
        timeoutHandler.removeCallbacks(timeoutRunnable)
        countDownTimer?.cancel()
        stopPulse()
        bookingListener?.remove()
        bookingListener = null
        searchDialog?.dismiss()
        searchDialog = null

        startActivity(Intent(this, MapTripGruaActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("idBooking", bookingId ?: this@EsperaGruaActivity.bookingId)
            putExtra("MetodoPago", paymentMethod)
        })
        finish()
    }

    /**
     * Returns to the main map as a new task, clearing this screen and everything beneath it.
     */
    fun openMap() {
        startActivity(Intent(this, MapaActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
        finish()
    }

    // =====================================================================
    // ANIMACIÓN PULSE
    // =====================================================================

    private fun createPulseAnimator(view: View, startAlpha: Float, delay: Long): AnimatorSet {
        val scaleAnimator = ValueAnimator.ofFloat(0.9f, 1.25f).apply {
            duration = 1600L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                val scale = it.animatedValue as Float
                view.scaleX = scale
                view.scaleY = scale
            }
        }
        val alphaAnimator = ValueAnimator.ofFloat(startAlpha, 0f).apply {
            duration = 1600L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = AccelerateInterpolator()
            addUpdateListener {
                view.alpha = it.animatedValue as Float
            }
        }
        return AnimatorSet().apply {
            playTogether(scaleAnimator, alphaAnimator)
            // The delay applies once, at the start, so later cycles keep the same offset between
            // the two views.
            startDelay = delay
        }
    }

    private fun startPulse() {
        // Stopping first means a repeated call replaces the running sets instead of stacking more
        // animators on the same views.
        stopPulse()
        pulseSetOne = createPulseAnimator(binding.pulseViewOne, 0.35f, 0L)
        // The 800 ms offset is half of the 1600 ms cycle, so the two rings pulse alternately.
        pulseSetTwo = createPulseAnimator(binding.pulseViewTwo, 0.45f, 800L)
        pulseSetOne?.start()
        pulseSetTwo?.start()
    }

    private fun stopPulse() {
        // Cancelling leaves the views mid-animation, so the lines below restore their resting
        // scale and alpha.
        pulseSetOne?.cancel(); pulseSetOne = null
        pulseSetTwo?.cancel(); pulseSetTwo = null
        binding.pulseViewOne.scaleX = 1f
        binding.pulseViewOne.scaleY = 1f
        binding.pulseViewTwo.scaleX = 1f
        binding.pulseViewTwo.scaleY = 1f
        binding.pulseViewOne.alpha = 0.15f
        binding.pulseViewTwo.alpha = 0.2f
    }

}

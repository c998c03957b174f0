/*
 * Runs the waiting screen for a moving request. When the intent carries an existing booking id,
 * the screen only watches that booking. Otherwise it parses a booking from JSON and looks for a
 * usable booking of the current client. If there is none, it searches for nearby drivers with a
 * geo query that widens from 1 km. Up to three found driver ids collect in driverOffers, and
 * publishBooking writes the booking once, guarded by isDispatching, before listenOffers attaches a
 * snapshot listener. A five-minute countdown falls back to waiting mode, and the waiting-mode
 * timeout cancels the booking and returns to the map, while goToTrip, cancelRequest and onDestroy
 * tear down timers, animations and listeners.
 */
package com.evbevel.auty.activities

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import app.callbacks.ActivityEventListener
import app.helpers.Messages
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQuery
import com.firebase.geofire.GeoQueryEventListener
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.DatabaseError
import com.google.firebase.firestore.ListenerRegistration
import com.evbevel.auty.models.BookingMudanza
import com.evbevel.auty.provider.AuthManager
import com.evbevel.auty.provider.BookingMudanzaProvider
import com.evbevel.auty.provider.LocationProvider

import java.util.ArrayList

import databinding.EsperaBinding
import com.google.android.material.bottomsheet.BottomSheetDialog

class EsperaMudanzaActivity : AppCompatActivity() {

    lateinit var binding: EsperaBinding

    /**
     * Used only through queryNearby in searchDrivers, which returns the GeoQuery centred on the
     * pickup point for the current radius.
     */
    private val geoQueryProvider = LocationProvider()
    /**
     * Supplies currentUserId for the findActiveByClient lookup in onCreate.
     */
    private val locationProvider = AuthManager()
    val bookingRepository = BookingMudanzaProvider()

    /**
     * Parsed from the bookingJson extra. It stays null when an existing booking id is passed in,
     * so goToTrip then sends no payment method.
     */
    private var booking: BookingMudanza? = null
    /**
     * Set from the intent, from the active-booking lookup or from createBooking's result. While it
     * is null, showWaitingMode publishes instead of marking a waiting list, and the timeout and
     * cancel paths skip the cancel call.
     */
    var bookingId: String? = null

    /**
     * Each entry holds idDriver, priceOffer 0.0 and estimatedArrivalTime 0. onKeyEntered keeps the
     * list at three or fewer with no repeated driver, and startSearch empties it.
     */
    val driverOffers = ArrayList<Map<String, Any>>()

    /**
     * Main-looper handler that holds the waiting-mode timeout, so goToTrip, cancelRequest and
     * onDestroy can remove it by reference.
     */
    val handler = Handler(Looper.getMainLooper())
    var bookingListener: ListenerRegistration? = null
    var waitingDialog: BottomSheetDialog? = null
    private var geoQuery: GeoQuery? = null

    /**
     * Turns true when publishBooking starts and never goes back to false in this screen, except in
     * startSearch. It blocks a second publish and makes later ready or error events stop instead
     * of widening or switching mode.
     */
    private var isDispatching = false
    var timeoutTimer: CountDownTimer? = null
    private var outerRingAnimator: AnimatorSet? = null
    private var innerRingAnimator: AnimatorSet? = null

    companion object {
        const val STATE_IDLE = 0

        /**
         * Builds a 1600 ms looping pair that scales the view from 0.9 to 1.25 while fading it from
         * startAlpha to 0, both restarting together. With the inner ring started 800 ms later, the
         * two rings pulse half a cycle apart.
         */
        private fun createPulseAnimator(target: View, startAlpha: Float, startDelay: Long): AnimatorSet {
            val up = ValueAnimator.ofFloat(0.9f, 1.25f).apply {
                duration = 1600
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                interpolator = android.view.animation.DecelerateInterpolator()
                addUpdateListener {
                    val value = it.animatedValue as Float
                    target.scaleX = value
                    target.scaleY = value
                }
            }
            
            val fade = ValueAnimator.ofFloat(startAlpha, 0f).apply {
                duration = 1600
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                interpolator = android.view.animation.AccelerateInterpolator()
                addUpdateListener {
                    target.alpha = it.animatedValue as Float
                }
            }
            
            return AnimatorSet().apply {
                playTogether(up, fade)
                startDelay.let { setStartDelay(it) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = EsperaBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // 🟢 VERIFICAR SI ES UNA BÚSQUEDA EXISTENTE
        val existingBookingId = intent.getStringExtra("idBookingExistente")
        
        // A non-empty existing id means the request was sent before. This branch only watches the
        // document and wires cancel, then returns, so the 5/10/15 minute buttons get no listeners
        // here.
        if (!existingBookingId.isNullOrEmpty()) {
            bookingId = existingBookingId
            binding.tvEstado.text = "Esperando propuestas de conductores..."
            binding.tvSubEstado.text = "Tu solicitud fue enviada anteriormente"
            binding.progressBar.visibility = View.GONE
            startAnimations()
            bookingListener = bookingRepository.getDocumentReference(existingBookingId)
                .addSnapshotListener { snapshot, _ ->
                    if (snapshot == null || !snapshot.exists()) return@addSnapshotListener
                    // Missing fields become empty strings, so an absent idDriver can never satisfy
                    // the check below.
                    val estado = snapshot.getString("status") ?: ""
                    val driverId = snapshot.getString("idDriver") ?: ""
                    // Both a matching status and a non-empty driver id are needed before leaving;
                    // until then the movers' offers are shown.
                    if ((estado == "accepted" || estado == "on_way") && driverId.isNotEmpty()) {
                        goToTrip(existingBookingId)
                    } else ActivityEventListener(this, 1).onEvent(snapshot, null)
                }
            binding.btnCancelar.setOnClickListener { cancelRequest() }
            return
        }

        // New request path: a missing JSON payload, or one that fromJson turns into null, closes
        // the screen before anything else is set up.
        val bookingJson = intent.getStringExtra("bookingJson")
        if (bookingJson.isNullOrEmpty()) {
            finish()
            return
        }

        booking = BookingMudanza.fromJson(bookingJson)
        if (booking == null) {
            finish()
            return
        }

        binding.btnCancelar.setOnClickListener { cancelRequest() }
        binding.btn5min.setOnClickListener { showWaitingMode(5) }
        binding.btn10min.setOnClickListener { showWaitingMode(10) }
        binding.btn15min.setOnClickListener { showWaitingMode(15) }

        startAnimations()

        // Missing coordinates default to 0.0 and only the exact point (0, 0) is refused. For
        // example, lat 0.0 with lng -3.7 still passes.
        val lat = booking!!.originLat ?: 0.0
        val lng = booking!!.originLng ?: 0.0
        if (lat == 0.0 && lng == 0.0) {
            Messages.showWarning("Ubicación de origen inválida", this)
            finish()
            return
        }

        val pickup = LatLng(lat, lng)
        val clientId = locationProvider.currentUserId

        // An unassigned booking in waiting_list or create is resumed in waiting mode, and one with
        // a driver under way opens the trip. With neither, or when the lookup fails, a fresh
        // search starts.
        bookingRepository.findActiveByClient(clientId)
            .addOnSuccessListener { qs ->
                if (qs != null) {
                    for (doc in qs.documents) {
                        // Statuses are upper-cased here, so they match the provider's lower-case values.
                        val status = doc.getString("status")?.uppercase() ?: ""
                        val driverId = doc.getString("idDriver") ?: ""
                        // Documents are checked in the order returned and the first match ends the
                        // loop, so a later document is never looked at.
                        if ((status == "WAITING_LIST" || status == "CREATE") && driverId.isEmpty()) {
                            bookingId = doc.id
                            listenOffers()
                            showWaitingMode(10)
                            return@addOnSuccessListener
                        }
                        if (status == "ACCEPTED" || status == "ON_WAY" || status == "LOADING" || status == "IN_TRANSIT" || status == "UNLOADING") {
                            goToTrip(doc.id)
                            return@addOnSuccessListener
                        }
                    }
                }
                startSearch(pickup)
            }
            .addOnFailureListener { startSearch(pickup) }
    }

    /**
     * Cancels any running pulse first, so a repeated call never leaves two animator sets driving
     * the same ring views.
     */
    private fun startAnimations() {
        stopAnimations()
        outerRingAnimator = createPulseAnimator(binding.pulseRingOuter, 0.35f, 0)
        innerRingAnimator = createPulseAnimator(binding.pulseRingInner, 0.45f, 800)
        outerRingAnimator?.start()
        innerRingAnimator?.start()
    }

    /**
     * Cancelling alone would leave the rings at whatever scale and alpha the last frame set. This
     * puts them back at scale 1 and resting alpha 0.15 outer and 0.2 inner.
     */
    private fun stopAnimations() {
        outerRingAnimator?.cancel()
        outerRingAnimator = null
        innerRingAnimator?.cancel()
        innerRingAnimator = null
        binding.pulseRingOuter.scaleX = 1f
        binding.pulseRingOuter.scaleY = 1f
        binding.pulseRingInner.scaleX = 1f
        binding.pulseRingInner.scaleY = 1f
        binding.pulseRingOuter.alpha = 0.15f
        binding.pulseRingInner.alpha = 0.2f
    }

    fun startSearch(pickup: LatLng) {
        binding.tvEstado.text = "Buscando conductores de mudanza..."
        binding.progressBar.visibility = View.VISIBLE
        binding.cardOpciones.visibility = View.GONE
        binding.tvSubEstado.visibility = View.VISIBLE

        driverOffers.clear()
        isDispatching = false
        // A one-element array lets every recursive searchDrivers round and its anonymous listener
        // read and raise the same radius value.
        val searchRadius = doubleArrayOf(1.0)
        searchDrivers(searchRadius, pickup)
    }

    // Past 20 km the search stops: waiting mode if nobody was found, otherwise the offers are published.
    fun searchDrivers(searchRadiusRef: DoubleArray, pickup: LatLng) {
        // Detaches the previous round's listener before the next query, so events from the smaller
        // radius no longer add offers or trigger another round.
        geoQuery?.removeAllListeners()
        val currentRadius = searchRadiusRef[0]
        // The check runs before querying, so radius 20 is still searched and 21 is the first value
        // that stops.
        if (currentRadius > 20) {
            if (driverOffers.isEmpty()) {
                runOnUiThread { showWaitingMode(10) }
            } else {
                publishBooking()
            }
            return
        }

        binding.tvEstado.text = "Buscando en ${currentRadius.toInt()} km..."
        geoQuery = geoQueryProvider.queryNearby(pickup, currentRadius)
        geoQuery!!.addGeoQueryEventListener(object : GeoQueryEventListener {
            override fun onKeyEntered(driverId: String?, location: GeoLocation?) {
                // Skips null ids, drivers already collected in a smaller radius (every round
                // re-reports them), and anyone after the third.
                if (driverId == null || driverOffers.size >= 3 || driverOffers.any { it["idDriver"] == driverId }) return
                val offer = HashMap<String, Any>()
                offer["idDriver"] = driverId
                offer["priceOffer"] = 0.0
                offer["estimatedArrivalTime"] = 0
                driverOffers.add(offer)
                binding.tvEstado.text = "Conductor encontrado. Seguimos buscando mejores tarifas..."
            }

            override fun onKeyExited(driverId: String?) {}
            override fun onKeyMoved(driverId: String?, location: GeoLocation?) {}

            override fun onGeoQueryReady() {
                // Each ready event that finds fewer than three offers adds 1 km and queries again,
                // which gives up to 20 rounds (1 to 20 km). Reaching three offers here stops the
                // loop and publishes them.
                if (driverOffers.size >= 3 || isDispatching) return publishBooking()
                searchRadiusRef[0] += 1.0
                searchDrivers(searchRadiusRef, pickup)
            }

            // An error ends the search in waiting mode, unless publishing has already begun.
            override fun onGeoQueryError(error: DatabaseError?) {
                if (!isDispatching) showWaitingMode(10)
            }
        })
    }

    fun publishBooking() {
        if (isDispatching) return
        isDispatching = true

        // Copies at most the first three offers. An empty list publishes with status waiting_list
        // instead of create.
        val finalOffers = ArrayList(driverOffers.subList(0, minOf(3, driverOffers.size)))
        val estado = if (finalOffers.isEmpty()) "waiting_list" else "create"
        // The String cast holds because onKeyEntered stores only non-null ids under idDriver.
        // createdAt is stamped at publish time, not at search start.
        val bookingToPublish = booking!!.copy(
            status = estado,
            conductoresNotificados = finalOffers.map { it["idDriver"] as String },
            createdAt = System.currentTimeMillis()
        )

        bookingRepository.createBooking(bookingToPublish).addOnCompleteListener { task ->
            if (isFinishing) {
                if (task.isSuccessful) task.result?.id?.let { bookingRepository.cancelBooking(it, listOf("create", "waiting_list")) }
                return@addOnCompleteListener
            }
            if (task.isSuccessful) {
                bookingId = task.result?.id
                listenOffers()
                if (finalOffers.isEmpty()) {
                    showWaitingMode(10)
                } else {
                    // Shown as mm:ss, e.g. 125000 ms left gives 125 s, that is 02:05. At zero, the
                    // booking is cancelled and waiting mode follows once the cancel completes.
                    timeoutTimer = object : CountDownTimer(5 * 60 * 1000L, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            val minutes = (millisUntilFinished / 1000) / 60
                            val seconds = (millisUntilFinished / 1000) % 60
                            binding.tvTimer.text = String.format("%02d:%02d", minutes, seconds)
                        }
                        override fun onFinish() {
                            if (bookingId != null) {
                                bookingRepository.cancelBooking(bookingId!!, listOf("create", "waiting_list")).addOnCompleteListener {
                                    showWaitingMode(10)
                                }
                            }
                        }
                    }.start()
                }
            } else {
                onRequestFailed()
            }
        }
    }

    /**
     * The minutes only set the label and the timeout delay, e.g. 10 gives 600000 ms before
     * timeoutRunnable runs.
     */
    fun showWaitingMode(minutes: Int) {
        binding.cardOpciones.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE
        binding.tvEstado.text = "MODO ESPERA: $minutes min"
        binding.tvSubEstado.visibility = View.VISIBLE
        binding.tvSubEstado.text = "Tu solicitud es visible para conductores cercanos."

        // Without a booking id, publishing runs here instead, unless a booking is already being
        // published.
        if (bookingId != null) {
            bookingRepository.setWaitingList(bookingId!!)
        } else {
            publishBooking()
        }

        // Posted through the field handler, so leaving the screen removes it.
        handler.postDelayed(timeoutRunnable, minutes * 60 * 1000L)
    }

    /** Shows the movers' offers as they arrive and opens the trip once one is accepted. */
    fun listenOffers() {
        // With a null bookingId it returns without listening, and bookingListener keeps its
        // previous value.
        bookingListener = bookingRepository.getDocumentReference(bookingId ?: return).addSnapshotListener(ActivityEventListener(this, 1))
    }

    /**
     * Timeout of waiting mode: it cancels the booking with no status list, then goes to the map
     * once that call completes, or at once when no booking exists.
     */
    val timeoutRunnable = Runnable {
        if (bookingId != null) {
            bookingRepository.cancelBooking(bookingId!!, null).addOnCompleteListener {
                goToMap()
            }
        } else {
            goToMap()
        }
    }

    /**
     * Stops the timeout, countdown, pulses, booking listener and dialog first, so none of them can
     * cancel the booking or open the map after the hand-off.
     */
    fun goToTrip(id: String?) {
        handler.removeCallbacks(timeoutRunnable)
        timeoutTimer?.cancel()
        stopAnimations()
        bookingListener?.remove()
        bookingListener = null
        waitingDialog?.dismiss()
        waitingDialog = null

        val map = Intent(this, MapTripMudanzaActivity::class.java)
        map.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // The explicit id wins, and the stored bookingId is the fallback.
        map.putExtra("idBooking", id ?: bookingId)
        // The resumed path has no parsed booking, so it never passes a payment method.
        val metodo = booking?.metodoPago
        if (!metodo.isNullOrEmpty()) {
            map.putExtra("MetodoPago", metodo)
        }
        startActivity(map)
        finish()
    }

    fun onRequestFailed() {
        Messages.showWarning("Error al crear solicitud", this)
        goToMap()
    }

    fun goToMap() {
        val intent = Intent(this, MapaActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    /**
     * Does the same teardown as goToTrip and also detaches the geo query. It passes create and
     * waiting_list to cancelBooking and navigates without waiting for the result.
     */
    fun cancelRequest() {
        bookingListener?.remove()
        bookingListener = null
        waitingDialog?.dismiss()
        waitingDialog = null
        handler.removeCallbacks(timeoutRunnable)
        timeoutTimer?.cancel()
        stopAnimations()
        geoQuery?.removeAllListeners()

        if (bookingId != null) {
            bookingRepository.cancelBooking(bookingId!!, listOf("create", "waiting_list"))
                .addOnCompleteListener { }
        }
        goToMap()
    }

    /**
     * Repeats the teardown for a screen closed by any other route, so no timer, pulse, geo query
     * or booking listener keeps firing.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(timeoutRunnable)
        timeoutTimer?.cancel()
        stopAnimations()
        geoQuery?.removeAllListeners()
        bookingListener?.remove()
        waitingDialog?.dismiss()
    }
}

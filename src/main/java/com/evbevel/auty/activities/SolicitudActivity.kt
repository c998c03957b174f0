/*
 * Screen where a rider sets up a trip. It gets the current location, lets the user choose an
 * origin and a destination through two Places autocomplete fields (or from a geocoded query, or
 * from a destination restored from preferences), fetches a route through Directions and draws it
 * with markers and numbered stops. Pricing then runs in calculateFare as a chain: a fixed fare
 * stored for the destination name, then a dynamic fare for origins inside a coordinate box, and
 * otherwise a per-city tariff. The map, its markers and its polylines are shared state that
 * drawRoute2 clears and rebuilds on every route. A GeoFire query around the origin tracks nearby
 * driver positions; it starts once an origin exists and is torn down in onStop, so onResume can
 * start it again.
 */
package com.evbevel.auty.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.helpers.Messages
import app.helpers.Directions
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQuery
import com.firebase.geofire.GeoQueryEventListener
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.google.android.material.card.MaterialCardView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.ktx.functions
import com.google.firebase.ktx.Firebase
import com.evbevel.auty.R
import com.evbevel.auty.provider.FareConfigProvider
import databinding.ActivitySolicitudBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import app.callbacks.SolicitudClickListener
import app.callbacks.SolicitudLocationCallback
import app.callbacks.SuccessDispatcher2
import app.helpers.AppHelper
import utils.FareCalculator
import viewmodel.ClientViewModel
import java.util.Locale
import kotlin.coroutines.resume
import com.google.android.libraries.places.R as PlacesR

/**
 * The map arrives through onMapReady after getMapAsync is called in onCreate, and location
 * readiness arrives through onLocationReady from the base class. Many fields are public so that
 * the SolicitudClickListener and SolicitudLocationCallback helpers can read and write them.
 */
class SolicitudActivity : BaseRouteSelectionActivity(), OnMapReadyCallback {

    // ── MAPA ───────────────────────────────────────────────────────────────
    private var geoQuery: GeoQuery? = null
    lateinit var binding: ActivitySolicitudBinding

    /**
     * Maps each driver key to its last reported position. The GeoFire listener in startDriverQuery
     * fills it, updates it on moves and removes entries when drivers leave the query area;
     * insertion order is kept.
     */
    private val nearbyDrivers = LinkedHashMap<String, LatLng>()
    private val driverLabels = LinkedHashMap<String, String>()
    val tariffProvider = FareConfigProvider()
    private var routePolyline: Polyline? = null
    private var routeCandidates: List<LatLng> = emptyList()
    private var routeData: Any = emptyList<LatLng>()

    // ── ESTADO ────────────────────────────────────────────────────────────
    var endLatitude = 0.0
    var endLongitude = 0.0
    var pendingLatitude = 0.0
    var pendingLongitude = 0.0
    var estimatedDistance = 0.0
    /**
     * Trip duration in minutes, written by the duration callback in fetchRoutePoints. It stays 0.0
     * until that callback runs, and drawRoute2 passes its current value to calculateFare.
     */
    private var routeDurationMinutes = 0.0
    private var trafficLevel = "BAJO"
    private var safetyLevel = "BAJO"
    var hasPendingRoute = false

    /**
     * addressResolved turns true once a destination comes from the autocomplete field or from
     * onDestinationGeocoded.
     */
    private var isRequesting = false; var addressResolved = false
    var originAddress = ""
    var destinationAddress = ""
    var currentPlaceFragment: AutocompleteSupportFragment? = null
    private var searchPlaceFragment: AutocompleteSupportFragment? = null

    var routeDrawn = false
    var serviceName: String? = null
    var nearbyDriverCount = 0

    // ── TARIFA ────────────────────────────────────────────────────────────
    var estimatedFare = 0.0
    var estimatedDuration = 0.0; var fareMultiplier = 1.0
    var demandLevel = "Normal"
    var baseFare = 0.0; var perKmFare = 0.0
    var paymentMethod = "Efectivo"
    var notes = ""
    var couponCode = ""

    // ── BURBUJA/CONTADOR ──────────────────────────────────────────────────
    private val mainHandler = Handler(Looper.getMainLooper())
    private var countdownTask: Runnable? = null

    var iaDestination: String? = null
    var lastUpdateTime = 0L

    private val previewPolylineTolerance = 0.03f

    // ── NOMBRES QUE USAN LOS CALLBACKS ────────────────────────────────────
    var endLatLng by this::destinationLatLng
    var originMarker by this::markerOrigen
    var destinationMarker by this::markerDestino
    var routeOutlinePolyline by this::routePolylineOuter
    var routeHighlightPolyline by this::routePolylineInner
    var outlinePolyline by this::routePolylineOuter
    var outerPolyline by this::routePolyline
    var innerPolyline by this::routePolylineInner
    var destinationPlaceFragment by this::searchPlaceFragment
    var destinationSearch by this::searchPlaceFragment
    var searchFragment by this::searchPlaceFragment
    var isPlaceReady by this::addressResolved
    var rateType by this::demandLevel
    var serviceType by this::serviceName
    var minimumFare by this::notes
    var promoCode by this::couponCode
    var minFare by this::pendingLongitude
    var maxFare by this::safetyLevel
    var supplyLevel by this::safetyLevel
    var startLatitude by this::estimatedDistance
    var startLongitude by this::estimatedDuration
    val emptyList by this::routeCandidates
    val handler get() = mainHandler
    val markers get() = stopLabels
    /**
     * Intermediate stops keyed by the View of each stop, in insertion order. Null positions are
     * skipped when building waypoints, markers and bounds, but they are still counted in
     * renderStops and in marker numbering.
     */
    val stops = LinkedHashMap<View, LatLng?>()
    /**
     * Display names for the stops, keyed by the same View as stops. renderStops falls back to a
     * numbered label when a stop has no name here.
     */
    val stopNames = LinkedHashMap<View, String>()
    var stopCounter by this::nextStopNumber
    val stopLabels = LinkedHashMap<String, Marker>()
    val stopCache = LinkedHashMap<String, Marker>()
    /**
     * Numbered stop markers on the map. They are owned by drawRoute2, which removes and clears
     * them before every redraw.
     */
    private val stopMarkers = ArrayList<Marker>()
    val markersById get() = stops
    val routeCache get() = stopNames
    /**
     * Set to true by every fare path that succeeds. setLoading enables the request button only
     * while this is true, and setLoading itself never changes it.
     */
    var isFareReady = false
    var pendingResult: List<LatLng> = emptyList()
    val pendingRoute get() = destinationLatLng
    var suppressCameraUpdates = false
    var cameraTarget: LatLng? = null
    val canRequest get() = isFareReady
    var failed = false
    val animationStep = 0.05f

    @SuppressLint("MissingPermission")
    private fun requestCurrentLocation() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            map?.isMyLocationEnabled = true
            // The last known location can be null. The helper callback is invoked with whatever
            // arrives, and the origin, marker and camera are updated only for a non-null fix.
            fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                SolicitudLocationCallback(this, 0)(location)
                if (location != null) {
                    val origin = LatLng(location.latitude, location.longitude)
                    originLatLng = origin
                    showOriginMarker(origin)
                    map?.moveCamera(CameraUpdateFactory.newLatLng(origin))
                    // This is reached from both onMapReady and onLocationReady, so the null check
                    // keeps the driver query and the countdown from being started twice.
                    if (geoQuery == null) {
                        startDriverQuery()
                        startCountdown()
                    }
                }
            }
        }
    }

    /**
     * Called from the base class when location services can be used. It simply retries fetching
     * the current position.
     */
    override fun onLocationReady() {
        requestCurrentLocation()
    }

    /**
     * The four cards share one listener class, each built with this activity and a different index
     * from 0 to 3.
     */
    private fun initializeUI() {
        binding.requestPanel.confirmButton.setOnClickListener(SolicitudClickListener(this, 0))
        binding.addStopCard.setOnClickListener(SolicitudClickListener(this, 1))
        binding.swapCard.setOnClickListener(SolicitudClickListener(this, 2))
        binding.cardView.setOnClickListener(SolicitudClickListener(this, 3))
    }

    private fun initializeLogic() {
        // Location services are set up before Places, and both are initialised before the
        // autocomplete fragments are configured further down in onCreate.
        initLocationServices()
        initPlaces()
    }

    // =================================================================
    //  CICLO DE VIDA
    // =================================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySolicitudBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val sharedViewModel = ViewModelProvider(this)[ClientViewModel::class.java]

        // serviceName feeds the panel title, e.g. "Movilo (Taxi)" for the extra "Taxi"; a missing
        // extra prints "null" inside the parentheses.
        serviceName = intent.getStringExtra("Servicio")
        intent.getStringExtra("IconoURL")
        // Defaults to 0 when the extra is absent. The value is passed as is to FareCalculator for
        // the dynamic fare and is not updated from the GeoFire results.
        nearbyDriverCount = intent.getIntExtra("conductoresCerca", 0)

        binding.bottomPanel.serviceTitleText.text = "Movilo (${serviceName})"
        binding.bottomPanel.serviceIcon.setImageResource(R.drawable.ic_autypp_logo)

        // Lets the window extend past the screen decorations, so the map can be drawn behind the
        // system bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        initializeUI()
        initializeLogic()
        // The panel stays hidden until a destination is resolved, either in the destination
        // onPlaceSelected or in onDestinationGeocoded.
        binding.bottomPanel.root.visibility = View.GONE

        (supportFragmentManager.findFragmentById(2131362380) as? SupportMapFragment)?.getMapAsync(this)

        // The "destino_ia" extra takes precedence, and "destino_rapido" is read only when it is
        // missing.
        iaDestination = intent.getStringExtra("destino_ia") ?: intent.getStringExtra("destino_rapido")

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Without the permission, requestCurrentLocation does nothing until the base class
            // calls onLocationReady.
            locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        // ── AutocompleteFragment de destino ──────────────────────────────
        searchPlaceFragment = supportFragmentManager.findFragmentById(2131362505) as? AutocompleteSupportFragment
        // Results are limited to one country. LAT_LNG has to be among the requested fields,
        // because both listeners return early when place.latLng is null.
        searchPlaceFragment?.setCountry("CO")
        searchPlaceFragment?.setPlaceFields(
            listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG)
        )
        searchPlaceFragment?.setHint("¿Para donde vamos?")
        // Forzar el campo a ocupar todo el ancho, alineado arriba
        searchPlaceFragment?.view?.post {
            // Posted so it runs after the fragment view is attached and has layout params. If the
            // params are not FrameLayout params, the view keeps its size.
            val v = searchPlaceFragment?.view ?: return@post
            (v.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                params.width = FrameLayout.LayoutParams.MATCH_PARENT
                params.height = FrameLayout.LayoutParams.WRAP_CONTENT
                params.gravity = Gravity.TOP
                v.layoutParams = params
            }
        }
        searchPlaceFragment?.setOnPlaceSelectedListener(object : PlaceSelectionListener {
            override fun onPlaceSelected(place: Place) {
                // A place without coordinates is ignored entirely, so neither the text nor the
                // panel changes.
                val latLng = place.latLng ?: return
                endLatLng = latLng
                // The label falls back from the address to the name and then to an empty string.
                destinationAddress = place.address ?: place.name ?: ""
                binding.bottomPanel.destinationText.text = destinationAddress
                binding.searchOverlayCard.visibility = View.GONE
                addressResolved = true
                binding.bottomPanel.root.visibility = View.VISIBLE

                // With no origin known yet, only the destination is stored. Routing starts later,
                // when an origin is picked from the other field.
                val origin = originLatLng
                if (origin != null) {
                    showOriginMarker(origin)
                    startOptimization(origin, latLng)
                }
            }

            override fun onError(status: Status) {
                if (status.statusCode != 16) {
                    Log.e("AUTOCOMPLETE", "Error Places: ${status.statusMessage}")
                }
            }
        })

        // ── AutocompleteFragment de origen ───────────────────────────────
        currentPlaceFragment = supportFragmentManager.findFragmentById(2131362821) as? AutocompleteSupportFragment
        currentPlaceFragment?.setCountry("CO")
        currentPlaceFragment?.setPlaceFields(
            listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG)
        )
        currentPlaceFragment?.setOnPlaceSelectedListener(object : PlaceSelectionListener {
            override fun onPlaceSelected(place: Place) {
                // Same fallback rules as the destination listener. Choosing a new origin re-runs
                // optimisation only when a destination already exists.
                val latLng = place.latLng ?: return
                originLatLng = latLng
                originAddress = place.address ?: place.name ?: ""
                showOriginMarker(latLng)
                // The route is requested from the new origin to the stored destination, with the
                // current stops as waypoints.
                endLatLng?.let { startOptimization(latLng, it) }
            }

            override fun onError(status: Status) {
                if (status.statusCode != 16) {
                    Log.e("AUTOCOMPLETE", "Error Places: ${status.statusMessage}")
                }
            }
        })
        currentPlaceFragment?.view?.post {
            val v = currentPlaceFragment?.view ?: return@post
            (v.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                params.width = FrameLayout.LayoutParams.MATCH_PARENT
                params.height = FrameLayout.LayoutParams.WRAP_CONTENT
                params.gravity = Gravity.TOP
                v.layoutParams = params
            }
        }

        // Only a signed-in user with a non-empty uid causes the client document to be read. Its
        // snapshot is handed to the helper callback through SuccessDispatcher2.
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        val usuarioId2 = firebaseUser?.uid ?: ""
        if (usuarioId2.isNotEmpty()) {
            FirebaseFirestore.getInstance().collection("Clients").document(usuarioId2).get()
                .addOnSuccessListener(SuccessDispatcher2(SolicitudLocationCallback(this, 1), 1))
        }
        // This paints the initial payment UI. "Efectivo" matches no named case, so it takes every
        // else branch in updatePaymentMethod.
        updatePaymentMethod(paymentMethod)

        // A tap re-applies the current paymentMethod, which refreshes its icon and text and
        // replays the card pulse.
        binding.bottomPanel.paymentCard.setOnClickListener {
            updatePaymentMethod(paymentMethod)
        }

        // Guarda el destino elegido para restaurarlo en la próxima apertura
        binding.bottomPanel.requestButton.setOnClickListener {
            // Nothing is saved without a destination. Coordinates are stored as Float, so the
            // restored point has float precision rather than double.
            val destination = endLatLng ?: return@setOnClickListener
            getSharedPreferences("auty_client", MODE_PRIVATE).edit()
                .putString("last_dest_name", destinationAddress)
                .putFloat("last_dest_lat", destination.latitude.toFloat())
                .putFloat("last_dest_lng", destination.longitude.toFloat())
                .apply()
        }

        // The switch controls only whether the request button is visible; it does not change
        // whether the button is enabled.
        binding.bottomPanel.optionSwitch.setOnCheckedChangeListener { _, checked ->
            binding.bottomPanel.requestButton.visibility = if (checked) View.VISIBLE else View.GONE
        }

        // ── Restaurar última ubicación ─────────────────────────────
        val prefLoc = getSharedPreferences("auty_client", MODE_PRIVATE)
        // A saved name is required before anything is restored, and a point at 0,0, which is also
        // what missing floats read as, is skipped.
        val lastName = prefLoc.getString("last_dest_name", null)
        if (lastName != null) {
            val lastLat = prefLoc.getFloat("last_dest_lat", 0f).toDouble()
            val lastLng = prefLoc.getFloat("last_dest_lng", 0f).toDouble()
            if (lastLat != 0.0 || lastLng != 0.0) {
                // The restore runs 1500 ms later and only if no destination has been set by then,
                // so a selection made meanwhile wins. It fills the texts but does not request a
                // route.
                binding.root.postDelayed({
                    if (endLatLng == null) {
                        endLatLng = LatLng(lastLat, lastLng)
                        destinationAddress = lastName
                        binding.bottomPanel.destinationText.text = lastName
                        setSearchText(searchPlaceFragment, lastName)
                    }
                }, 1500)
            }
        }

        // ── Botón volver ───────────────────────────────────────────
        binding.backCard.setOnClickListener { finish() }

        // ── Botón centrar en el origen ─────────────────────────────
        binding.locateCard.setOnClickListener {
            // Does nothing until an origin is known.
            originLatLng?.let { map?.animateCamera(CameraUpdateFactory.newLatLng(it)) }
        }

        // ── Textos ─────────────────────────────────────────────────
        findViewById<TextView>(2131362786)?.text = "Pedir taxi"
        // These views are looked up by numeric ID with safe calls, so a missing view is skipped
        // without error.
        findViewById<TextView>(2131362785)?.text = "Tu próximo viaje"
        findViewById<MaterialCardView>(2131361888)?.setCardBackgroundColor(
            ContextCompat.getColor(this, R.color.auty_white)
        )
        findViewById<ImageView>(2131362276)?.apply {
            setImageResource(R.drawable.ic_autypp_logo)
            clearColorFilter()
        }
        findViewById<TextView>(2131362841)?.text = "¿A DÓNDE VAS?"
    }

    override fun onDestroy() {
        // The layer controller is detached before map is set to null, while the map it was
        // attached to still exists.
        super.onDestroy()
        pom.detachMap()
        // Listeners are removed and queued handler work is dropped so that no callback touches the
        // activity after it is destroyed.
        geoQuery?.removeAllListeners()
        mainHandler.removeCallbacksAndMessages(null)
        map = null
    }

    override fun onResume() {
        // Restarts the query and countdown that onStop tore down, but only once an origin exists.
        super.onResume()
        if (originLatLng != null && geoQuery == null) {
            startDriverQuery()
            startCountdown()
        }
    }

    override fun onStop() {
        super.onStop()
        // Setting geoQuery to null is what lets onResume start a fresh query later.
        geoQuery?.removeAllListeners()
        geoQuery = null
        mainHandler.removeCallbacksAndMessages(null)
        countdownTask = null
    }

    override fun setSelectionMode(inCoverage: Boolean) {
        // Only the out-of-coverage case is handled. Being in coverage leaves the request button in
        // whatever state it already has.
        if (!inCoverage) {
            showMessage("⚠️ Tu origen está fuera de la zona de cobertura de Movilo.")
            binding.bottomPanel.requestButton.isEnabled = false
            binding.bottomPanel.requestButton.alpha = 0.5f
        }
    }

    // =================================================================
    //  MAPA
    // =================================================================
    override fun onMapReady(map: GoogleMap) {
        this.map = map
        // All gestures stay on, while the built-in zoom, toolbar, my-location button and compass
        // are hidden, because this screen supplies its own locate card.
        map.uiSettings?.let { uiSettings ->
            uiSettings.isZoomControlsEnabled = false
            uiSettings.setAllGesturesEnabled(true)
            uiSettings.isMapToolbarEnabled = false
            uiSettings.isMyLocationButtonEnabled = false
            uiSettings.isCompassEnabled = false
        }
        this.map?.isBuildingsEnabled = true
        this.map?.isTrafficEnabled = true
        val layerController = pom
        // The layer controller is attached only to a non-null map, and onDestroy detaches it
        // again.
        this.map?.let { layerController.attachMap(it) }
        this.map?.setOnCameraIdleListener {
            // Records the time of the most recent camera stop in milliseconds.
            lastUpdateTime = System.currentTimeMillis()
        }
        // Called here as well as from onLocationReady, because the my-location layer and camera
        // move need the map, and either call may come first.
        requestCurrentLocation()
        // The origin autocomplete fragment is looked up in onCreate and again once the map is
        // ready, where its hint is set.
        currentPlaceFragment = supportFragmentManager.findFragmentById(2131362821) as? AutocompleteSupportFragment
        currentPlaceFragment?.setHint("¿Dónde estás?")
    }

    fun drawRoute2(points: List<LatLng>) {
        // Every overlay from a previous route is removed first. An empty list therefore clears the
        // map and returns before anything is drawn or priced.
        routePolyline?.remove()
        routeOutlinePolyline?.remove()
        routeHighlightPolyline?.remove()
        originMarker?.remove()
        destinationMarker?.remove()
        stopMarkers.forEach { it.remove() }
        stopMarkers.clear()
        if (points.isEmpty()) return

        // Three copies of the same path are stacked by zIndex 8, 9 and 10 with widths 24, 16 and
        // 5, which gives an outline, a body and a thin highlight. outerPolyline is routePolyline,
        // and both outline names point to routePolylineOuter.
        routeOutlinePolyline = map?.addPolyline(
            PolylineOptions().addAll(points).width(24f)
                .color(ContextCompat.getColor(this, 2131099721)).geodesic(true).jointType(JointType.ROUND)
                .startCap(RoundCap()).endCap(RoundCap()).zIndex(8f)
        )
        routePolyline = map?.addPolyline(
            PolylineOptions().addAll(points).width(16f)
                .color(ContextCompat.getColor(this, 2131099723)).geodesic(true).jointType(JointType.ROUND)
                .startCap(RoundCap()).endCap(RoundCap()).zIndex(9f)
        )
        routeHighlightPolyline = map?.addPolyline(
            PolylineOptions().addAll(points).width(5f)
                .color(ContextCompat.getColor(this, 2131099720)).geodesic(true).jointType(JointType.ROUND)
                .startCap(RoundCap()).endCap(RoundCap()).zIndex(10f)
        )
        // The origin marker goes on the first route point rather than on originLatLng, so it sits
        // on the drawn path.
        showOriginMarker(points.first())

        val destination = endLatLng
        if (destination != null) {
            destinationMarker?.remove()
            // The pin is drawn into a 60×80 bitmap, and the tip of its path is at (30, 76). With
            // the anchor at (0.5, 1), the bottom centre of the bitmap sits on the coordinate, and
            // the shadow oval is drawn at the very bottom.
            destinationMarker = map?.let { googleMap ->
                val markerOptions = MarkerOptions().position(destination).title("Destino: $destinationAddress")
                val bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                // Sombra bajo el pin
                paint.color = ContextCompat.getColor(this, 2131099691)
                canvas.drawOval(RectF(14f, 70f, 46f, 80f), paint)
                // The outline runs from the tip up the left side, over a half-circle across the
                // top, and back down the right side to the tip.
                val path = Path()
                path.moveTo(30f, 76f)
                path.cubicTo(30f, 76f, 4f, 52f, 4f, 30f)
                path.arcTo(RectF(4f, 4f, 56f, 56f), 180f, 180f, false)
                path.cubicTo(56f, 52f, 30f, 76f, 30f, 76f)
                path.close()
                paint.style = Paint.Style.FILL
                paint.color = ContextCompat.getColor(this, 2131099687)
                canvas.drawPath(path, paint)
                paint.color = ContextCompat.getColor(this, 2131099686)
                canvas.drawCircle(20f, 20f, 12f, paint)
                paint.color = -1
                canvas.drawCircle(30f, 30f, 12f, paint)
                paint.color = ContextCompat.getColor(this, 2131099687)
                canvas.drawCircle(30f, 30f, 6f, paint)
                googleMap.addMarker(
                    markerOptions
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                        .anchor(0.5f, 1f).zIndex(11f)
                )
            }
        }

        // Marcadores numerados de las paradas intermedias
        stops.entries.forEachIndexed { index, entry ->
            val position = index + 1
            val stop = entry.value
            if (stop != null) {
                map?.let { googleMap ->
                    val markerOptions = MarkerOptions().position(stop)
                    // A 72×72 badge with an outer ring and an inner disc, with the number centred
                    // horizontally at x = 36 and its baseline at y = 43. It is anchored at its
                    // centre.
                    val bitmap = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    paint.color = ContextCompat.getColor(this, 2131099749)
                    canvas.drawCircle(36f, 36f, 34f, paint)
                    paint.color = ContextCompat.getColor(this, R.color.auty_green)
                    canvas.drawCircle(36f, 36f, 20f, paint)
                    paint.color = -1
                    paint.textSize = 18f
                    paint.textAlign = Paint.Align.CENTER
                    paint.isFakeBoldText = true
                    canvas.drawText(position.toString(), 36f, 43f, paint)
                    googleMap.addMarker(
                        markerOptions
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .anchor(0.5f, 0.5f).zIndex(7f)
                    )?.let { stopMarkers.add(it) }
                }
            }
        }

        // The camera bounds cover the origin, the destination, every stop with a position and
        // every route point. points is non-empty here, so build() always has at least one point.
        val builder = LatLngBounds.Builder()
        originLatLng?.let { builder.include(it) }
        endLatLng?.let { builder.include(it) }
        for (stop in stops.values.filterNotNull()) {
            builder.include(stop)
        }
        for (point in points) {
            builder.include(point)
        }
        // animateCamera with a bounds update can throw, for example before the map view has a
        // size. The exception is only logged, so the route stays drawn even if the camera does not
        // move.
        try {
            map?.animateCamera(
                CameraUpdateFactory.newLatLngBounds(builder.build(), 160),
                1400,
                object : GoogleMap.CancelableCallback {
                    override fun onFinish() {}
                    override fun onCancel() {}
                }
            )
        } catch (e: Exception) {
            AppHelper.logger.logError("SolicitudActivity", e)
        }

        // The fare is recalculated for every non-empty route this activity draws, so redraws
        // after a new origin, destination or stop update the distance and fare.
        if (points.isNotEmpty()) {
            // routeDrawn is set to true here, but nothing in this code resets it when the route is
            // cleared.
            routeDrawn = true
            lifecycleScope.launch(Dispatchers.Main) {
                var distanceMeters = 0.0
                // Sums straight-line distances between consecutive points. For example, segments
                // of 1200 m and 800 m give 2000 m, which becomes 2.0 km below.
                for (i in 1 until points.size) {
                    val result = FloatArray(1)
                    Location.distanceBetween(
                        points[i - 1].latitude, points[i - 1].longitude,
                        points[i].latitude, points[i].longitude,
                        result
                    )
                    distanceMeters += result[0]
                }
                estimatedDistance = distanceMeters / 1000.0
                // calculateFare is suspend, so it runs inside the launched coroutine, and the
                // duration used is whatever the Directions callback has stored so far.
                calculateFare(estimatedDistance, routeDurationMinutes)
            }
        }
    }

    fun renderStops() {
        val container = binding.bottomPanel.stopsContainer
        val footer = binding.bottomPanel.stopsSection
        // The list is rebuilt from scratch on every call, so calling it again never duplicates
        // rows.
        container.removeAllViews()
        val entries = stops
        // With no stops, both the list and its section are hidden.
        if (entries.isEmpty()) {
            container.visibility = View.GONE
            footer.visibility = View.GONE
            return
        }
        container.visibility = View.VISIBLE
        footer.visibility = View.VISIBLE
        // Pluralises the label: 1 gives "1 parada" and 3 gives "3 paradas".
        binding.bottomPanel.stopsCountText.text = "${entries.size} parada${if (entries.size > 1) "s" else ""}"
        val rows = ArrayList<LinearLayout>()
        entries.entries.forEachIndexed { i, entry ->
            val label = stopNames[entry.key] ?: "Parada ${i + 1}"
            // Each row holds a narrow column with a dot and a short connector line, followed by a
            // one-line label that fills the remaining width.
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, dpToPx(4), 0, dpToPx(4))
            }
            // The column is fixed at 20 dp wide, so the dots line up from row to row.
            val lineCol = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(dpToPx(20), LinearLayout.LayoutParams.WRAP_CONTENT)
            }
            View(this).also { dot ->
                dot.layoutParams = LinearLayout.LayoutParams(dpToPx(8), dpToPx(8)).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
                val g = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(ContextCompat.getColor(this@SolicitudActivity, R.color.auty_green))
                    setSize(dpToPx(8), dpToPx(8))
                }
                dot.background = g; lineCol.addView(dot)
            }
            View(this).also { v ->
                v.layoutParams = LinearLayout.LayoutParams(dpToPx(2), dpToPx(20)).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
                v.setBackgroundColor(ContextCompat.getColor(this, R.color.auty_border))
                lineCol.addView(v)
            }
            row.addView(lineCol)
            // An unnamed second stop reads "Parada 2: Parada 2", because the fallback label
            // already carries the number.
            TextView(this).also { tv ->
                tv.text = "Parada ${i + 1}: $label"
                tv.setTextColor(ContextCompat.getColor(this, R.color.auty_green))
                tv.textSize = 12f
                tv.maxLines = 1
                tv.ellipsize = TextUtils.TruncateAt.END
                tv.layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f
                ).apply { marginStart = dpToPx(10) }
                row.addView(tv)
            }
            container.addView(row); rows.add(row)
        }
        // All rows are handed to the entrance animation together, after they have been added to
        // the container.
        AppHelper.animateEntrance(rows)
    }

    /**
     * Truncates rather than rounds. At density 2.75, 8 dp gives 22 px and 4 dp gives 11 px, while
     * 3 dp gives 8.25, which becomes 8.
     */
    private fun dpToPx(dp: Int) = (dp * resources.displayMetrics.density).toInt()

    // =================================================================
    //  GEOQUERY
    // =================================================================
    fun startDriverQuery() {
        // Without an origin no query is made. Callers check geoQuery for null first, because this
        // method replaces geoQuery without removing an existing one.
        if (originLatLng == null) return
        val geoFire = GeoFire(FirebaseDatabase.getInstance().getReference("Locations"))
        // GeoFire radii are in kilometres, so this watches drivers within 50 km of the origin as
        // it was when the query started. Later origin changes do not move the query.
        geoQuery = geoFire.queryAtLocation(
            GeoLocation(originLatLng!!.latitude, originLatLng!!.longitude), 50.0
        )
        geoQuery?.addGeoQueryEventListener(object : GeoQueryEventListener {
            // Entering and moving use the same update, so the map always holds the latest position
            // for each key.
            override fun onKeyEntered(key: String, location: GeoLocation) {
                nearbyDrivers[key] = LatLng(location.latitude, location.longitude)
            }

            override fun onKeyExited(key: String) {
                nearbyDrivers.remove(key)
            }

            override fun onKeyMoved(key: String, location: GeoLocation) {
                nearbyDrivers[key] = LatLng(location.latitude, location.longitude)
            }

            override fun onGeoQueryReady() {}

            override fun onGeoQueryError(error: DatabaseError) {
                // Query errors are only logged; entries already in nearbyDrivers remain.
                AppHelper.logger.logError("SolicitudActivity", error.toException())
            }
        })
    }

    fun startCountdown() {
        // A countdown posted earlier is removed before the new one is posted. secondsLeft and
        // expired are local to each call, so every call starts again from 30.
        countdownTask?.let { mainHandler.removeCallbacks(it) }
        var secondsLeft = 30
        var expired = false
        val countdown = object : Runnable {
            override fun run() {
                // Decrements on each run. When the count reaches 0 it wraps back to 30 and sets
                // expired.
                secondsLeft--
                if (secondsLeft <= 0) {
                    secondsLeft = 30
                    expired = true
                }
            }
        }
        countdownTask = countdown
        mainHandler.post(countdown)
    }

    // =================================================================
    //  ORIGEN
    // =================================================================
    fun showOriginMarker(latLng: LatLng) {
        // Any previous origin marker is removed first. If map is null the marker stays null, and
        // drawRoute2 or a later location fix draws it again.
        originMarker?.remove()
        originMarker = map?.let { googleMap ->
            val markerOptions = MarkerOptions().position(latLng).title("Origen: $originAddress")
            // Four concentric circles with radii 43, 28, 16 and 7, all centred in the 90×90
            // bitmap. The anchor (0.5, 0.5) puts their shared centre on the coordinate.
            val bitmap = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = ContextCompat.getColor(this, R.color.auty_primary_light)
            canvas.drawCircle(45f, 45f, 43f, paint)
            paint.color = ContextCompat.getColor(this, 2131099730)
            canvas.drawCircle(45f, 45f, 28f, paint)
            paint.color = ContextCompat.getColor(this, R.color.auty_primary_dark)
            canvas.drawCircle(45f, 45f, 16f, paint)
            // Punto central blanco
            paint.color = -1
            canvas.drawCircle(45f, 45f, 7f, paint)
            googleMap.addMarker(
                markerOptions
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .anchor(0.5f, 0.5f).zIndex(11f)
            )
        }
    }

    /**
     * A blocking Geocoder lookup that asks for at most one result for the point.
     */
    fun geocodeLocation(point: LatLng): List<Address>? = geocoder.getFromLocation(point.latitude, point.longitude, 1)

    fun onReverseGeocoded(addresses: List<Address>?) {
        // Only the first result is used, and a null or empty list leaves originAddress unchanged.
        val address = addresses?.getOrNull(0) ?: return
        originAddress = address.getAddressLine(0) ?: address.locality ?: ""
        // The origin field text is written from a coroutine on the main dispatcher.
        lifecycleScope.launch(Dispatchers.Main) {
            setSearchText(currentPlaceFragment, originAddress)
        }
    }

    /**
     * Applies a geocoded destination in the same way as the destination onPlaceSelected listener,
     * with the first address line or else the raw query as the label.
     */
    fun onDestinationGeocoded(addresses: List<Address>?, query: String) {
        if (!addresses.isNullOrEmpty()) {
            val address = addresses[0]
            endLatLng = LatLng(address.latitude, address.longitude)
            val label = address.getAddressLine(0) ?: query
            destinationAddress = label
            binding.bottomPanel.destinationText.text = label
            setSearchText(searchPlaceFragment, destinationAddress)
            binding.searchOverlayCard.visibility = View.GONE
            addressResolved = true
            binding.bottomPanel.root.visibility = View.VISIBLE
            val origin = originLatLng
            if (origin != null) {
                showOriginMarker(origin)
                // The route starts only when an origin is already known; otherwise the destination
                // is stored for a later origin selection.
                startOptimization(originLatLng!!, endLatLng!!)
            }
        } else {
            // An empty or null result shows a formatted message that includes the query text.
            showMessage(getString(2131951655, query))
        }
    }

    // =================================================================
    //  IA: OPTIMIZAR RUTA
    // =================================================================
    fun startOptimization(currentPos: LatLng, finalDest: LatLng) {
        // The suggestions list is hidden and loading is shown before the request. The message
        // mentions the stop count when there are stops.
        binding.suggestionsList.visibility = View.GONE
        setLoading(true)
        showMessage(
            if (stops.isNotEmpty()) "🤖 IA: Optimizando ruta con ${stops.size} paradas..."
            else "🤖 IA: Optimizando la mejor ruta directa para ti..."
        )
        // setLoading(false) runs before drawRoute2, and drawRoute2 then triggers calculateFare,
        // which turns loading on again until a fare or an error is shown.
        lifecycleScope.launch(Dispatchers.Main) {
            val points = fetchRoutePoints(currentPos, finalDest)
            setLoading(false)
            drawRoute2(points)
        }
    }

    private suspend fun fetchRoutePoints(origin: LatLng, destination: LatLng): List<LatLng> {
        // Stops without a position are left out, and the rest keep their insertion order as
        // waypoints.
        val waypoints = stops.values.filterNotNull()
        // Bridges the Directions callback into a suspend call. The duration callback converts
        // seconds to minutes, so 900 s becomes 15.0. isActive prevents resuming a continuation
        // that was cancelled or has already resumed.
        return suspendCancellableCoroutine { continuation ->
            Directions.requestRoutePoints(origin, destination, waypoints, { routeDurationMinutes = it.durationSec / 60.0 }) { points: List<LatLng> ->
                if (continuation.isActive) continuation.resume(points)
            }
        }
    }

    private fun requestSafeRoute(origin: LatLng, destination: LatLng) {
        val waypoints = stops.values.filterNotNull()
        // The callable result is not used beyond ending the loading state, on both success and
        // failure.
        val onResult: (Any?) -> Unit = { setLoading(false) }
        val data = hashMapOf<String, Any>(
            "origin" to "${origin.latitude},${origin.longitude}",
            "destination" to "${destination.latitude},${destination.longitude}"
        )
        if (waypoints.isNotEmpty()) {
            // Coordinates are sent as "lat,lng" strings, e.g. "1.5,-2.25", and waypoints are added
            // only when there are any.
            data["waypoints"] = waypoints.map { "${it.latitude},${it.longitude}" }
        }
        // The callable request goes out with the origin, destination and optional waypoints built
        // above.
        Firebase.functions.getHttpsCallable("optimizarRutaSegura").call(data)
            .addOnSuccessListener { result -> onResult(result.data) }
            .addOnFailureListener { onResult(null) }
    }

    // =================================================================
    //  PANEL / TARIFA / MENSAJES
    // =================================================================
    suspend fun calculateFare(distanceKm: Double, durationMin: Double) {
        // Tries three pricing sources in order and stops at the first that applies: a fixed fare
        // stored for the destination name, a dynamic fare for origins inside the box below, and
        // otherwise the per-city tariff. Loading is shown first, and every successful path sets
        // isFareReady and clears loading.
        withContext(Dispatchers.Main) { setLoading(true) }
        try {
            // The destination name is normalised before the lookup: " Calle 1 " becomes "CALLE 1".
            val destinationKey = destinationAddress.uppercase(Locale.ROOT).trim()
            // Tasks.await blocks the calling thread, so it runs on the IO dispatcher. takeIf turns
            // a missing document into null, which moves on to the next pricing source.
            val fixedFare = withContext(Dispatchers.IO) {
                Tasks.await(FareConfigProvider().getFixedFare(destinationKey)).takeIf { it.exists() }
            }
            if (fixedFare != null) {
                // A missing price field is shown as a fare of 0, and the city name appears in the
                // info line.
                val price = fixedFare.getDouble("price") ?: 0.0
                val cityName = fixedFare.getString("city_name") ?: ""
                withContext(Dispatchers.Main) {
                    estimatedFare = price
                    // The pattern "$%,.0f" groups thousands and drops decimals, e.g. 12345.6 shows
                    // as "$12,346" in an English locale.
                    binding.bottomPanel.fareText.text = String.format(Locale.getDefault(), "$%,.0f", price)
                    binding.bottomPanel.infoText.text = cityName
                    binding.bottomPanel.infoText.visibility = View.VISIBLE
                    isFareReady = true
                    setLoading(false)
                }
                return
            }
            val origin = originLatLng
            // Without an origin both coordinates become 0.0, which falls outside the box and goes
            // to the tariff path.
            val latitude = origin?.latitude ?: 0.0
            val longitude = origin?.longitude ?: 0.0
            // Tarifa dinámica solo para orígenes dentro de este rectángulo
            if (latitude in 4.47..4.83 && longitude in -74.22..-74.01) {
                // The calculator receives the driver count taken from the intent extra and a fixed
                // 50. Its fare, duration, multiplier and demand level are copied into the activity
                // fields.
                val estimate = FareCalculator.calculate(distanceKm, durationMin, nearbyDriverCount, 50)
                FareCalculator.trimCache()
                estimatedFare = estimate.fare
                estimatedDuration = estimate.duration
                fareMultiplier = estimate.multiplier
                demandLevel = estimate.demandLevel
                // The reference figure in the info line is computed separately from the calculator
                // fare. For 10 km and 20 min, waiting is 7.0 and the reference is 100 + 28 + 7 =
                // 135.
                val waitingCost = durationMin * 0.35
                val referenceFare = distanceKm * 10.0 + 28.0 + waitingCost
                withContext(Dispatchers.Main) {
                    binding.bottomPanel.fareText.text =
                        String.format(Locale.getDefault(), "$%,.0f", estimatedFare)
                    binding.bottomPanel.infoText.text =
                        String.format(Locale.getDefault(), "%s · $%,.0f", estimate.demandLevel, referenceFare)
                    binding.bottomPanel.infoText.visibility = View.VISIBLE
                    isFareReady = true
                    setLoading(false)
                }
                return
            }
            // Reached only when there is no fixed fare and the origin lies outside the box. Errors
            // from its geocoder step propagate to the catch below.
            calculateFareFromTariffs(distanceKm, durationMin)
        } catch (e: Exception) {
            // Any failure in these paths is logged, and the fare is then replaced by an error
            // state with the request button disabled.
            AppHelper.logger.logError("SolicitudActivity", e)
            withContext(Dispatchers.Main) {
                setLoading(false)
                showFareError("No fue posible calcular la tarifa")
            }
        }
    }

    suspend fun calculateFareFromTariffs(distanceKm: Double, durationMin: Double) {
        // The city key is the upper-cased locality of the origin. It is empty when there is no
        // origin or no address, and the tariff lookup then uses the empty key.
        val cityKey = withContext(Dispatchers.IO) {
            val origin = originLatLng
            @Suppress("DEPRECATION")
            val addresses = origin?.let {
                geocoder.getFromLocation(it.latitude, it.longitude, 1)
            }
            addresses?.firstOrNull()?.locality?.uppercase(Locale.ROOT) ?: ""
        }
        // This try covers only the tariff fetch and the display. Errors from the geocoding step
        // above propagate to the caller.
        try {
            val tariff: DocumentSnapshot = withContext(Dispatchers.IO) {
                Tasks.await(tariffProvider.getTariff(cityKey))
            }
            withContext(Dispatchers.Main) {
                baseFare = tariff.getDouble("base") ?: 0.0
                perKmFare = tariff.getDouble("per_km") ?: 0.0
                // A linear fare: a base of 4000 with 1000 per km gives 4000 + 1000 × 5 = 9000 for
                // 5 km. Missing fields count as 0.
                estimatedFare = baseFare + perKmFare * distanceKm
                estimatedDuration = durationMin
                binding.bottomPanel.fareText.text =
                    String.format(Locale.getDefault(), "$%,.0f", estimatedFare)
                binding.bottomPanel.infoText.text = cityKey
                // The tariff path shows the fare without changing the info line's visibility.
                isFareReady = true
                setLoading(false)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                setLoading(false)
                showFareError("No fue posible calcular la tarifa")
            }
        }
    }

    private fun showFareError(message: String) {
        // The fare text is replaced by a string resource and the request button is disabled and
        // dimmed, so no request can go out without a price.
        binding.bottomPanel.fareText.text = getString(2131951731)
        binding.bottomPanel.requestButton.isEnabled = false
        binding.bottomPanel.requestButton.alpha = 0.5f
        Messages.showError(message, this)
        binding.bottomPanel.infoText.visibility = View.GONE
    }

    fun updatePaymentMethod(method: String) {
        // Strips the " directo" suffix regardless of case for display, so "Nequi directo" shows as
        // "Nequi".
        binding.bottomPanel.paymentMethodText.text = method.replace(" directo", "", ignoreCase = true)
        // Matching is exact and case-sensitive. Any unlisted value, including "Efectivo", gets the
        // else icon, the cash text and the primary-dark stroke.
        val iconRes = when (method) {
            "empresa" -> 2131231019
            "Daviplata" -> 2131230989
            "Bre-B" -> 2131230963
            "Nequi" -> 2131231041
            "Daviplata directo" -> 2131230989
            "Nequi directo" -> 2131231041
            "Tarjeta déb/créd" -> 2131231063
            else -> 2131231019
        }
        binding.bottomPanel.paymentIcon.setImageResource(iconRes)
        binding.bottomPanel.paymentDetailText?.text = when (method) {
            "empresa" -> "Facturado a tu empresa"
            "Daviplata" -> "Pago digital · Davivienda"
            "Bre-B" -> "Pago digital · Bre-B"
            "Nequi" -> "Pago digital · Nequi"
            "Daviplata directo", "Nequi directo" -> "Transferencia directa"
            "Tarjeta déb/créd" -> "Tarjeta guardada"
            else -> "Pago en efectivo al conductor"
        }
        val color = when (method) {
            "empresa" -> ContextCompat.getColor(this, 2131099687)
            "Daviplata" -> ContextCompat.getColor(this, 2131099718)
            "Bre-B" -> ContextCompat.getColor(this, 2131099717)
            "Nequi" -> ContextCompat.getColor(this, 2131099719)
            "Daviplata directo" -> ContextCompat.getColor(this, 2131099718)
            "Nequi directo" -> ContextCompat.getColor(this, 2131099719)
            "Tarjeta déb/créd" -> ContextCompat.getColor(this, R.color.auty_green)
            else -> ContextCompat.getColor(this, R.color.auty_primary_dark)
        }
        binding.bottomPanel.paymentCard.strokeColor = color
        binding.bottomPanel.paymentCard.strokeWidth = 2
        // A short pulse: the card fades to 0.6 over 80 ms, and when that ends it returns to full
        // opacity over another 80 ms.
        binding.bottomPanel.paymentCard.animate().alpha(0.6f).setDuration(80)
            .withEndAction {
                binding.bottomPanel.paymentCard.animate().alpha(1f).setDuration(80).start()
            }
            .start()
    }

    private fun setLoading(isloading: Boolean) {
        binding.bottomPanel.progressBar.visibility = if (isloading) View.VISIBLE else View.GONE
        binding.bottomPanel.fareText.visibility = if (!isloading) View.VISIBLE else View.GONE
        // The button is enabled only when nothing is loading and a fare is ready. Both an ongoing
        // load and a missing fare leave it dimmed to 0.5.
        val enabled = !isloading && isFareReady
        binding.bottomPanel.requestButton.isEnabled = enabled
        binding.bottomPanel.requestButton.alpha = if (enabled) 1f else 0.5f
    }

    fun showMessage(msg: String) {
        // The card starts fully transparent and fades in over 250 ms, so repeated messages restart
        // the fade.
        binding.messageCard.visibility = View.VISIBLE
        binding.messageCard.alpha = 0f
        binding.messageCard.animate().alpha(1f).setDuration(250).start()
        binding.messageText.text = msg
        // Each call starts its own 6-second timer, which fades the card out over 500 ms and then
        // hides it. The coroutine is tied to the activity lifecycle.
        lifecycleScope.launch {
            delay(6000)
            binding.messageCard.animate().alpha(0f).setDuration(500)
                .withEndAction { binding.messageCard.visibility = View.GONE }.start()
        }
    }

    companion object {
        const val ZERO = 0

        /**
         * Writes directly into the text input inside the Places fragment, found by its library ID.
         * It does nothing when the fragment, its view or that input is missing.
         */
        fun setSearchText(fragment: AutocompleteSupportFragment?, text: String) {
            fragment?.view
                ?.findViewById<TextView>(PlacesR.id.places_autocomplete_search_input)
                ?.setText(text)
        }
    }
}

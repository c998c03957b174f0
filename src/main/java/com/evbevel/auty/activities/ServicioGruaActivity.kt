/*
 * Shows a map where the user picks a pickup point and a drop-off point for a tow request, each
 * chosen through a Places autocomplete field limited to Colombia. onCreate inflates the layout,
 * wires the option cards and the confirm button to TowServiceClickListener with different codes,
 * and requests fine location if it is missing. onMapReady stores the map, hands it to pom and
 * fetches the last known location, whose result goes through SuccessDispatcher and ActionHandler.
 * onAddressResolved fills the origin field from a resolved address, showRoute draws the route and
 * fits the camera, and setSelectionMode gates the confirm button by coverage.
 */
package com.evbevel.auty.activities

import bindings.LegalBinding

import app.callbacks.ActionHandler
import app.callbacks.PriceInputWatcher
import app.callbacks.SearchInputStyler
import app.callbacks.SearchInputUpdater
import app.callbacks.ServicePlaceSelectionListener
import app.callbacks.SuccessDispatcher
import app.callbacks.TowServiceClickListener

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Address
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Pantalla de solicitud de grúa del flujo "Asistencia vehicular":
 * mapa con la dirección de recogida y la dirección de destino.
 */
class ServicioGruaActivity : BaseRouteSelectionActivity(), OnMapReadyCallback {

    var lastLatitude = 0.0
    var lastLongitude = 0.0
    lateinit var binding: LegalBinding
    @JvmField var originFragment: AutocompleteSupportFragment? = null
    @JvmField var destinationFragment: AutocompleteSupportFragment? = null

    /**
     * Form state is kept in public fields so the callback objects built with this activity can
     * reach it; originAddress is written by onAddressResolved and used as the origin marker label.
     */
    var originAddress: String = ""
    var destinationAddress: String = ""
    var pickupText: String = ""
    var dropoffText: String = ""
    var plateText: String = ""
    var phoneText: String = ""
    var commentText: String = ""
    var tipoVehiculo: String = ""
    var motivo: String = ""
    var metodoPago: String = ""
    var empresaId: String = ""
    var centroCosto: String = ""
    var distance = 0.0
    var time = 0.0
    /**
     * Starts true, so confirming is allowed until setSelectionMode reports otherwise.
     */
    var inCoverage = true

    // Dibuja la ruta calculada, coloca los marcadores y ajusta la cámara a todos los puntos
    fun showRoute(points: List<LatLng>) {
        // An empty route returns early, so no markers are placed and the camera does not move.
        if (points.isEmpty()) return
        drawRoute(points)
        val start = points.first()
        // The origin marker sits on the route's first point, not on originLatLng, and is labelled
        // "Origen" while no address has been resolved.
        showOriginMarker(originAddress.ifEmpty { "Origen" }, start)
        destinationLatLng?.let { showDestinationMarker("Destino: $destinationAddress", it) }

        val map = googleMap
        // The camera is only fitted once onMapReady has stored the map.
        if (map != null && (points.isNotEmpty() || originLatLng != null || destinationLatLng != null)) {
            val builder = LatLngBounds.Builder()
            originLatLng?.let { builder.include(it) }
            destinationLatLng?.let { builder.include(it) }
            // Stops whose value is null are skipped, so only known coordinates widen the bounds.
            for (point in stopsById.values.filterNotNull()) {
                builder.include(point)
            }
            for (point in points) {
                builder.include(point)
            }
            try {
                // Fits every included point with 200 px of padding; newLatLngBounds throws if the
                // map has not been laid out yet, and any exception here leaves the camera where it
                // was.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200))
            } catch (e: Exception) {
            }
        }
    }

    // Toma la primera dirección resuelta como texto de origen
    fun onAddressResolved(addresses: List<Address>?) {
        if (addresses == null) return
        // An empty list returns as well, leaving the origin text unchanged.
        val address = addresses.getOrNull(0) ?: return
        // Prefers the first address line, then the locality, then an empty string.
        originAddress = address.getAddressLine(0) ?: address.locality ?: ""
        // The field update and SearchInputUpdater run on the main thread, in that order, whichever
        // thread delivered the addresses.
        lifecycleScope.launch(Dispatchers.Main) {
            originFragment?.setText(originAddress)
            SearchInputUpdater(this@ServicioGruaActivity).invoke()
        }
    }

    override fun onLocationReady() {
        // Once location services are ready, the same fetch used by onMapReady runs again.
        fetchLastLocation()
    }

    override fun createOriginIcon(): BitmapDescriptor {
        return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)
    }

    override fun createDestinationIcon(): BitmapDescriptor {
        // If the vector drawable cannot be loaded, a default azure marker is used instead.
        val vector = ContextCompat.getDrawable(this, com.evbevel.auty.R.drawable.ic_route_destination_marker)
            ?: return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)
        vector.setTint(ContextCompat.getColor(this, com.evbevel.auty.R.color.accent))
        // The marker is 40 dp square in pixels; at density 2.75 that is 110 × 110 px, and the
        // vector is scaled to fill the whole bitmap.
        val size = (40 * resources.displayMetrics.density).toInt()
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        vector.setBounds(0, 0, canvas.width, canvas.height)
        vector.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LegalBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Lets the layout extend under the system bars; setupSystemInsets pads the root back so
        // content is not hidden.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        setupSystemInsets()
        setupBottomNavHighlight()
        initLocationServices()
        initPlaces()

        // The panel starts hidden.
        binding.panel.root.visibility = View.GONE
        binding.panel.priceInput.addTextChangedListener(PriceInputWatcher())

        // The codes do not follow card order: third card 3, second 1, first 2; the confirm button
        // uses 0.
        binding.panel.thirdOptionCard.setOnClickListener(TowServiceClickListener(this, 3))
        binding.panel.secondOptionCard.setOnClickListener(TowServiceClickListener(this, 1))
        binding.panel.firstOptionCard.setOnClickListener(TowServiceClickListener(this, 2))

        val mapFragment = supportFragmentManager.findFragmentById(com.evbevel.auty.R.id.map) as SupportMapFragment
        // The map is delivered asynchronously to onMapReady.
        mapFragment.getMapAsync(this)

        originFragment = supportFragmentManager
            .findFragmentById(com.evbevel.auty.R.id.google_autocomplete_origin) as? AutocompleteSupportFragment
        // Both fields are limited to Colombia and return id, name, address and coordinates of the
        // chosen place.
        originFragment?.setCountry("CO")
        originFragment?.setPlaceFields(
            listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG)
        )
        originFragment?.setHint("¿Dónde está el vehículo?")
        // The selection listener gets 1 for the origin field and 0 for the destination field.
        originFragment?.setOnPlaceSelectedListener(ServicePlaceSelectionListener(this, 1))

        // Posted so the styling runs after the fragment's view is attached; the styler index is 0
        // for origin and 1 for destination, the opposite of the listener codes.
        originFragment?.view?.post(SearchInputStyler(this, 0))

        destinationFragment = supportFragmentManager
            .findFragmentById(com.evbevel.auty.R.id.google_autocomplete_destination) as? AutocompleteSupportFragment
        destinationFragment?.setCountry("CO")
        destinationFragment?.setPlaceFields(
            listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG)
        )
        destinationFragment?.setHint("¿A dónde vas a dejar el vehículo?")
        destinationFragment?.setOnPlaceSelectedListener(ServicePlaceSelectionListener(this, 0))

        destinationFragment?.view?.post(SearchInputStyler(this, 1))

        binding.panel.confirmButton.setOnClickListener(TowServiceClickListener(this, 0))

        // Only asks when permission is missing; the answer is handled by
        // locationPermissionLauncher.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestLocationPermission()
        }

        // Re-estilo del header y la card superior para el flujo de asistencia vehicular
        findViewById<TextView>(com.evbevel.auty.R.id.tvServiceRequestTitle)?.text = "Solicitar grúa"
        findViewById<TextView>(com.evbevel.auty.R.id.tvServiceRequestLabel)?.text = "Asistencia vehicular"
        findViewById<MaterialCardView>(com.evbevel.auty.R.id.cardIcon)
            ?.setCardBackgroundColor(ContextCompat.getColor(this, com.evbevel.auty.R.color.homeAccentDark))
        findViewById<ImageView>(com.evbevel.auty.R.id.ivServicioIcon)?.apply {
            setImageResource(com.evbevel.auty.R.drawable.ic_nav_tow_truck)
            clearColorFilter()
        }
        findViewById<TextView>(com.evbevel.auty.R.id.tvWhereToTitle)?.text = "¿DÓNDE RECOGER?"
    }

    // The layout is drawn under the system bars (FLAG_LAYOUT_NO_LIMITS), so the root is padded by them
    private fun setupSystemInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { root, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            root.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            insets
        }
    }

    // The tow screen belongs to the home tab, the one MapaActivity selects
    private fun setupBottomNavHighlight() {
        findViewById<BottomNavigationView>(com.evbevel.auty.R.id.bottomNav)?.selectedItemId = com.evbevel.auty.R.id.nav_ofertas
    }

    private fun requestLocationPermission() {
        locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    override fun onDestroy() {
        // pom lets go of the map before the activity is torn down; the map is cleared afterwards.
        pom.detachMap()
        super.onDestroy()
        googleMap?.clear()
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        // Zoom buttons and all gestures are on, and the map toolbar is off.
        map.uiSettings.isZoomControlsEnabled = true
        map.uiSettings.isAllGesturesEnabled = true
        map.uiSettings.isMapToolbarEnabled = false

        // The map is handed to pom before the first location fetch.
        pom.attachMap(map)

        fetchLastLocation()
    }

    // checkCoverage passes the zone result here; the confirm step reads it as inCoverage
    override fun setSelectionMode(active: Boolean) {
        // When out of coverage the confirm button is disabled and drawn at half opacity.
        inCoverage = active
        binding.panel.confirmButton.isEnabled = active
        binding.panel.confirmButton.alpha = if (active) 1f else 0.5f
    }

    @SuppressLint("MissingPermission")
    fun fetchLastLocation() {
        // Permission is checked again on each call because it may be denied or revoked, in which
        // case nothing happens.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // The built-in my-location layer stays off.
            googleMap?.isMyLocationEnabled = false
            // The last known location result is passed to SuccessDispatcher with code 28, which
            // wraps an ActionHandler for this activity with code 9.
            fusedLocationClient.lastLocation.addOnSuccessListener(SuccessDispatcher(28, ActionHandler(this, 9)))
        }
    }
}

/*
 * Lets a client choose where a move starts and ends on a map, set the move options in a bottom
 * sheet, and hand the finished request to EsperaMudanzaActivity as JSON. onCreate wires up the
 * map, two place-autocomplete fragments limited to Colombia, and click listeners that each pass a
 * numeric code to shared handler classes. Route state such as originLatLng, destinationLatLng,
 * stopsById, googleMap and the three polylines is inherited and shared. refreshRoute redraws that
 * state, and submitBooking reads it along with this class's fields. submitBooking unwraps both
 * endpoints with !!, so it must run only after both are set.
 */
package com.evbevel.auty.activities

import databinding.ScreenBinding
import app.callbacks.runMudanzaRoute
import app.callbacks.ActionHandler
import app.callbacks.PlaceSelectionHandler
import app.callbacks.SolicitudClickListener2
import app.callbacks.SuccessDispatcher2
import app.callbacks.VehicleTypeClickListener
import app.helpers.TariffCalculator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView
import com.evbevel.auty.models.BookingMudanza
import com.evbevel.auty.provider.AuthManager
import com.evbevel.auty.provider.BookingMudanzaProvider
import kotlinx.coroutines.launch

class SolicitudMudanzaActivity : BaseRouteSelectionActivity(), OnMapReadyCallback {

    companion object {
        const val INITIAL_STATE = 0
    }

    /**
     * Assigned first thing in onCreate. Any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ScreenBinding

    val sessionStore            = AuthManager()
    val placesRepository        = BookingMudanzaProvider()
    var isSubmitting            = false
    /**
     * Sent unchanged as metodoPago unless something reassigns it before submitting.
     */
    var paymentMethod           = "Efectivo"
    /**
     * A null here is priced as "trasteo", which maps to the "pequena" tariff in submitBooking.
     */
    var moveType:    String? = null                                   // "trasteo" | "muebles" | "completa"
    /**
     * Sent to the booking as ayudantesSolicitados.
     */
    var itemCount:   Int     = 0
    @JvmField var originNotes:      String? = null
    @JvmField var destinationNotes: String? = null
    /**
     * An empty string is sent as null in empresaId and centroCosto rather than as "".
     */
    var originAddress:      String = ""
    var destinationAddress: String = ""
    /**
     * Keyed like stopsById. A stop with no entry here is sent with an empty nombre.
     */
    val stopNames = mutableMapOf<String, String>()

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initPlaces()
        (supportFragmentManager.findFragmentById(2131362379) as? SupportMapFragment)
            ?.getMapAsync(this)

        // The sheet opens half expanded. peekHeight is in pixels, so its size on screen varies
        // with display density.
        val sheetBehavior = BottomSheetBehavior.from(binding.sheetContent.root)
        sheetBehavior.state      = BottomSheetBehavior.STATE_HALF_EXPANDED
        sheetBehavior.peekHeight = 220
        // LAT_LNG is requested so the selection handlers can receive coordinates along with the
        // name and address.
        val placeFields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG)
        (supportFragmentManager.findFragmentById(2131362510) as AutocompleteSupportFragment).apply {
            setPlaceFields(placeFields)
            setHint("¿Desde dónde es la mudanza?")
            setCountries("CO")
            // The second argument tells this origin field apart from the destination field below,
            // which passes 1.
            setOnPlaceSelectedListener(PlaceSelectionHandler(this@SolicitudMudanzaActivity, 0))
        }

        (supportFragmentManager.findFragmentById(2131362508) as AutocompleteSupportFragment).apply {
            setPlaceFields(placeFields)
            setHint("¿Hacia dónde?")
            setCountries("CO")
            setOnPlaceSelectedListener(PlaceSelectionHandler(this@SolicitudMudanzaActivity, 1))
        }

        val content = binding.sheetContent

        // One listener class serves all four size buttons, told apart by the indices 0 to 3.
        content.btnPequena.setOnClickListener(VehicleTypeClickListener(this, content, 0))
        content.btnMediana.setOnClickListener(VehicleTypeClickListener(this, content, 1))
        content.btnGrande.setOnClickListener(VehicleTypeClickListener(this, content, 2))
        content.btnMaxGrande.setOnClickListener(VehicleTypeClickListener(this, content, 3))

        // Every button shares SolicitudClickListener2 and differs only by the code it passes.
        // btnSolicitar uses 5 and btnContinueRoute uses 3.
        content.windowExit.setOnClickListener(SolicitudClickListener2(this, 7))
        content.windowEnter.setOnClickListener(SolicitudClickListener2(this, 8))
        content.windowEcho.setOnClickListener(SolicitudClickListener2(this, 9))
        content.compton.setOnClickListener(SolicitudClickListener2(this, 0))
        content.contrails.setOnClickListener(SolicitudClickListener2(this, 1))
        content.bigFish.setOnClickListener(SolicitudClickListener2(this, 2))
        content.parallax.setOnClickListener(SolicitudClickListener2(this, 6))
        content.jaeger.setOnClickListener(SolicitudClickListener2(this, 4))
        content.btnSolicitar.setOnClickListener(SolicitudClickListener2(this, 5))
        binding.btnContinueRoute.setOnClickListener(SolicitudClickListener2(this, 3))

        val clientId = sessionStore.currentUserId
        // The lookup for an active move booking is skipped entirely when no user id is available.
        if (clientId.isNotEmpty()) {
            placesRepository.findActiveByClient(clientId)
                .addOnSuccessListener(SuccessDispatcher2(ActionHandler(this, 10), 3))
        }

        // Adapt the shared route-selection header to the moving service
        findViewById<TextView>(2131362786)?.text = "Mudanza"
        // Safe calls mean a view missing from the inflated layout is skipped without an error.
        findViewById<TextView>(2131362785)?.text = "Traslado de objetos"
        findViewById<MaterialCardView>(2131361888)?.setCardBackgroundColor(ContextCompat.getColor(this, 2131099734))
        findViewById<ImageView>(2131362276)?.apply {
            setImageResource(2131231025)
            clearColorFilter()
        }
        findViewById<TextView>(2131362841)?.text = "¿A DÓNDE LLEVAR?"
    }

    override fun onMapReady(map: GoogleMap) {
        // Until this is stored, refreshRoute returns at once because googleMap is null.
        this.googleMap = map
        map.uiSettings.apply {
            isZoomControlsEnabled     = false
            isMyLocationButtonEnabled = false
            isCompassEnabled          = false
            isMapToolbarEnabled       = false
        }
        map.isBuildingsEnabled = true
        map.isTrafficEnabled   = true
        // Paired with pom.detachMap in onDestroy.
        pom.attachMap(map)
    }

    // ── Route state changes ───────────────────────────────────────────────────
    override fun onRouteCleared() = refreshRoute()

    /**
     * Turns submission on or off, dimming the button to half opacity while it is disabled.
     */
    override fun setSelectionMode(active: Boolean) {
        binding.sheetContent.btnSolicitar.apply {
            isEnabled = active
            alpha     = if (active) 1f else 0.5f
        }
    }

    /**
     * Prices the move from the straight-line distance and builds a BookingMudanza from the fields
     * and sheet inputs. It serializes the booking and opens the waiting screen with it.
     */
    fun submitBooking(clientId: String, distanceText: String) {
        val content   = binding.sheetContent
        val origin    = originLatLng!!
        val dest      = destinationLatLng!!
        // This is a great-circle distance, not a road distance, so the quote ignores the drawn
        // route.
        val distKm    = distanceKm(origin, dest)
        // The input is trimmed and lowercased before matching, so "Muebles " becomes "mediana" and
        // null becomes "pequena". An unknown value such as "otro" is passed through unchanged,
        // original casing included.
        val tariffType = when ((moveType ?: "trasteo").lowercase().trim()) {
            "muebles"  -> "mediana"
            "completa" -> "grande"
            "trasteo"  -> "pequena"
            else       -> moveType ?: "pequena"
        }
        val quote = TariffCalculator.moveQuote(tariffType, distKm)

        // Null points are dropped before numbering, so orden stays contiguous. For entries A=p1,
        // B=null, C=p2, only A and C are sent, with orden 0 and 1.
        val stops = stopsById.entries
            .filter { it.value != null }
            .mapIndexed { index, entry ->
                val point = entry.value!!
                mapOf(
                    "nombre"   to (stopNames[entry.key] ?: ""),
                    "latitud"  to point.latitude,
                    "longitud" to point.longitude,
                    "orden"    to index,
                )
            }

        // Floor fields that are blank or not numeric are sent as 0. paradas is sent as null rather
        // than an empty list when there are no stops.
        val moveBooking = BookingMudanza(
            idClient            = clientId,
            originAddress       = content.etPickupName.text.toString(),
            originLat           = origin.latitude,
            originLng           = origin.longitude,
            originTipoInmueble  = originNotes,
            originPiso          = content.etPickupFloor.text.toString().toIntOrNull() ?: 0,
            originTieneAscensor = content.swPickupElevator.isChecked,
            destAddress         = content.etDropoffName.text.toString(),
            destLat             = dest.latitude,
            destLng             = dest.longitude,
            destTipoInmueble    = destinationNotes,
            destPiso            = content.etDropoffFloor.text.toString().toIntOrNull() ?: 0,
            destTieneAscensor   = content.swDropoffElevator.isChecked,
            tipoMudanza         = moveType,
            ayudantesSolicitados = itemCount,
            requiereEmbalaje    = content.swTools.isChecked,
            tarifaBase          = quote.tarifaBase,
            tarifaTotal         = quote.totalUsuario,
            distanciaKm         = distKm,
            paradas             = stops.takeIf { it.isNotEmpty() },
            metodoPago          = paymentMethod,
            nombreCliente       = distanceText,
            empresaId           = originAddress.ifEmpty { null },
            centroCosto         = destinationAddress.ifEmpty { null }
        )

        // If serialization fails, a toast is shown and the user stays on the form with every input
        // kept.
        val json = try {
            moveBooking.toJson()
        } catch (e: Exception) {
            Toast.makeText(this, "Error al preparar la solicitud. Intenta de nuevo.", Toast.LENGTH_SHORT).show()
            return
        }
        startActivity(Intent(this, EsperaMudanzaActivity::class.java).putExtra("bookingJson", json))
        // Finishing means Back from the waiting screen does not return to this form.
        finish()
    }

    /**
     * Needs the map to be ready. It discards everything drawn before, then draws either the origin
     * alone or the full route. With no origin, the map is left empty.
     */
    fun refreshRoute() {
        val origin   = originLatLng
        val dest     = destinationLatLng
        val gMap = googleMap ?: return

        // The fields are nulled after removal so a later call or onDestroy does not act on stale
        // polylines. gMap.clear also removes the markers.
        routePolylineOuter?.remove(); routePolylineOuter   = null
        routePolylineMiddle?.remove(); routePolylineMiddle = null
        routePolylineInner?.remove(); routePolylineInner   = null
        gMap.clear()

        when {
            origin != null && dest == null -> {
                showOriginMarker("Origen", origin)
                // Zoom 14 centres on the origin while the destination is still missing.
                gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(origin, 14f))
            }
            origin != null && dest != null -> {
                // lifecycleScope cancels the route drawing if the activity is destroyed while it
                // is running.
                lifecycleScope.launch { runMudanzaRoute(this@SolicitudMudanzaActivity, origin, dest, gMap) }
            }
        }
    }

    // ═════════════════════════════ HELPERS ════════════════════════════════════

    // Initial compass bearing from one point to another, in degrees [0, 360)
    fun bearingBetween(from: LatLng, to: LatLng): Float {
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val dLng = Math.toRadians(to.longitude - from.longitude)
        val y = Math.sin(dLng) * Math.cos(lat2)
        val x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)
        // atan2 returns -180 to 180, so adding 360 and taking the remainder shifts it into range.
        // Going from (0,0) to (0,1) gives 90, while the reverse gives -90, which becomes 270.
        return (Math.toDegrees(Math.atan2(y, x)).toFloat() + 360f) % 360f
    }

    // Haversine distance in kilometres
    fun distanceKm(from: LatLng, to: LatLng): Double {
        val dLat = Math.toRadians(to.latitude - from.latitude)
        val dLng = Math.toRadians(to.longitude - from.longitude)
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
            Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2)
        // 6371 km is used as the Earth's mean radius. For (0,0) to (0,1), a ≈ 7.6e-5, asin(sqrt a)
        // ≈ 0.008727, and the result is ≈ 111.2 km.
        return 2 * 6371.0 * Math.asin(Math.sqrt(a))
    }

    override fun createDestinationIcon(): BitmapDescriptor {
        // 40 dp is converted to pixels, so a density of 2 gives an 80 px bitmap.
        val size  = (40 * resources.displayMetrics.density).toInt()
        val b     = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val c     = Canvas(b)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val cx    = size / 2f; val cy = size / 2f; val r = size / 2f
        // Three concentric circles are drawn from largest to smallest so each one paints over the
        // last. At 80 px their radii are 40, 22 and 8.8.
        paint.color = Color.parseColor("#FFE0B2"); c.drawCircle(cx, cy, r, paint)
        paint.color = Color.parseColor("#E65100"); c.drawCircle(cx, cy, r * 0.55f, paint)
        paint.color = Color.WHITE;                 c.drawCircle(cx, cy, r * 0.22f, paint)
        return BitmapDescriptorFactory.fromBitmap(b)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the map from pom and removes any polylines still on it, in case the activity
        // ends while a route is drawn.
        pom.detachMap()
        routePolylineOuter?.remove(); routePolylineMiddle?.remove(); routePolylineInner?.remove()
    }
}

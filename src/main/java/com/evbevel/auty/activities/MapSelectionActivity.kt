/*
 * Lets the user choose a pickup point, a destination and optional stops on a map, then prices the
 * route between them. A point can come from either Places autocomplete field or a long press on
 * the map, and each one goes through onPlaceChosen. The pickingOrigin flag decides whether that
 * point updates the origin or the destination. Once both ends are set, a directions request runs,
 * and fetchRouteSummary then turns the route legs into a fare range and updates the views.
 * routeLoading is set while that request is pending, and it keeps the pickup button disabled until
 * the summary clears it.
 */
package com.evbevel.auty.activities

import android.Manifest
import android.animation.ValueAnimator
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.google.android.material.card.MaterialCardView
import com.google.firebase.firestore.DocumentSnapshot
import com.evbevel.auty.R
import com.evbevel.auty.provider.FareConfigProvider
import databinding.ReservaBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import app.callbacks.LocalityLookup
import app.callbacks.MapSelectionClickListener
import app.callbacks.RouteSelectionListener
import app.callbacks.checkCoverage
import app.callbacks.drawRoute
import app.helpers.Directions
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import app.helpers.TariffCalculator
import kotlin.jvm.internal.Ref
import kotlin.math.ceil

class MapSelectionActivity : BaseRouteSelectionActivity(), OnMapReadyCallback {

    lateinit var binding: ReservaBinding
    /**
     * True from the moment both endpoints are known until fetchRouteSummary finishes, and
     * setSelectionMode reads it to keep the pickup button off in the meantime.
     */
    var routeLoading = false
    /**
     * priceMin, priceMax, distanceKm and durationMinutes are written together at the end of
     * fetchRouteSummary, so they only hold values once a route has been priced.
     */
    var priceMin = 0.0
    var priceMax = 0.0
    var distanceKm = 0.0
    var durationMinutes = 0.0
    val routeProvider = FareConfigProvider()

    var originFragment: AutocompleteSupportFragment? = null
    var destinationFragment: AutocompleteSupportFragment? = null
    /**
     * Decides which endpoint the next chosen point overwrites, and it is set by the two pick
     * buttons and by whichever autocomplete field fired.
     */
    var pickingOrigin = true
    var originText = ""
    var destinationText = ""
    // Whether the last chosen point is inside the operative zone.
    var inCoverage = false
    // Intermediate stop names by stop id (the ids of stopsById).
    val routeCache = mutableMapOf<String, String>()
    /**
     * These are read-only aliases for state kept in the base class, plus thin wrappers over
     * drawRoute and onPlaceChosen.
     */
    val origin get() = originLatLng
    val destination get() = destinationLatLng
    val stops get() = stopsById
    fun drawPolyline(points: List<LatLng>) = drawRoute(points)
    fun setPoint(label: String, latLng: LatLng) = onPlaceChosen(label, latLng)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ReservaBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initLocationServices()
        initPlaces()
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        // The safe calls let these views be missing from the layout without a crash.
        findViewById<TextView>(R.id.pantalla)?.text = "Elegir destino"
        findViewById<TextView>(R.id.button1)?.text = "Programar reserva"
        findViewById<MaterialCardView>(R.id.cardView)?.setCardBackgroundColor(ContextCompat.getColor(this, R.color.green900))
        findViewById<ImageView>(R.id.imageView20)?.apply {
            setImageResource(R.drawable.ic_location)
            clearColorFilter()
        }
        findViewById<TextView>(R.id.tu_viaje)?.text = "TU VIAJE PROGRAMADO"

        val placeFields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS)

        originFragment = supportFragmentManager.findFragmentById(R.id.autocomplete_fragment) as? AutocompleteSupportFragment
        originFragment?.setPlaceFields(placeFields)
        originFragment?.setHint("Punto de partida...")
        originFragment?.setCountries("CO")
        originFragment?.setOnPlaceSelectedListener(object : PlaceSelectionListener {
            // The flag is set before onPlaceChosen is called because that method routes the point
            // by pickingOrigin, and a place without coordinates is dropped without notice.
            override fun onPlaceSelected(place: Place) { pickingOrigin = true; place.latLng?.let { onPlaceChosen(place.address ?: place.name ?: "Origen", it) } }
            override fun onError(status: Status) { Toast.makeText(this@MapSelectionActivity, "Error: ${status.statusMessage}", Toast.LENGTH_SHORT).show() }
        })

        destinationFragment = supportFragmentManager.findFragmentById(R.id.destination_fragment) as? AutocompleteSupportFragment
        destinationFragment?.setPlaceFields(placeFields)
        destinationFragment?.setHint("¿A dónde vas?")
        destinationFragment?.setCountries("CO")
        destinationFragment?.setOnPlaceSelectedListener(object : PlaceSelectionListener {
            override fun onPlaceSelected(place: Place) { pickingOrigin = false; place.latLng?.let { onPlaceChosen(place.address ?: place.name ?: "Destino", it) } }
            override fun onError(status: Status) { Toast.makeText(this@MapSelectionActivity, "Error: ${status.statusMessage}", Toast.LENGTH_SHORT).show() }
        })

        binding.pickDestinationButton.setOnClickListener { pickingOrigin = false; binding.originLabel.alpha = 0.5f; binding.destinationLabel.alpha = 1f }
        binding.pickOriginButton.setOnClickListener { pickingOrigin = true; binding.originLabel.alpha = 1f; binding.destinationLabel.alpha = 0.5f }
        binding.cardAddStop.setOnClickListener(MapSelectionClickListener(this, 0))
        binding.button1.setOnClickListener(MapSelectionClickListener(this, 1))
        binding.originLabel.text = "Punto de recogida"
        binding.destinationLabel.text = "¿A dónde vas?"
        binding.originLabel.alpha = 0.5f
        binding.destinationLabel.alpha = 0.5f
    }

    override fun onDestroy() {
        pom.detachMap()
        super.onDestroy()
    }

    override fun onMapReady(map: GoogleMap) {
        this.map = map
        pom.attachMap(map)
        map.uiSettings.apply { isZoomControlsEnabled = false; isMyLocationButtonEnabled = false; isMapToolbarEnabled = false }
        enableMyLocation()
        // A long press labels the point with its own coordinates at four decimals, so 1.234567,
        // 7.891011 becomes "1.2346, 7.8910", and the current pickingOrigin decides which endpoint
        // it replaces.
        map.setOnMapLongClickListener { tap -> onPlaceChosen("%.4f, %.4f".format(tap.latitude, tap.longitude), tap) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The code 100 matches the request made in enableMyLocation, and only the first grant
        // result is checked.
        if (requestCode == 100 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) enableMyLocation()
    }

    /**
     * The button only becomes enabled when no route is loading, but its alpha follows the enabled
     * argument alone.
     */
    override fun setSelectionMode(enabled: Boolean) { binding.pickOriginButton.isEnabled = enabled && !routeLoading; binding.pickOriginButton.alpha = if (enabled) 1f else 0.5f }

    /**
     * Sets the chosen endpoint's coordinates, text, field and marker, then refreshes the labels
     * and moves the camera to zoom 14 over 800 ms. When both endpoints exist, it switches the
     * price views to loading and starts the route request.
     */
    fun onPlaceChosen(address: String, latLng: LatLng) {
        if (pickingOrigin) { originLatLng = latLng; originText = address; originFragment?.setText(address); showOriginMarker("Recogida", latLng) }
        else { destinationLatLng = latLng; destinationText = address; destinationFragment?.setText(address); showDestinationMarker("Destino", latLng) }
        updateHints()
        val role = if (pickingOrigin) "origen" else "destino"
        // The coverage check is fired without waiting for it; it sets inCoverage.
        lifecycleScope.launch { checkCoverage(latLng, this@MapSelectionActivity, role) }
        map?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f), 800, null)
        if (originLatLng != null && destinationLatLng != null) { setRouteLoading(true); fitCameraToRoute() }
    }

    fun updateHints() {
        // A blank text falls back to the placeholder, so the label is never empty.
        val originHint = originText.ifBlank { "Punto de recogida" }
        val destinationHint = destinationText.ifBlank { "¿A dónde vas?" }
        // Each label fades out over 120 ms, changes its text at the end of the fade, and then
        // fades back in over 180 ms.
        binding.originLabel.animate().alpha(0f).setDuration(120).withEndAction { binding.originLabel.text = originHint; binding.originLabel.animate().alpha(1f).setDuration(180).start() }.start()
        binding.destinationLabel.animate().alpha(0f).setDuration(120).withEndAction { binding.destinationLabel.text = destinationHint; binding.destinationLabel.animate().alpha(1f).setDuration(180).start() }.start()
    }

    /**
     * Runs the city lookups on the IO dispatcher and writes the views on Main. An endpoint that is
     * missing counts as outside the area, and that sends the call into the city branch.
     */
    suspend fun fetchRouteSummary(allRoutes: JSONArray, currency: String, encodedPolyline: String) {
        val origin = originLatLng
        val dest = destinationLatLng

        var totalKm = 0.0
        var flatRate = false
        var cityName = ""

        val isOriginInBogota = isInServiceArea(origin?.latitude, origin?.longitude)
        val isDestInBogota = isInServiceArea(dest?.latitude, dest?.longitude)

        var total = 0.0
        var totalMin = 0.0

        // When both ends are inside the area, every leg is priced with the per-km and per-minute
        // tariff and the results are added up.
        if (isOriginInBogota && isDestInBogota) {
            for (i in 0 until allRoutes.length()) {
                val rItem = allRoutes.getJSONObject(i)
                val km = rItem.getJSONObject("distance").getInt("value") / 1000.0
                val min = getDurationSeconds(rItem) / 60.0
                totalKm += km; totalMin += min; total += TariffCalculator.bogotaFare(km, min)
            }
        } else {
            // The point outside the service area decides which city's tariff applies
            val relevantPoint = if (!isOriginInBogota) origin!! else dest!!

            var city = withContext(Dispatchers.IO) { LocalityLookup(this@MapSelectionActivity, relevantPoint.latitude, relevantPoint.longitude).lookup() }
            // The city document is looked up by the locality name, and its city_name, if present,
            // replaces that name for display.
            val citySource: DocumentSnapshot = withContext(Dispatchers.IO) { routeProvider.getFixedFare(city).await() }
            if (citySource.exists()) {
                citySource.getString("city_name")?.let { city = it }
            }
            cityName = city

            // When stop names are cached, the legs are priced as above and one city charge is
            // added. The charge is the document's price, or the tariff for the first leg when the
            // document does not exist.
            if (routeCache.isNotEmpty()) {
                val firstRoute = if (allRoutes.length() > 0) allRoutes.getJSONObject(0) else null
                val km = firstRoute?.getJSONObject("distance")?.getInt("value")?.div(1000.0) ?: 0.0
                val min = firstRoute?.let { getDurationSeconds(it) / 60.0 } ?: 0.0
                val genericCost = citySource.takeIf { it.exists() }?.getDouble("price") ?: TariffCalculator.bogotaFare(km, min)

                // Inbound trips add the city charge before the per-route city quotes and the others
                // add it after. Either way the sum ends up the same.
                if (!isOriginInBogota && isDestInBogota) {
                    total += genericCost
                }

                for (i in 0 until allRoutes.length()) {
                    val rItem = allRoutes.getJSONObject(i)
                    val km = rItem.getJSONObject("distance").getInt("value") / 1000.0
                    val min = getDurationSeconds(rItem) / 60.0
                    totalKm += km; totalMin += min; total += TariffCalculator.bogotaFare(km, min)
                }

                if (!isDestInBogota) {
                    total += genericCost
                }
            } else {
                // Without stops the city price replaces the whole route price, and only the first
                // route supplies the shown distance and time.
                flatRate = true
                if (allRoutes.length() > 0) {
                    val r = allRoutes.getJSONObject(0)
                    totalKm = r.getJSONObject("distance").getInt("value") / 1000.0
                    totalMin = getDurationSeconds(r) / 60.0
                }
                total = citySource.takeIf { it.exists() }?.getDouble("price") ?: TariffCalculator.bogotaFare(totalKm, totalMin)
            }
        }

        val minimumFare = TariffCalculator.minimumBogotaFare()
        // The total is rounded up to the next 100, and the range is 8% either side of that, with
        // the lower end clamped to the minimum fare. For example, 12,345 becomes 12,400, which
        // gives a low of 11,408 (if that is above the minimum) and a high of 13,392.
        val min = ceil(total / 100.0) * 100.0; val pct = min * 0.08
        priceMin = (min - pct).coerceAtLeast(minimumFare); priceMax = pct + min; distanceKm = totalKm; durationMinutes = totalMin
        withContext(Dispatchers.Main) {
            val distanceText = "%.1f km".format(totalKm)
            binding.priceValue.text = "$ %,.0f".format(min)
            // A flat-rate trip shows the city name, and any other trip shows the currency
            // argument.
            binding.destinationPrice.text = if (flatRate) "$cityName · $distanceText" else "$currency · $distanceText"
            setRouteLoading(false)
            // The flag, city and distance are wrapped in Ref holders before they are passed to
            // drawRoute together with the rounded price and the encoded polyline.
            drawRoute(min, Ref.BooleanRef().apply { element = flatRate }, Ref.ObjectRef<String?>().apply { element = cityName }, Ref.DoubleRef().apply { element = totalKm }, encodedPolyline)
        }
    }

    /**
     * Returns without doing anything until both endpoints exist. Otherwise it sends the known
     * non-null stops, in map order, to Directions with a RouteSelectionListener bound to this
     * activity.
     */
    fun fitCameraToRoute() {
        val early = originLatLng ?: return
        val destination = destinationLatLng ?: return
        Directions.requestRoute(early, destination, ArrayList(stopsById.values.filterNotNull()), RouteSelectionListener(this, 0))
    }
    /**
     * Java callers see this method as showRouteLoading. Loading shows placeholder text and dims
     * and disables the pickup button, and finishing turns the button back on at full alpha.
     */
    @JvmName("showRouteLoading") fun setRouteLoading(loading: Boolean) { routeLoading = loading; if (loading) { binding.destinationPrice.text = "Calculando ruta..."; binding.priceValue.text = "$ ..."; binding.pickOriginButton.isEnabled = false; binding.pickOriginButton.alpha = 0.6f } else { binding.pickOriginButton.isEnabled = true; binding.pickOriginButton.alpha = 1f } }
    /**
     * With fine-location permission, this turns on the map's location layer and centres on the
     * last known fix if there is one. Without it, it asks for permission with code 100, and
     * onRequestPermissionsResult retries after a grant.
     */
    fun enableMyLocation() { if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) { map?.isMyLocationEnabled = true; fusedLocationClient.lastLocation.addOnSuccessListener { location -> location?.let { map?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude, it.longitude), 14f)) } } } else ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 100) }

    companion object {
        const val INITIAL_FLAG = 0

        @JvmStatic
        fun getDurationSeconds(it: JSONObject): Int = if (it.has("duration_in_traffic")) it.getJSONObject("duration_in_traffic").getInt("value") else it.getJSONObject("duration").getInt("value")

        @JvmStatic
        fun isInServiceArea(lat: Double?, lng: Double?): Boolean {
            // Both ranges are inclusive, so a point exactly on the edge of the box counts as
            // inside, and a null coordinate counts as outside.
            if (lat == null || lng == null) return false
            return lat in 4.47..4.83 && lng in -74.22..-74.01
        }

        @JvmStatic
        fun shake(view: View) { ValueAnimator.ofFloat(0f, 12f, -12f, 8f, -8f, 4f, 0f).apply { duration = 400; addUpdateListener { anim -> view.translationX = anim.animatedValue as Float }; start() } }
    }
}

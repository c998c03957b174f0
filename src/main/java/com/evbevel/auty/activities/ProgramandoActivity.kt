/*
 * Lets a user schedule a ride for a service type taken from the "Servicio" extra. It binds views,
 * loads active services from Firestore and approved drivers through DriverApprovalProvider, and
 * wires listeners whose work is done by numbered callback objects that hold this activity.
 * filterDrivers narrows the loaded drivers by service type and search text and rebuilds the
 * spinner. refreshTripSummary and updateSuggestedPrice turn the shared route fields (distance,
 * minutes, stops) and the chosen date and time into a shown price range and set price. saveBooking
 * writes one BookingsReservas document from those fields. initViews must run before any lateinit
 * view is read.
 */
package com.evbevel.auty.activities

import adapters.ServiceAdapter
import app.helpers.TariffCalculator
import app.helpers.AppHelper
import app.callbacks.SuccessDispatcher
import app.callbacks.ProgramandoResultHandler
import app.callbacks.ProgramandoClickListener
import app.callbacks.ProgramandoFailureHandler
import app.callbacks.DriverSpinnerListener
import app.callbacks.InputTextWatcher
import app.callbacks.MultiCallbackDispatcher
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.evbevel.auty.R
import com.evbevel.auty.models.DriversReservas
import com.evbevel.auty.models.ParadaCompleta
import com.evbevel.auty.provider.DriverApprovalProvider
import java.text.Normalizer
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class ProgramandoActivity : AppCompatActivity() {

    val firestore = FirebaseFirestore.getInstance()
    val locationProvider = DriverApprovalProvider()

    // ── Datos ─────────────────────────────────────────────────────────────────
    lateinit var tvHeader: TextView
    lateinit var tvSubtitle: TextView
    lateinit var etSearch: EditText
    lateinit var spinnerDrivers: Spinner
    lateinit var tvSuggestedPrice: TextView
    lateinit var rvServices: RecyclerView
    lateinit var servicesAdapter: ServiceAdapter

    var drivers: List<DriversReservas> = emptyList()
    /**
     * Starts as the same empty list as drivers and is replaced on every filterDrivers call.
     */
    var filteredItems: List<DriversReservas> = drivers
    /**
     * Stays 0.0 until a route with positive distance is quoted, then holds the upper quote, which
     * saveBooking stores as precio, minprice and maxprice.
     */
    var price = 0.0
    var suggestedMinPrice: Double = 0.0
    var suggestedMaxPrice: Double = 0.0
    /**
     * Starts at the current moment; the tariff sees it only when both hasDate and hasTime are
     * true, but saveBooking always stores its millis as timestampViaje.
     */
    val calendar: Calendar = Calendar.getInstance()
    var hasDate = false
    var hasTime = false
    var isProcessing = false
    // Set while a booking save is in flight.
    var isDirectBooking by ::isProcessing
    lateinit var tvDate: TextView
    lateinit var tvTime: TextView

    lateinit var tvPaymentLabel: TextView
    lateinit var tvSummary: TextView

    var serviceType: String = "Carro"

    // ── Chips ─────────────────────────────────────────────────────────────────
    lateinit var chipsContainer: LinearLayout

    // ── Ubicaciones ───────────────────────────────────────────────────────────
    lateinit var containerLocations: View
    lateinit var tvOriginAddress: TextView
    lateinit var tvDestinationAddress: TextView
    /**
     * Alias getter, so stop views and chips share one container.
     */
    val layoutDynamicStops: LinearLayout get() = chipsContainer
    var originLat = 0.0
    var originLng = 0.0
    var destLat = 0.0
    var destLng = 0.0
    var distanceKm = 0.0
    var durationMinutes = 0

    // ── Integración de Tarjeta de Conductor ───────────────────────────────────
    lateinit var cardDriverInfo: View
    lateinit var serviceIcon: ImageView
    lateinit var tvServiceName: TextView
    lateinit var tvServiceDetail: TextView
    lateinit var ivServiceDetailIcon: ImageView
    /**
     * These getters return the service card views, so a write through either name changes the same
     * widget.
     */
    val tvDriverName: TextView get() = tvServiceName
    val tvCarDetails: TextView get() = tvServiceDetail
    val imgDriverPhoto: ImageView get() = serviceIcon
    val imgCarPhoto: ImageView get() = ivServiceDetailIcon

    var paymentMethod = "Efectivo"
    val attributes = ArrayList<String>()
    /**
     * Only its size is shown in the summary; saveBooking takes the stops it stores as its
     * stopsList argument.
     */
    val stops = ArrayList<ParadaCompleta>()
    lateinit var cardMetodoPago: MaterialCardView

    // ─────────────────────────────────────────────────────────────────────────
    // LIFECYCLE
    // ─────────────────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_programar)

        // Matching is case-insensitive: "GRUA" becomes "Grúa", "Viaje" becomes "Taxi", the default
        // "Carro" becomes "Taxi", and any other value such as "Moto" is kept exactly as sent.
        val servicio = intent.getStringExtra("Servicio") ?: "Carro"
        serviceType = when (servicio.lowercase()) {
            "grua", "grúa" -> "Grúa"
            "taxi", "carro", "viaje" -> "Taxi"
            else -> servicio
        }

        // Must come first, because the lines below read cardDriverInfo and rvServices.
        initViews()

        // Nullable lookup: the header text is set only if the layout has this id.
        findViewById<TextView?>(R.id.tvServiceHeader)?.text = "Programar $serviceType"

        cardDriverInfo.visibility = View.GONE

        rvServices.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        servicesAdapter = ServiceAdapter(R.layout.cardview_services, ProgramandoResultHandler(this, 4))
        rvServices.adapter = servicesAdapter

        // Only documents whose status field equals true are fetched; the result goes through
        // SuccessDispatcher code 18 to a handler holding this activity.
        firestore.collection("Services").whereEqualTo("status", true).get()
            .addOnSuccessListener(SuccessDispatcher(18, ProgramandoResultHandler(this, 5)))

        // Starts the asynchronous driver request before the listeners are attached.
        loadDrivers()
        setupListeners()
    }

    private fun initViews() {
        tvHeader = findViewById(R.id.tvHeader)
        tvSubtitle = findViewById(R.id.tvSubtitle)
        etSearch = findViewById(R.id.searchField)
        spinnerDrivers = findViewById(R.id.driversSpinner)
        val rgAtributos = findViewById<ChipGroup>(R.id.rgAtributos)
        tvSuggestedPrice = findViewById(R.id.suggestedPriceView)
        tvPaymentLabel = findViewById(R.id.tvPaymentLabel)
        tvSummary = findViewById(R.id.tvSummary)
        chipsContainer = findViewById(R.id.chipsContainer)
        containerLocations = findViewById(R.id.locationsContainer)
        tvOriginAddress = findViewById(R.id.tvOriginAddress)
        tvDestinationAddress = findViewById(R.id.tvDestinationAddress)
        tvDate = findViewById(R.id.btnPickDate)
        tvTime = findViewById(R.id.btnAddStop)

        cardDriverInfo = findViewById(R.id.driverInfoCard)
        serviceIcon = findViewById(R.id.serviceIcon)
        tvServiceName = findViewById(R.id.tvServiceName)
        tvServiceDetail = findViewById(R.id.tvServiceDetail)
        ivServiceDetailIcon = findViewById(R.id.ivServiceDetailIcon)
        rvServices = findViewById(R.id.servicesRecycler)
        cardMetodoPago = findViewById(R.id.cardPaymentMethod)
        tvDriverLabel = findViewById(R.id.tvDriverLabel)

    }

    lateinit var tvDriverLabel: TextView

    private fun setupListeners() {
        etSearch.addTextChangedListener(InputTextWatcher(this, 2))

        // Each target gets its own ProgramandoClickListener code, 0 to 4, which decides what a
        // click does.
        findViewById<View>(R.id.btnPickDate).setOnClickListener(ProgramandoClickListener(this, 0))
        findViewById<View>(R.id.btnAddStop).setOnClickListener(ProgramandoClickListener(this, 1))

        containerLocations.setOnClickListener(ProgramandoClickListener(this, 2))

        findViewById<Button>(R.id.confirmBookingButton).setOnClickListener(ProgramandoClickListener(this, 3))

        cardMetodoPago.isClickable = true
        cardMetodoPago.isFocusable = true
        cardMetodoPago.setOnClickListener(ProgramandoClickListener(this, 4))
    }

    private fun loadDrivers() {
        // Two handlers, codes 2 and 3, are passed to the provider call.
        locationProvider.loadApprovedDrivers(
            ProgramandoResultHandler(this, 2),
            ProgramandoResultHandler(this, 3)
        )
    }

    /**
     * A driver is kept only if its accent-stripped, lowercased tipo_servicio equals the normalized
     * service type, and the search is empty or found in the name or plate. Example: search "José"
     * becomes "jose" and matches "JOSÉ PÉREZ"; a plate is lowercased but not accent-stripped;
     * "Grúa" and a driver tipo "Grua" both normalize to "grua".
     */
    fun filterDrivers() {
        val searchText = etSearch.text.toString().trim().removeAccents()
        val normalizedSearch = searchText.lowercase(Locale.getDefault())
        val normalizedType = serviceType.lowercase(Locale.getDefault()).let {
            when (it) { "taxi", "carro", "viaje" -> "taxi"; "grua", "grúa" -> "grua"; else -> it }
        }

        val filtered = drivers.filter { driver ->
            val name = driver.nombre_completo.orEmpty().removeAccents().lowercase(Locale.getDefault())
            val tipo = driver.tipo_servicio.orEmpty().removeAccents().lowercase(Locale.getDefault())
            val placa = driver.current_vehicle_details?.placa.orEmpty().lowercase(Locale.getDefault())

            (tipo == normalizedType) && (
                    normalizedSearch.isEmpty() ||
                            name.contains(normalizedSearch) ||
                            placa.contains(normalizedSearch)
                    )
        }

        filteredItems = filtered

        // An empty result shows one placeholder row; otherwise two header rows come first, so
        // filteredItems[i] sits at spinner position i + 2. Names keep the first two words: "Ana
        // María López Ruiz" with no plate shows "Ana María - S/P".
        spinnerDrivers.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_item,
            if (filtered.isEmpty()) listOf("No hay conductores disponibles")
            else listOf("Seleccione un conductor", "CUALQUIER CONDUCTOR (Asignación rápida)") + filtered.map { d ->
                val name = d.nombre_completo?.split(" ")?.take(2)?.joinToString(" ") ?: "Conductor"
                "$name - ${d.current_vehicle_details?.placa ?: "S/P"}"
            }
        ).also { it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }

        // Resets to the first row without animation; the listener gets its own copy of the
        // filtered list.
        spinnerDrivers.setSelection(DEFAULT_INDEX, false)
        spinnerDrivers.onItemSelectedListener = DriverSpinnerListener(this, ArrayList(filtered))
    }

    /**
     * Returns without changing anything while distance is zero or less. tsMillis holds the
     * Calendar itself, or null when date or time is missing.
     */
    fun updateSuggestedPrice() {
        if (distanceKm <= 0.0) return

        val tsMillis = if (hasDate && hasTime) calendar else null

        val quote = TariffCalculator.quoteWithDefaults(
            distKm           = distanceKm,
            durationMin      = durationMinutes.toDouble(),
            calendar         = tsMillis
        )

        suggestedMinPrice = quote.minPrice
        suggestedMaxPrice = quote.maxPrice

        price = quote.maxPrice

        // Formatear a Pesos Colombianos
        val format = NumberFormat.getCurrencyInstance(Locale("es", "CO")).apply { 
            maximumFractionDigits = 0 
        }
        
        val minFormatted = format.format(quote.minPrice).replace("COP", "$").trim()
        val maxFormatted = format.format(quote.maxPrice).replace("COP", "$").trim()

        // Asignar a la UI
        if (quote.minPrice != quote.maxPrice) {
            // Equal bounds show one amount; otherwise the two amounts are joined with an en dash.
            tvSuggestedPrice.text = "$minFormatted – $maxFormatted"
        } else {
            tvSuggestedPrice.text = maxFormatted
        }

    }

    /**
     * Shows the route chosen on the map (distance, minutes, stops) and quotes it.
     */
    fun refreshTripSummary() {
        // Example: 12.34 km, 25 min and 2 stops give "12.3 km • 25 min • 2 paradas"; the decimal
        // separator follows the default locale, so it may read "12,3".
        tvSummary.text = String.format(Locale.getDefault(), "%.1f km • %d min • %d paradas", distanceKm, durationMinutes, stops.size)
        updateSuggestedPrice()
    }

    /**
     * Caller-supplied client, driver and date strings are merged with the activity's route, price
     * and payment state. A null idConductor is stored as "" under both idConductor and idDriver,
     * idCliente is stored twice, and the isDirectBooking parameter shadows the property.
     */
    fun saveBooking(
        idCliente: String, cName: String, cEmail: String,
        idConductor: String?, nombreConductor: String, placaConductor: String,
        urlFotoConductor: String, urlVehiculo: String, marca: String,
        modelo: String, isDirectBooking: Boolean,
        fecha: String, hora: String, origin: String, dest: String,
        stopsList: List<Map<String, Any?>>
    ) {
        val booking = hashMapOf(
            "servicio"              to serviceType,
            "origin"                to origin,
            "origin_lat"            to originLat,
            "origin_lng"            to originLng,
            "destination"           to dest,
            "dest_lat"              to destLat,
            "dest_lng"              to destLng,
            "paradas"               to stopsList,
            "precio"                to price,
            "distance_km"           to distanceKm,
            "duration_minutes"      to durationMinutes,
            "idConductor"           to (idConductor ?: ""),
            "idCliente"             to idCliente,
            "idClient"              to idCliente,
            "idDriver"              to (idConductor ?: ""),
            "nombreConductor"       to nombreConductor,
            "placaConductor"        to placaConductor,
            "urlFotoConductor"      to urlFotoConductor,
            "urlVehiculoConductor"  to urlVehiculo,
            "marcaVehiculo"         to marca,
            "modeloVehiculo"        to modelo,
            "nombreCliente"         to cName,
            "telefonoCliente"       to "",
            "correoCliente"         to cEmail,
            "isDirectBooking"       to isDirectBooking,
            "metodoPago"            to paymentMethod,
            "atributos"             to getSelectedAttributes(),
            "fecha"                 to fecha,
            "hora"                  to hora,
            "fechaCompleta"         to "$fecha $hora",
            "timestampViaje"        to calendar.timeInMillis,
            "minprice"              to price,
            "maxprice"              to price,
            "status"                to "programada",
            "timestamp"             to System.currentTimeMillis(),
            "createdAt"             to Timestamp.now(),
            "version"               to "2.0"
        )

        // add creates a new document id; success goes through SuccessDispatcher code 21 to handler
        // 1, and failure goes to ProgramandoFailureHandler code 1.
        firestore.collection("BookingsReservas").add(booking)
            .addOnSuccessListener(SuccessDispatcher(21, ProgramandoResultHandler(this, 1)))
            .addOnFailureListener(ProgramandoFailureHandler(this, 1))
    }

    /**
     * Disables and relabels the confirm button while saving is true and restores it otherwise; it
     * does nothing if the layout has no such button.
     */
    fun setSavingState(saving: Boolean) {
        findViewById<Button?>(R.id.confirmBookingButton)?.let {
            it.isEnabled = !saving
            it.text = if (saving) "Guardando…" else "Confirmar reserva"
        }
    }

    /**
     * Adds labels in a fixed order and skips chips missing from the layout; on an exception it
     * logs under "CHIPS" and returns what was gathered so far.
     */
    fun getSelectedAttributes(): ArrayList<String> {
        val selected = ArrayList<String>()
        try {
            if (findViewById<Chip?>(R.id.chipMascotas)?.isChecked == true) selected.add("Mascotas")
            if (findViewById<Chip?>(R.id.chipBaulGrande)?.isChecked == true) selected.add("Baúl Grande")
            if (findViewById<Chip?>(R.id.chipSillaRuedas)?.isChecked == true) selected.add("Silla de Ruedas")
        } catch (e: Exception) {
            AppHelper.logger.logError("CHIPS", e)
        }
        return selected
    }

    /**
     * Registered in a property initializer, so registration happens while the activity is
     * constructed, before it is started, as the result API requires; results go to
     * MultiCallbackDispatcher code 8.
     */
    val mapSelectionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MultiCallbackDispatcher(this, 8)::onActivityResult)

    companion object {
        const val DEFAULT_INDEX = 0
        // NFD splits "ú" into "u" plus a combining mark, and the regex drops such marks, so "Grúa"
        // becomes "Grua" and "ñ" becomes "n".
        fun String.removeAccents(): String = Normalizer.normalize(this, Normalizer.Form.NFD).replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "")
    }
}

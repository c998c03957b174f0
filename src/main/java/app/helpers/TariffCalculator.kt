/*
 * Prices city, tow-truck and moving trips in a process-wide singleton whose mutable maps and rate
 * fields act as shared state. Each fare method looks up a tariff in the in-memory maps first. If
 * none is there, city fares use defaultCity, and tow and moving quotes use the built-in price
 * tables and then a fixed fallback entry. Tow and moving quotes multiply base plus distance by a
 * surge multiplier and round up to the next 100. City quotes add fixed charges and surcharges and
 * hand the rounded base to RouteTextFormatter.calculateFare. loadConfig reads Firestore into this
 * state, and resetDefaults empties the maps and restores the starting rates.
 */
package app.helpers

import app.callbacks.ActionHandler
import app.callbacks.FailureHandler
import app.callbacks.SuccessDispatcher2
import com.google.firebase.firestore.FirebaseFirestore
import holidays.HolidayChecker
import pricing.QuoteResult
import pricing.RouteTextFormatter
import com.evbevel.auty.models.DesgloseTarifa
import com.evbevel.auty.models.LineaDesglose
import com.evbevel.auty.models.TarifaCarga
import com.evbevel.auty.models.TarifaCiudad
import com.evbevel.auty.models.TarifaGrua
import com.evbevel.auty.models.TarifaMudanza
import java.util.Calendar
import kotlin.math.ceil
import kotlin.math.max

/**
 * Motor de cálculo tarifario central (singleton).
 *
 * Calcula tarifas urbanas, de grúa y de mudanza con las tarifas guardadas
 * en memoria o, si faltan, con los precios por defecto.
 */
object TariffCalculator {

    // ── Texto auxiliar ─────────────────────────────────────────────────────────

    /**
     * Convierte una categoría de UI a la clave de las tablas de tarifas:
     * minúsculas, sin espacios en los extremos, sin tildes y con "_" en lugar de espacios.
     * Ejemplos: "Extra Grande" → "extra_grande", "Camión" → "camion"
     */
    fun String.toKey(): String =
        lowercase()
            .trim()
            .replace("á", "a").replace("é", "e").replace("í", "i")
            .replace("ó", "o").replace("ú", "u").replace("ü", "u")
            .replace(" ", "_")

    // ── Precios por defecto (respaldo cuando no hay tarifas en memoria) ─────────

    val defaultCity = TarifaCiudad(
        "bogota",
        "Bogotá",
        4_600.0,
        1_600.0,
        398.0,
        8_000.0,
        500.0,
        3_800.0,
        3_800.0,
        8_000.0,
        1_400.0,
        60.0,
        15.0
    )

    /**
     * Built-in tow prices are keyed in toKey form, and towQuote falls back here when towTariffs
     * lacks the key; its !! requires the "sedan" entry to stay.
     */
    val towPrices = mapOf(
        "moto" to TarifaGrua("moto", 25_000.0, 1_800.0, 0.12),
        "sedan" to TarifaGrua("sedan", 45_000.0, 2_800.0, 0.12),
        "pickup" to TarifaGrua("pickup", 65_000.0, 3_500.0, 0.12),
        "van" to TarifaGrua("van", 75_000.0, 3_800.0, 0.12),
        "camion" to TarifaGrua("camion", 95_000.0, 4_500.0, 0.12)
    )

    /**
     * Built-in moving prices use the same key form, and moveQuote needs the "mediana" entry for
     * its last fallback.
     */
    val movePrices = mapOf(
        "pequena" to TarifaMudanza("pequena", "Estudio / 1 hab", 70_000.0, 1_400.0, 0.13),
        "mediana" to TarifaMudanza("mediana", "2–3 hab", 120_000.0, 1_800.0, 0.13),
        "grande" to TarifaMudanza("grande", "4–5 hab", 200_000.0, 2_200.0, 0.13),
        "extra_grande" to TarifaMudanza("extra_grande", "Casa completa", 320_000.0, 2_800.0, 0.13)
    )

    // No se consulta en este objeto.
    private val loadPrices = mapOf(
        "moto" to TarifaCarga("moto", 120_000.0, 0.001),
        "camioneta" to TarifaCarga("camioneta", 350_000.0, 0.001),
        "furgon" to TarifaCarga("furgon", 550_000.0, 0.001),
        "camion" to TarifaCarga("camion", 900_000.0, 0.001)
    )

    // ── Estado en memoria ──────────────────────────────────────────────────────

    val cityTariffs  = mutableMapOf<String, TarifaCiudad>()
    /**
     * Loaded tow tariffs are checked before towPrices; keys must already be in toKey form because
     * lookups normalize only the query.
     */
    val towTariffs   = mutableMapOf<String, TarifaGrua>()
    /**
     * Loaded moving tariffs take precedence over movePrices under the same key rule.
     */
    val moveTariffs  = mutableMapOf<String, TarifaMudanza>()
    /**
     * Emptied together with the three maps in resetDefaults.
     */
    val tariffKeys   = mutableSetOf<String>()
    var overrideActive = false
    // Set when Configs/prices_taxi could not be read; the values in place stay in use.
    var loadFailed = false

    /**
     * resetDefaults writes these same five starting values back, so a change here must be mirrored
     * there.
     */
    var minimumFare = 500.0
    var demandMultiplier = 1.0
    var surgeRate = 1.15
    var nightRate = 0.20
    var ratePerKm = 0.10

    // Franjas horarias (horas inclusive) en las que se aplica peakFactor
    var timeRanges    = listOf(5..8, 17..21)
    /**
     * These are the per-minute multipliers for the waiting charge in quoteWithDefaults; unlike
     * timeRanges, resetDefaults does not restore them.
     */
    var peakFactor    = 0.50
    var offPeakFactor = 0.30

    /** Reads Configs/prices_taxi over the values in memory, then runs [onDone] whether or not it was read. */
    fun loadConfig(onDone: () -> Any?) {
        // This is a single get(), not a snapshot listener, so later edits to the document are not
        // seen until loadConfig runs again.
        FirebaseFirestore.getInstance().collection("Configs").document("prices_taxi").get()
            .addOnSuccessListener(SuccessDispatcher2(ActionHandler(onDone, 16), 18))
            .addOnFailureListener(FailureHandler(onDone, 12))
    }

    // ── Tarifa urbana ─────────────────────────────────────────────────────────

    fun computeCityFare(
        ciudadId:  String,
        distKm:    Double,
        isAirport: Boolean,
        calendar:  Calendar? = null
    ): Double {
        // ciudadId is used as given, without toKey, so "Bogotá" would miss a "bogota" entry and
        // fall back to defaultCity.
        val t = cityTariffs[ciudadId] ?: defaultCity
        val cal = calendar ?: Calendar.getInstance()
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        // Night covers 19:00 through 05:59, since the check looks at the hour alone.
        val isNight = hour >= 19 || hour < 6
        val isSunday = cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
        val isHoliday = HolidayChecker.isHoliday(cal)
        // The minimum fare replaces start plus distance rather than adding to it; for example, a
        // floor of 8,000 beats 4,000 + 2 km × 1,500 = 7,000.
        val base = maxOf(t.carreraMinima, t.banderazo + distKm * t.precioPorKm)

        var total = base + t.seguridadVial + t.recargoPuerta

        // Night, Sunday and holiday share one surcharge, which is added once even when several
        // apply.
        if (isNight || isSunday || isHoliday) {
            total += t.recargoNocturno
        }

        if (isAirport) {
            total += t.recargoAeropuerto
        }

        // Rounds up to the next 100, so 12,301 becomes 12,400 while 12,400 stays.
        return ceil(total / 100.0) * 100.0
    }

    // ── Tarifa de referencia en Bogotá ────────────────────────────────────────

    /** Calcula una tarifa estimada en Bogotá a partir de la distancia; la duración no se usa. */
    fun bogotaFare(distKm: Double, durMin: Double): Double =
        computeCityFare("bogota", distKm, false)

    // ── Grúa ──────────────────────────────────────────────────────────────────

    fun towQuote(
        tipoVehiculo: String,
        distKm:       Double
    ): DesgloseTarifa {
        // Normalizes the UI label so "Camión" finds "camion"; lookup order is loaded tariffs, then
        // built-in prices, then sedan.
        val key = tipoVehiculo.toKey()
        val t   = towTariffs[key] ?: towPrices[key] ?: towPrices["sedan"]!!
        val mult = RouteTextFormatter.surgeMultiplier(1.0, 1.0, 1.5)
        val recDist = t.precioPorKm * distKm
        val baseTotal = t.tarifaBase + recDist
        // Surge applies to base plus distance before rounding up to 100; for example, 40,000 + 3.2
        // km × 2,000 = 46,400 at ×1.1 gives 51,040, shown as 51,100.
        val total   = ceil((baseTotal * mult) / 100.0) * 100.0

        val conceptos = mutableListOf(
            LineaDesglose("Base del servicio", t.tarifaBase),
            LineaDesglose("Recorrido (${"%.1f".format(distKm)} km)", recDist)
        )
        
        // A demand line is added only above ×1.0, and toInt truncates, so ×1.155 reads as +15%.
        if (mult > 1.0) {
            val porcentaje = ((mult - 1.0) * 100).toInt()
            conceptos.add(LineaDesglose("Alta demanda (+${porcentaje}%)", (mult - 1.0) * baseTotal))
        }

        // Detail amounts are unrounded, so they can sum to slightly less than totalUsuario; the
        // driver gets the full total with no app commission.
        return DesgloseTarifa(
            tarifaBase    = t.tarifaBase,
            recargos      = (mult - 1.0) * baseTotal,
            comisionApp   = 0.0,
            totalUsuario  = total,
            pagoConductor = total,
            detalles      = conceptos
        )
    }

    // ── Mudanza ───────────────────────────────────────────────────────────────

    fun moveQuote(
        categoria: String,
        distKm:    Double
    ): DesgloseTarifa {
        // After toKey, "Pequeña" keeps its ñ and misses "pequena", so it falls through to the
        // mediana prices.
        val key = categoria.toKey()
        val t   = moveTariffs[key] ?: movePrices[key] ?: movePrices["mediana"]!!
        val mult = RouteTextFormatter.surgeMultiplier(1.0, 1.0, 1.5)
        val recDist = t.precioPorKm * distKm
        val baseTotal = t.tarifaBase + recDist
        // Uses the same surge-then-round-up rule as towQuote.
        val total   = ceil((baseTotal * mult) / 100.0) * 100.0

        val conceptos = mutableListOf(
            LineaDesglose("Base ${t.descripcion}", t.tarifaBase),
            LineaDesglose("Traslado (${"%.1f".format(distKm)} km)", recDist)
        )

        if (mult > 1.0) {
            val porcentaje = ((mult - 1.0) * 100).toInt()
            conceptos.add(LineaDesglose("Ajuste de demanda (+${porcentaje}%)", (mult - 1.0) * baseTotal))
        }

        // recargos holds only the surge share, (mult − 1) × baseTotal, which is 0 at ×1.0.
        return DesgloseTarifa(
            tarifaBase    = t.tarifaBase,
            recargos      = (mult - 1.0) * baseTotal,
            comisionApp   = 0.0,
            totalUsuario  = total,
            pagoConductor = total,
            detalles      = conceptos
        )
    }

    // ── Urbano (desglose) ─────────────────────────────────────────────────────

    fun cityQuote(
        ciudadId:       String,
        distKm:         Double,
        isAirport:      Boolean,
        waitingMin:     Int,
        onDemand:       Boolean,
        hourFactorPercent: Int
    ): DesgloseTarifa {
        // Only recargoAeropuerto and carreraMinima come from the tariff; the other amounts below
        // are fixed in code.
        val t   = cityTariffs[ciudadId] ?: defaultCity
        // This is always the current time, because unlike computeCityFare there is no calendar
        // parameter.
        val cal = Calendar.getInstance()
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        val isNight = hour >= 19 || hour < 6
        val isSunday = cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
        val isHoliday = HolidayChecker.isHoliday(cal)

        // Cargos fijos de este desglose
        val seguridadVial = 500.0
        // The night, Sunday and holiday surcharge here is this constant, not the tariff's
        // recargoNocturno.
        val recargoFijo   = 3_800.0
        
        // Tarifa base: el mayor entre 8.100 y 4.600 + 1.625 por km
        val base = max(8_100.0, 4_600.0 + distKm * 1_625.0)
        
        // This line shows only the per-km part; the 4,600 start, the 8,100 floor and the 500 fee
        // are not itemized, so the lines do not add up to tarifaBase.
        val recDist = distKm * 1_625.0
        val conceptos = mutableListOf<LineaDesglose>()
        conceptos.add(LineaDesglose("Recorrido (${"%.1f".format(distKm)} km)", recDist))

        // For example, 5 km gives 4,600 + 8,125 = 12,725, plus 500 = 13,225; the 8,100 floor wins
        // only below about 2.15 km (3,500 ÷ 1,625).
        var floatTotal = base + seguridadVial
        var recargoAplicado = 0.0
        
        if (isNight || isSunday || isHoliday) {
            floatTotal += recargoFijo
            // Only one label is shown when several apply: holiday first, then Sunday, then night.
            val label = when {
                isHoliday -> "Recargo festivo"
                isSunday  -> "Recargo domingo"
                else      -> "Recargo nocturno"
            }
            conceptos.add(LineaDesglose(label, recargoFijo))
            recargoAplicado = recargoFijo
        }
        
        if (isAirport) {
            floatTotal += t.recargoAeropuerto
            conceptos.add(LineaDesglose("Recargo aeropuerto", t.recargoAeropuerto))
        }

        // Aplicar ceil a la tarifa base para pricing
        val base_pricing = ceil(floatTotal / 100.0) * 100.0
        
        // Usar el motor centralizado para aplicar reglas (Waiting, Surge)
        // El subtotal de ganancia en driver earnings es aprox el 90% del base
        val calculo = RouteTextFormatter.calculateFare(
            base_pricing * 0.9, // Ajuste interno para distribución
            base_pricing,
            waitingMin,
            onDemand,
            hourFactorPercent,
            t.carreraMinima
        )

        // aPagar is kept unrounded for the driver, while the user total is rounded up to the next
        // 100.
        val totalPagadoCliente = calculo.aPagar
        val cobertura = ceil(totalPagadoCliente / 100.0) * 100.0

        // recargos carries only the time surcharge; the airport charge appears in detalles but not
        // here.
        return DesgloseTarifa(
            tarifaBase    = base_pricing,
            recargos      = recargoAplicado,
            comisionApp   = 0.0,
            totalUsuario  = cobertura,
            pagoConductor = totalPagadoCliente,
            detalles      = conceptos
        )
    }

    // ── Carrera mínima ────────────────────────────────────────────────────────

    fun minimumBogotaFare(): Double = (cityTariffs["bogota"] ?: defaultCity).carreraMinima

    // ── Utilidades ────────────────────────────────────────────────────────────

    @JvmStatic fun resetDefaults() {
        // Emptying the loaded tariffs makes every lookup fall back to the built-in prices and
        // defaultCity.
        cityTariffs.clear(); towTariffs.clear(); moveTariffs.clear()
        tariffKeys.clear()
        overrideActive   = false
        minimumFare      = 500.0
        demandMultiplier = 1.0
        surgeRate        = 1.15
        nightRate        = 0.20
        ratePerKm        = 0.10
        timeRanges       = listOf(5..8, 17..21)
    }

    // ── Cotización con precios locales (síncrona) ──────────────────────────────

    fun quoteWithDefaults(
        distKm:        Double,
        durationMin:   Double,
        waitingMinutes: Int = 3,
        waitingFeePct:  Int = 50,
        calendar:       Calendar? = null
    ): QuoteResult {
        // The Bogotá tariff is read here only for tarifaMinTrancon and carreraMinima, since the
        // fare itself comes from computeCityFare.
        val t     = cityTariffs["bogota"] ?: defaultCity
        val bruto = computeCityFare("bogota", distKm, false, calendar)

        // The peak check uses the current hour even when a calendar is passed, so it can disagree
        // with the night check inside bruto.
        val nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Both range ends count: with 5..8, hours 5 through 8 (up to 08:59) are peak and 9 is not.
        val inPeakWindow = timeRanges.any { range ->
            (range.first <= nowHour) && (nowHour <= range.last)
        }
        val timeFactor = if (inPeakWindow) peakFactor else offPeakFactor

        // For example, tarifaMinTrancon 200 at peak 0.50 for 20 min gives 200 × 10 = 2,000, added
        // to bruto.
        val waiting = t.tarifaMinTrancon * (timeFactor * durationMin)
        val total   = waiting + bruto

        // Passes waitingFeePct in the slot where cityQuote passes hourFactorPercent, with onDemand
        // fixed to false.
        return RouteTextFormatter.calculateFare(bruto, total, waitingMinutes, false, waitingFeePct, t.carreraMinima)
    }
}

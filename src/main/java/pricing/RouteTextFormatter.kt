package pricing

import app.helpers.ResultadoPrecio
import app.helpers.TariffCalculator
import kotlin.math.ceil
import kotlin.math.max

/** The fare rules shared by the quotes: demand surge, waiting and the range; and the route tag's text. */
object RouteTextFormatter {
    /** Demand over supply, never below 1 and never above [cap]. */
    @JvmStatic
    fun surgeMultiplier(demand: Double, supply: Double, cap: Double): Double =
        if (supply <= 0.0) cap else (demand / supply).coerceIn(1.0, cap)

    /**
     * The charged amount is the fare with its waiting minutes (each at [waitingFeePct] % of a
     * minute of the driver's share over an hour's ride), times the demand factor, surged when
     * [onDemand], and never below [minimo]; the range goes from it to it plus the configured
     * buffer, both rounded up to 100.
     */
    @JvmStatic
    fun calculateFare(driverShare: Double, total: Double, waitingMinutes: Int, onDemand: Boolean, waitingFeePct: Int, minimo: Double): QuoteResult {
        // Waiting is priced per minute of the hour's share. For example, a share of 6000 gives 100
        // a minute; 5 minutes at 50 % adds 250.
        val espera = driverShare / 60.0 * waitingMinutes * waitingFeePct / 100.0
        val factor = if (onDemand) TariffCalculator.surgeRate else TariffCalculator.demandMultiplier
        // The minimum applies after the factor, so demand can never push the charge below it.
        val aPagar = max(minimo, (total + espera) * factor)
        // Rounds up to the next 100, so 12340 becomes 12400 and an exact 12300 stays.
        val min = ceil(aPagar / 100.0) * 100.0
        // ratePerKm is used here as a fraction. For example, 0.2 turns 12340 into 14808, which
        // rounds to 14900. The third value is the unrounded charge.
        return QuoteResult(min, ceil(aPagar * (1 + TariffCalculator.ratePerKm) / 100.0) * 100.0, aPagar)
    }

    /** The route tag: the price's own reason, else whether demand raised or lowered it. */
    @JvmStatic
    fun describe(result: ResultadoPrecio): String = result.razon.ifBlank {
        // A multiplier of exactly 1.0 also gets the reduced-fare text.
        if (result.multiplicador > 1.0) "Alta demanda · tarifa x${"%.2f".format(result.multiplicador)}" else "Baja demanda · tarifa reducida"
    }
}

/*
 * Formats a fare range in Colombian pesos and picks a route tag from the pricing result, the
 * traffic delay and the distance. It then copies estimate values onto SolicitudActivity, shows a
 * summary message and restores the request controls. It suspends on nothing itself, and every step
 * touches the activity's views, so it has to run where UI updates are allowed.
 */
package app.callbacks

import android.view.View
import app.helpers.ResultadoPrecio
import pricing.RouteTextFormatter
import com.evbevel.auty.activities.SolicitudActivity
import java.text.NumberFormat
import java.util.Locale

/**
 * FareSummaryCoroutine.
 * Renders the fare range and the route tag, stores the estimate on the activity and
 * shows the trip summary message.
 */
suspend fun FareSummaryCoroutine(minFare: Double, maxFare: Double, activity: SolicitudActivity, result: ResultadoPrecio, trafficDelay: Double, durationMin: Double, distanceKm: Double) {
    // The es-CO currency format with zero fraction digits makes both fares display as whole pesos.
    val copFormat = NumberFormat.getCurrencyInstance(Locale("es", "CO"))
    copFormat.maximumFractionDigits = 0
    // The replace is case-sensitive, so it only swaps an uppercase "COP" for "$". The exact result
    // depends on the platform's locale data.
    val minStr = copFormat.format(minFare).replace("COP", "$", false).trim()
    val maxStr = copFormat.format(maxFare).replace("COP", "$", false).trim()
    activity.binding.content.fareRangeText.text = "$minStr – $maxStr"

    // Route tag based on price multiplier, traffic and distance
    when {
        // Branches are tested in order and only the first match applies. Multipliers from 1.0 to
        // 1.05 fall through to the traffic check. For example, with a multiplier of 1.02, a delay
        // of 20 and a duration of 30, 20 > 15 shows the heavy-traffic tag.
        result.multiplicador > 1.05 -> {
            activity.binding.content.routeTagText.text = RouteTextFormatter.describe(result)
            activity.binding.content.routeTagText.visibility = View.VISIBLE
        }
        result.multiplicador < 1.0 -> {
            activity.binding.content.routeTagText.text = RouteTextFormatter.describe(result)
            activity.binding.content.routeTagText.visibility = View.VISIBLE
        }
        trafficDelay > 0.5 * durationMin -> {
            activity.binding.content.routeTagText.text = "Tráfico pesado en la ruta"
            activity.binding.content.routeTagText.visibility = View.VISIBLE
        }
        // This is reached only when the earlier branches fail. For example, 150 km with a neutral
        // multiplier and light traffic shows the long-trip tag, and anything else hides the tag.
        distanceKm > 100.0 -> {
            activity.binding.content.routeTagText.text = "Ruta optimizada para viaje largo"
            activity.binding.content.routeTagText.visibility = View.VISIBLE
        }
        else -> activity.binding.content.routeTagText.visibility = View.GONE
    }

    activity.estimatedDistance = minFare
    activity.estimatedDuration = maxFare
    activity.baseFare = durationMin
    activity.renderStops()

    // Append the route reason to the summary
    val aiReason = result.razonIA ?: "La ruta parece despejada."
    // Fares and minutes are truncated by toInt, so 12500.9 prints as 12500. perKmFare is printed
    // with one decimal in the default locale.
    val summaryMsg = "Autyco: " + "Viaje de " + String.format("%.1f", activity.perKmFare) + " km a " + activity.destinationAddress + ". " + durationMin.toInt() + " minutos estimados. " + "Costo entre " + minFare.toInt() + " y " + maxFare.toInt() + " pesos. " + aiReason + " Solicito?"
    activity.showMessage(summaryMsg)
    // When canRequest is false the button is disabled and dimmed to half alpha; when it is true
    // the button is enabled and fully opaque.
    activity.binding.content.requestButton.isEnabled = activity.canRequest
    activity.binding.content.progressBar.visibility = View.GONE
    activity.binding.content.fareRangeText.visibility = View.VISIBLE
    activity.binding.content.requestButton.alpha = if (activity.canRequest) 1f else 0.5f
}

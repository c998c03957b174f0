/*
 * Shows the trip price on the request screen from a looked-up fare document. An existing document
 * gives a fixed intercity price and city label, while a missing one gives a price range around a
 * distance-based fare. Both paths set the activity's price fields, a multiplier of 1.0 and the
 * "Normal" rate type. They then show the detail text and enable the confirm button only while
 * followCamera is true.
 */
package app.callbacks

import android.view.View
import app.helpers.TariffCalculator
import com.google.firebase.firestore.DocumentSnapshot
import com.evbevel.auty.activities.SolicitudActivity
import java.text.NumberFormat
import java.util.Locale

class SolicitudPriceUpdater(
    private val snapshot: DocumentSnapshot,
    private val cityName: String,
    private val activity: SolicitudActivity,
    private val distanceKm: Double,
    private val factor: Double
) {
    fun update() {
        val content = activity.binding.content
        if (snapshot.exists()) {
            val price = snapshot.getDouble("price") ?: 0.0
            val cityDisplay = snapshot.getString("city_name") ?: cityName.replaceFirstChar { it.uppercase() }
            activity.estimatedDistance = price
            activity.estimatedDuration = price
            activity.fareMultiplier = 1.0
            activity.rateType = "Normal"

            val copFormat = NumberFormat.getCurrencyInstance(Locale("es", "CO")).apply { maximumFractionDigits = 0 }
            content.priceText.text = copFormat.format(price).replace("COP", "$").trim()
            content.detailText.text = "✈️ Viaje intermunicipal a $cityDisplay"
        } else {
            // With no positive distance, a flat 80000 base is used. The range runs from 8% below
            // to 8% above the base, and its low end never drops under the minimum Bogotá fare. For
            // example, a base of 100000 shows 92000 – 108000 when that minimum is lower.
            val basePrice = if (distanceKm > 0) TariffCalculator.bogotaFare(distanceKm, factor) else 80000.0
            val priceMin = maxOf(basePrice * 0.92, TariffCalculator.minimumBogotaFare())
            val priceMax = basePrice * 1.08

            activity.estimatedDistance = priceMin
            activity.estimatedDuration = priceMax
            activity.fareMultiplier = 1.0
            activity.rateType = "Normal"

            val copFormat = NumberFormat.getCurrencyInstance(Locale("es", "CO")).apply { maximumFractionDigits = 0 }
            content.priceText.text = "${copFormat.format(priceMin).replace("COP", "$").trim()} – ${copFormat.format(priceMax).replace("COP", "$").trim()}"
            content.detailText.text = if (distanceKm > 0) "🗺️ Precio estimado · ${"%.0f".format(distanceKm)} km" else "⚠️ Destino fuera de cobertura estándar"
        }

        content.detailText.visibility = View.VISIBLE
        content.confirmButton.isEnabled = activity.followCamera
        content.confirmButton.alpha = if (activity.followCamera) 1f else 0.5f
    }
}

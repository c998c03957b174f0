/*
 * Shows a fixed fare for a named destination on the request screen. It writes the fare and a
 * neutral rate into the activity's fields, formats the amount as pesos, and shows the note. Then
 * it swaps the spinner for the price and sets the continue button from followCamera.
 */
package app.callbacks

import android.view.View
import com.evbevel.auty.activities.SolicitudActivity
import java.text.NumberFormat
import java.util.Locale

class FareDisplayCoroutine(
    private val activity: SolicitudActivity,
    private val fare: Double,
    private val destination: String,
) {
    /** Shows the fixed fare for the destination and hides the spinner. */
    fun show() {
        // Colombian peso format without decimals
        val fareFormat = NumberFormat.getCurrencyInstance(Locale("es", "CO")).apply {
            // With no fraction digits the default half-even rounding applies, so 45000.6 shows as
            // 45001 and 45000.5 as 45000.
            maximumFractionDigits = 0
        }

        activity.estimatedDistance = fare
        activity.estimatedDuration = fare
        activity.fareMultiplier    = 1.0
        activity.rateType          = "Normal"

        activity.binding.content.fareText.apply {
            // Any "COP" code in the formatted text becomes "$", and trim removes spaces left at
            // either end.
            text = "${fareFormat.format(fare).replace("COP", "\$").trim()}"
        }
        activity.binding.content.fareNote.apply {
            text = "✈️ Tarifa fija — viaje a $destination"
            visibility = View.VISIBLE
        }

        activity.binding.content.progress.visibility = View.GONE
        activity.binding.content.fareText.visibility = View.VISIBLE

        // Enable or dim the continue button
        activity.binding.content.continueButton.isEnabled = activity.followCamera
        activity.binding.content.continueButton.alpha     = if (activity.followCamera) 1.0f else 0.5f
    }
}

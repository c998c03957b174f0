/*
 * UI actions for the ride request screen, chosen by mode and posted as a Runnable. Modes 0 and 4
 * bring the demand and origin cards back to full scale, and mode 5 fades the fare card in. Modes 1
 * and 6 enable and disable the confirm button. Modes 2 and 3 restyle the search input of the
 * current and destination place fragments, and any other mode hides the price card.
 */
package app.callbacks

import androidx.core.content.ContextCompat
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import com.google.android.libraries.places.R
import com.evbevel.auty.activities.SolicitudActivity
import app.helpers.AppHelper

class SolicitudUiTask(val activity: SolicitudActivity, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // The overshoot interpolator carries the card a little past full size before it
                // settles, which gives a bounce; the animation has a visible effect only if the
                // card's scale was changed earlier.
                activity.binding.demandCard.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).setInterpolator(
                    OvershootInterpolator()
                ).start()
            }
            1 -> {
                // The button is enabled and made fully opaque together; mode 6 undoes both and
                // uses alpha 0.5 as the disabled look.
                activity.binding.content.confirmButton.isEnabled = true
                activity.binding.content.confirmButton.alpha = 1.0f
            }
            2 -> {
                try {
                    // Each lookup is null-checked because the fragment, its view or the search
                    // input may not exist yet; any other exception is logged so the posted task
                    // does not crash.
                    val fragment = activity.currentPlaceFragment
                    if (fragment != null) {
                        val view = fragment.view
                        if (view != null) {
                            // The input id comes from the Places library's R, so this reaches into
                            // the autocomplete fragment's own layout.
                            val textView = view.findViewById<TextView?>(R.id.places_autocomplete_search_input)
                            if (textView != null) {
                                // Text and hint colors come from the app's color resources; the
                                // textSize setter works in scaled pixels, so this gives 16sp.
                                textView.setTextColor(ContextCompat.getColor(activity, 2131099763))
                                textView.setHintTextColor(ContextCompat.getColor(activity, 2131099723))
                                textView.textSize = 16.0f
                            }
                        }
                    }
                } catch (e: Exception) {
                    AppHelper.logger.logError("SolicitudActivity", e)
                }
            }
            3 -> {
                try {
                    // Same restyling as mode 2, applied to the destination fragment.
                    val fragment = activity.destinationPlaceFragment
                    if (fragment != null) {
                        val view = fragment.view
                        if (view != null) {
                            val textView = view.findViewById<TextView?>(R.id.places_autocomplete_search_input)
                            if (textView != null) {
                                textView.setTextColor(ContextCompat.getColor(activity, 2131099763))
                                textView.setHintTextColor(ContextCompat.getColor(activity, 2131099723))
                                textView.textSize = 16.0f
                            }
                        }
                    }
                } catch (e: Exception) {
                    AppHelper.logger.logError("SolicitudActivity", e)
                }
            }
            4 -> {
                // This runs for 80 ms with the default interpolator, so unlike the demand card it
                // does not overshoot.
                activity.binding.originCard.animate().scaleX(1.0f).scaleY(1.0f).setDuration(80L).start()
            }
            5 -> {
                // Only alpha is animated, so the card must already be visible for the fade to
                // show.
                activity.binding.content.fareCard.animate().alpha(1.0f).setDuration(150L).start()
            }
            6 -> {
                // Confirmation stays blocked until mode 1 enables the button again.
                activity.showMessage("⚠️ Tu origen está fuera de la zona de cobertura de Rutaly.")
                activity.binding.content.confirmButton.isEnabled = false
                activity.binding.content.confirmButton.alpha = 0.5f
            }
            else -> {
                // Alpha is reset after hiding, so the card is fully opaque when it is shown again,
                // even if a fade had lowered it.
                activity.binding.priceCard.visibility = View.GONE
                activity.binding.priceCard.alpha = 1.0f
            }
        }
    }
}

package app.callbacks

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewParent
import android.widget.TextView
import app.effects.FadeTarget2
import app.holders.FixedFareHolder
import app.maps.FareMapHolder
import app.overlays.MarkerOverlay
import com.evbevel.auty.activities.MapSelectionActivity
import com.evbevel.auty.activities.MapTripActivity
import com.evbevel.auty.activities.MapTripReservaActivity

/**
 * Animator update listener whose action on [target] is chosen by [branch].
 */
class SwitchAnimatorUpdateListener(
    val target: Any?,
    val branch: Int
) : ValueAnimator.AnimatorUpdateListener {

    // The view is not used; this form only invalidates the parent of the holder's view.
    constructor(holder: FixedFareHolder, view: View) : this(holder, 5)

    /**
     * The target's type must match the branch, and animatedValue must be a Float, or the casts
     * throw ClassCastException.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (branch) {
            0 -> {
                val view = (target as MapSelectionActivity).binding.costoTextView
                // toInt truncates toward zero, so 12345.9 shows as "$ 12,345", grouped by the
                // default locale.
                val currentLimit = (animation.animatedValue as Float).toInt()
                (view as TextView).text = "$ ${String.format("%,d", currentLimit)}"
            }
            1 -> {
                val binding = (target as MapTripActivity).binding
                binding.contenidoRuLayout.alpha = animation.animatedValue as Float
            }
            2 -> {
                val binding = (target as MapTripReservaActivity).binding
                binding.contenidoRuLayout.alpha = animation.animatedValue as Float
            }
            3 -> {
                val overlay = target as MarkerOverlay
                val f = (animation.animatedValue as Float).toFloat()
                // The animated fraction is scaled to an alpha of 0 to 255, so 0.5 gives 127.
                overlay.overlayView.setAlpha((255.0f * f).toInt())
                overlay.x = f
            }
            4 -> {
                (target as TextView?)?.let { textView ->
                    val originalPrice: Float = (animation.animatedValue as Float).toFloat()
                    val intPrice: Int = originalPrice.toInt()
                    val formattedPrice: String = String.format("%,d", intPrice)
                    // Commas from the grouping become dots: with comma grouping, 1234567 gives
                    // "1,234,567" and then "1.234.567".
                    val europeanPrice: String = formattedPrice.replace(",", ".")
                    textView.text = "$ $europeanPrice"
                }
            }
            5 -> {
                // The holder's mapHolder must be a FareMapHolder, and the map view must have a
                // View parent at this point.
                val mapHolder = (target as FixedFareHolder).mapHolder as FareMapHolder
                val mapView = mapHolder.mapView
                val parent: ViewParent = mapView.parent
                (parent as View).invalidate()
            }
            else -> {
                val view2 = (target as FadeTarget2).view
                view2.alpha = (animation.animatedValue as Float).toFloat()
            }
        }
    }
}

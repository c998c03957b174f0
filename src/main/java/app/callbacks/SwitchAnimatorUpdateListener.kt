/*
 * Applies each frame of a float ValueAnimator to a screen, and the branch chosen at construction
 * decides the target's type and whether the value drives a price label or a layout's alpha. A
 * branch with no case ignores the frame.
 */
package app.callbacks

import android.animation.ValueAnimator
import android.widget.TextView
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

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (branch) {
            0 -> {
                val view = (target as MapSelectionActivity).binding.costoTextView
                // The float is truncated toward zero, so 1234.9 shows as "$ 1,234", grouped by the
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
            4 -> {
                (target as TextView?)?.let { textView ->
                    val originalPrice: Float = (animation.animatedValue as Float).toFloat()
                    val intPrice: Int = originalPrice.toInt()
                    val formattedPrice: String = String.format("%,d", intPrice)
                    // Grouping commas become dots, so 1234567 formatted as "1,234,567" shows as "$
                    // 1.234.567".
                    val europeanPrice: String = formattedPrice.replace(",", ".")
                    textView.text = "$ $europeanPrice"
                }
            }
        }
    }
}

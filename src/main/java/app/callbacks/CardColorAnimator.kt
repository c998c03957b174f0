/*
 * Applies each frame of a color animation to a card: the animator's current value is cast to a
 * packed color Int and set as the card background, whatever the mode.
 */
package app.callbacks

import android.animation.ValueAnimator
import com.google.android.material.card.MaterialCardView
import com.evbevel.auty.activities.MapTripGruaActivity

class CardColorAnimator(val card: MaterialCardView, val mode: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                MapTripGruaActivity.DEFAULT_ZERO
                // The animator must produce Int color values, because any other type makes this
                // cast throw.
                card.setCardBackgroundColor(animation.animatedValue as Int)
            }
            else -> {
                card.setCardBackgroundColor(animation.animatedValue as Int)
            }
        }
    }
}

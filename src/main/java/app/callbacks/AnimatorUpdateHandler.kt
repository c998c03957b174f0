/*
 * Applies each frame of a ValueAnimator to one view, and the integer mode picks which property
 * gets the animated value. Modes 0 and 3 and any unknown mode set alpha. Modes 1, 2 and 8 set both
 * scales to the same value. Mode 4 sets horizontal translation, and modes 5, 6 and 7 rewrite the
 * layout width or height.
 */
package app.callbacks

import android.animation.ValueAnimator
import android.view.View

class AnimatorUpdateHandler(private val target: View, private val mode: Int) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(anim: ValueAnimator) {
            when (mode) {
            // The animator must produce Float values in every mode except 5, 6 and 7, which need
            // Int values; a mismatch fails the cast on the first frame.
            0 -> target.alpha = anim.animatedValue as Float
            1 -> { val v = anim.animatedValue as Float; target.scaleX = v; target.scaleY = v }
            2 -> { target.scaleX = anim.animatedValue as Float; target.scaleY = anim.animatedValue as Float }
            3 -> target.alpha = anim.animatedValue as Float
            4 -> target.translationX = anim.animatedValue as Float
            // The params object is assigned back to the view so the new width takes effect.
            5 -> { val lp = target.layoutParams; lp.width = anim.animatedValue as Int; target.layoutParams = lp; target.requestLayout() }
            6 -> { val lp = target.layoutParams; lp.width = anim.animatedValue as Int; target.layoutParams = lp; target.requestLayout() }
            7 -> { val lp = target.layoutParams; lp.height = anim.animatedValue as Int; target.layoutParams = lp }
            8 -> { val v = anim.animatedValue as Float; target.scaleX = v; target.scaleY = v }
            else -> target.alpha = anim.animatedValue as Float
        }
        }
}

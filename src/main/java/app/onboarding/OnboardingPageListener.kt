package app.onboarding

import android.view.View
import com.evbevel.auty.activities.OnboardingActivity
import java.util.ConcurrentModificationException

// mode 0: dispatches to a list of callbacks; mode 1: updates the onboarding dots and buttons;
// other modes: refresh the adapter's fragment lifecycle
class OnboardingPageListener(val target: Any, val mode: Int) : L0.j_2() {

    /**
     * Starts with room for three callbacks in dispatch mode.
     */
    constructor() : this(ArrayList<L0.j_2>(3), 0)

    /**
     * Mode 1 ignores this event; mode 0 forwards it, and every other mode refreshes the adapter.
     */
    override fun a(state: Int) {
        when (mode) {
            // Callbacks are iterated directly, so adding or removing one while dispatching trips
            // ConcurrentModificationException, rethrown with a clearer message.
            0 -> try {
                for (callback in target as ArrayList<L0.j_2>) {
                    callback.a(state)
                }
            } catch (e: ConcurrentModificationException) {
                throw IllegalStateException(
                    "Adding and removing callbacks during dispatch to callbacks is not" + " supported",
                    e
                )
            }
            2 -> (target as androidx.viewpager2.adapter.b_2).b(false)
        }
    }

    /**
     * Only mode 0 reacts to scrolling offsets.
     */
    override fun b(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        when (mode) {
            0 -> try {
                for (callback in target as ArrayList<L0.j_2>) {
                    callback.b(position, positionOffset, positionOffsetPixels)
                }
            } catch (e: ConcurrentModificationException) {
                throw IllegalStateException(
                    "Adding and removing callbacks during dispatch to callbacks is not" + " supported",
                    e
                )
            }
        }
    }

    override fun c(position: Int) {
        when (mode) {
            0 -> try {
                for (callback in target as ArrayList<L0.j_2>) {
                    callback.c(position)
                }
            } catch (e: ConcurrentModificationException) {
                throw IllegalStateException(
                    "Adding and removing callbacks during dispatch to callbacks is not" + " supported",
                    e
                )
            }
            // Each page change resizes every dot: the selected one is 10dp and the others 8dp,
            // converted with the screen density, e.g. 10dp at density 2.75 gives 27px.
            1 -> {
                val activity = target as OnboardingActivity
                activity.dots.forEachIndexed { index, dot ->
                    val isSelected = index == position
                    val dotSize = if (isSelected) 10 else 8
                    val dotParams = dot.layoutParams
                    dotParams.height = (dotSize * activity.resources.displayMetrics.density).toInt()
                    // Width copies height to keep dots square.
                    dotParams.width = dotParams.height
                    // Reassigning layoutParams is what makes the view apply the new size.
                    dot.layoutParams = dotParams
                    // Selected / unselected dot drawables
                    dot.setBackgroundResource(
                        if (isSelected) 2131230910 else 2131230914
                    )
                }
                // The last page swaps the label to "Empezar" and hides skip; an empty page list
                // has lastIndex -1, so no position matches.
                activity.btnContinue.text = if (position == activity.pages.lastIndex) "Empezar" else "Continuar"
                activity.btnSkip.visibility = if (position == activity.pages.lastIndex) View.GONE else View.VISIBLE
            }
            else -> (target as androidx.viewpager2.adapter.b_2).b(false)
        }
    }

}

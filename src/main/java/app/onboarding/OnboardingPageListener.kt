/*
 * Serves as a ViewPager2 page-change callback whose behaviour depends on mode. In mode 0, target
 * is a list and each event goes to every callback in list order; the no-argument constructor
 * starts that list empty with room for three. In mode 1, target is the OnboardingActivity and only
 * page selection matters. The selected dot grows and swaps its drawable, and the buttons change on
 * the last slide.
 */
package app.onboarding

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.evbevel.auty.activities.OnboardingActivity
import java.util.ConcurrentModificationException

// mode 0: dispatches to a list of callbacks; mode 1: updates the onboarding dots and buttons
class OnboardingPageListener(val target: Any, val mode: Int) : ViewPager2.OnPageChangeCallback() {

    /**
     * The list starts empty, so nothing is forwarded until callbacks are added to target.
     */
    constructor() : this(ArrayList<ViewPager2.OnPageChangeCallback>(3), 0)

    /**
     * Only mode 0 reacts to scroll state changes.
     */
    override fun onPageScrollStateChanged(state: Int) {
        when (mode) {
            0 -> try {
                for (callback in target as ArrayList<ViewPager2.OnPageChangeCallback>) {
                    callback.onPageScrollStateChanged(state)
                }
            } catch (e: ConcurrentModificationException) {
                // The list is iterated directly, so a callback that adds or removes entries while
                // events are being dispatched causes ConcurrentModificationException, which is
                // rethrown here with a clearer message.
                throw IllegalStateException(
                    "Adding and removing callbacks during dispatch to callbacks is not" + " supported",
                    e
                )
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Mode 1 ignores scroll offsets and updates only when a page is selected.
        when (mode) {
            0 -> try {
                for (callback in target as ArrayList<ViewPager2.OnPageChangeCallback>) {
                    callback.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }
            } catch (e: ConcurrentModificationException) {
                throw IllegalStateException(
                    "Adding and removing callbacks during dispatch to callbacks is not" + " supported",
                    e
                )
            }
        }
    }

    override fun onPageSelected(position: Int) {
        when (mode) {
            0 -> try {
                for (callback in target as ArrayList<ViewPager2.OnPageChangeCallback>) {
                    callback.onPageSelected(position)
                }
            } catch (e: ConcurrentModificationException) {
                throw IllegalStateException(
                    "Adding and removing callbacks during dispatch to callbacks is not" + " supported",
                    e
                )
            }
            1 -> {
                val activity = target as OnboardingActivity
                // Every dot is reset on each selection, so the previously selected dot shrinks
                // back without being tracked.
                activity.indicadores.forEachIndexed { index, dot ->
                    val isSelected = index == position
                    val dotSize = if (isSelected) 10 else 8
                    val dotParams = dot.layoutParams
                    // Converts dp to pixels: at density 2.0 the selected dot is 20 px and the
                    // others 16 px; at 1.5 they are 15 and 12, and toInt drops any fraction.
                    dotParams.height = (dotSize * activity.resources.displayMetrics.density).toInt()
                    // Width copies height so each dot stays square.
                    dotParams.width = dotParams.height
                    // Assigning the params back makes the view lay itself out again with the new
                    // size.
                    dot.layoutParams = dotParams
                    // Selected / unselected dot drawables
                    dot.setBackgroundResource(
                        if (isSelected) 2131230910 else 2131230914
                    )
                }
                // With three slides, position 2 shows "Empezar" and hides the skip button, while
                // positions 0 and 1 show "Continuar" and keep skip visible.
                activity.btnContinue.text = if (position == activity.slides.lastIndex) "Empezar" else "Continuar"
                activity.btnSkip.visibility = if (position == activity.slides.lastIndex) View.GONE else View.VISIBLE
            }
        }
    }

}

/*
 * Click listener for the onboarding screen: mode 0 moves the pager forward one slide and finishes
 * on the last slide; any other mode finishes onboarding at once.
 */
package app.callbacks

import android.view.View
import com.evbevel.auty.activities.OnboardingActivity

class OnboardingClickListener(val activity: OnboardingActivity, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                // Go to the next slide, or finish on the last one
                val currentItem = activity.pager.currentItem
                // With 3 slides lastIndex is 2, so clicks on pages 0 and 1 advance and a click on
                // page 2 finishes; an empty slides list has lastIndex -1 and finishes immediately.
                if (currentItem < activity.slides.lastIndex) {
                    activity.pager.currentItem = currentItem + 1
                } else {
                    activity.finishOnboarding()
                }
            }
            else -> {
                activity.finishOnboarding()
            }
        }
    }
}

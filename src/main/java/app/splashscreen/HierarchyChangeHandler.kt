package app.splashscreen

import android.view.View
import android.view.ViewGroup
import android.window.SplashScreenView
import com.evbevel.auty.activities.SplashActivity

/**
 * Watches the activity's decor view until the platform splash view is added to it, then stops watching.
 */
class HierarchyChangeHandler(val owner: Any, val activity: SplashActivity) : ViewGroup.OnHierarchyChangeListener {
    override fun onChildViewAdded(parent: View?, child: View?) {
        // It detaches itself at the first splash view, so later additions aren't watched.
        if (child is SplashScreenView) {
            (activity.window.decorView as ViewGroup).setOnHierarchyChangeListener(null)
        }
    }

    override fun onChildViewRemoved(parent: View?, child: View?) {
    }
}

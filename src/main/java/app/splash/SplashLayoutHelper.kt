/*
 * Applies the post-splash theme to a splash activity, then installs a hierarchy listener on the
 * window's decor view so that changes to its children reach the shared handler.
 */
package app.splash

import android.util.TypedValue
import android.view.ViewGroup
import app.compat.TaggedWrapper
import app.splashscreen.HierarchyChangeHandler
import com.evbevel.auty.activities.SplashActivity

class SplashLayoutHelper(activity: SplashActivity) : TaggedWrapper(activity, 14) {
    @JvmField
    val hierarchyListener = HierarchyChangeHandler(this, activity)

    override fun applySplashTheme() {
        val splashActivity = _value as SplashActivity
        val theme = splashActivity.theme
        applyPostSplashTheme(theme, TypedValue())

        with(splashActivity.window.decorView as ViewGroup) {
            setOnHierarchyChangeListener(hierarchyListener)
        }
    }
}

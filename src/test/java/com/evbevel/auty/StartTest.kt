/*
 * Checks that the process runs AutyApplication and that the launcher intent names SplashActivity,
 * then builds that screen under Robolectric. The logo must be visible and imageA must hold a
 * drawable right away, and after 2.2 seconds of the main looper's clock the title must read the
 * given text.
 */
package com.evbevel.auty

import android.view.View
import org.robolectric.RuntimeEnvironment
import com.evbevel.auty.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherShowsSplashAndItsDefaultTitle() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is AutyApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        assertNotNull(launch)
        assertEquals(SplashActivity::class.java.name, launch!!.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val title = splash.findViewById<android.widget.TextView>(R.id.title)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.logo).visibility)
        assertNotNull(splash.findViewById<android.widget.ImageView>(R.id.imageA).drawable)

        // Runs work posted within 2200 ms of the looper's clock, so the title read below reflects
        // whatever was scheduled in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200))
        assertEquals("Tu viaje te espera con autoproxY", title.text.toString())
    }
}

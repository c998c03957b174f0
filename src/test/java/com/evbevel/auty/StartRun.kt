package com.evbevel.auty

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

/**
 * The README's start command (not part of the test suite): starts the manifest's launcher under
 * Robolectric and prints the visible texts of each screen as the app moves on.
 */
@RunWith(RobolectricTestRunner::class)
class StartRun {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        var shown = ""
        // Reads the "steps" system property, default 20. At 500 ms a step, the default covers 10 s
        // of app time.
        for (step in 0 until (System.getProperty("steps") ?: "20").toInt()) {
            if (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<out Activity>
                // Each started screen replaces the watched one; the previous one is not destroyed.
                activity = Robolectric.buildActivity(type, intent).setup().get()
                println("== ${type.simpleName}")
                shown = ""
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            val now = TestApp.visibleTexts(activity!!).joinToString("\n")
            // Prints only when the texts change, stamped with elapsed looper time.
            if (now != shown) println("-- at ${(step + 1) * 500} ms\n$now")
            shown = now
            // Consumes the started intent; null keeps watching the current screen.
            intent = shadowOf(activity).nextStartedActivity
        }
    }
}

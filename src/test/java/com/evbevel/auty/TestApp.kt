package com.evbevel.auty

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID

/** What the job tests share: clean stand-in stores, a signed-in client, the main looper's clock, started screens. */
object TestApp {
    /** Empties the in-memory Firestore and Realtime Database and signs out (their state is process-wide). */
    fun reset() {
        // Installed first, so a background failure during reset cannot end the JVM.
        printBackgroundFailures()
        FirebaseAuth.getInstance().signOut()
        FirebaseFirestore.getInstance().clearPersistence()
        // Setting the root to null clears the whole Realtime Database, not one path.
        FirebaseDatabase.getInstance().getReference("/").setValue(null)
        // Lets the queued sign-out and clears finish before the test starts.
        idle()
    }

    /**
     * Firebase's sessions client fails on a background thread under Robolectric, and Crashlytics' handler ends the test
     * JVM over it (System.exit when no default handler was set before the app started): such failures are printed.
     */
    fun printBackgroundFailures() = Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }

    /** Creates and signs in a client with a verified e-mail; returns its uid. */
    fun signIn(email: String = "cliente-${UUID.randomUUID()}@correo.co", password: String = "secreto1"): String {
        val auth = FirebaseAuth.getInstance()
        // The task is not awaited and currentUser is read at once. This needs an auth that signs
        // in before returning.
        auth.createUserWithEmailAndPassword(email, password)
        val user = auth.currentUser!!
        user.sendEmailVerification()
        // Applying the last code sent to this address marks it verified. The !! throws if no code
        // was sent.
        auth.applyActionCode(auth.getLastCodeSentTo(email)!!)
        // Reload so currentUser reports the verified flag.
        user.reload()
        idle()
        return user.uid
    }

    /** Sets the device's location, as the GPS would report it, and lets the app take it in. */
    fun locate(lat: Double, lng: Double, bearing: Float = 0f) {
        val lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        // The provider is enabled before the fix is simulated, so GPS listeners receive it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER)
            .apply { latitude = lat; longitude = lng; this.bearing = bearing; time = System.currentTimeMillis() })
        // Gives the app 100 ms of looper time to take the fix in.
        idle(100)
    }

    /** Runs the main looper for [ms] milliseconds of the app's clock. */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper until [done] holds, giving background threads up to [seconds] of real time. */
    fun waitFor(seconds: Long = 20, done: () -> Boolean): Boolean {
        // The deadline is wall-clock time, because background threads do not follow the looper's
        // clock.
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            // Returns false instead of throwing; callers must assert the result.
            if (System.currentTimeMillis() > end) return false
            // Sleeping lets background threads progress; idle then runs what they posted to the
            // main looper.
            Thread.sleep(20)
            idle(100)
        }
        return true
    }

    /**
     * Idles after setup, so work posted during creation has run.
     */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    /** The next screen [activity] started, or null. */
    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** The texts [activity] shows now, in layout order. */
    fun visibleTexts(activity: Activity): List<String> = mutableListOf<String>().also { collect(activity.window.decorView, it) }

    private fun collect(view: View, texts: MutableList<String>) {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees are skipped
        // whole.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}

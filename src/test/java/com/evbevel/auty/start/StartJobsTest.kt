/*
 * Covers app start: where SplashActivity sends the user by onboarding flag, sign-in and the Remote
 * Config minimum version; the force-update gate; the three onboarding slides; the welcome screen's
 * buttons and legal links; and LegalActivity's page. Each test starts from a reset app with
 * auty_prefs cleared, and after each test cliente_min_version_code is published as 5, undoing the
 * 6 that the update-gate test publishes. Screens are checked by the intent they launch rather than
 * by following it.
 */
package com.evbevel.auty.start

import android.content.Intent
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.evbevel.auty.R
import com.evbevel.auty.TestApp
import com.evbevel.auty.activities.ForceUpdateActivity
import com.evbevel.auty.activities.LegalActivity
import com.evbevel.auty.activities.LogueoActivity
import com.evbevel.auty.activities.MainActivity
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.OnboardingActivity
import com.evbevel.auty.activities.RegistroActivity
import com.evbevel.auty.activities.SplashActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    companion object {
        /**
         * Runs once before any test of the class.
         */
        @BeforeClass @JvmStatic fun handler() = TestApp.printBackgroundFailures()
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; the onboarding_done flag the splash and onboarding use lives
     * in this file.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("auty_prefs", 0)

    @Before fun setUp() {
        TestApp.reset()
        // commit writes synchronously, so the flag is gone before any activity reads it.
        prefs.edit().clear().commit()
    }

    @After fun noUpdateRequired() = FirebaseRemoteConfig.getInstance().publish("cliente_min_version_code", 5L)

    /** Launches the splash, lets it type its title and check Remote Config, and returns the screen it opened. */
    private fun splashTarget(): String? {
        val splash = TestApp.start(SplashActivity::class.java)
        TestApp.idle(8000)
        assertTrue(splash.isFinishing)
        return TestApp.nextStarted(splash)?.component?.className
    }

    @Test
    fun splashRoutesToOnboardingThenWelcomeThenMap() {
        // With no flag and no user the splash goes to onboarding; with the flag set, to the
        // welcome screen; once signed in, to the map, so the steps must run in this order.
        assertEquals(OnboardingActivity::class.java.name, splashTarget())
        prefs.edit().putBoolean("onboarding_done", true).commit()
        assertEquals(MainActivity::class.java.name, splashTarget())
        TestApp.signIn()
        assertEquals(MapaActivity::class.java.name, splashTarget())
    }

    @Test
    fun updateGateBlocksOldVersionsAndOpensTheStore() {
        // A minimum of 6 sends this build to the update gate instead of any other screen.
        FirebaseRemoteConfig.getInstance().publish("cliente_min_version_code", 6L)
        assertEquals(ForceUpdateActivity::class.java.name, splashTarget())

        val gate = TestApp.start(ForceUpdateActivity::class.java)
        assertTrue(TestApp.visibleTexts(gate).contains("Actualización requerida"))
        // Back must not close the gate, so an outdated build cannot be dismissed past it.
        gate.onBackPressedDispatcher.onBackPressed()
        assertFalse(gate.isFinishing)
        gate.findViewById<View>(R.id.btnIr).performClick()
        val store = TestApp.nextStarted(gate)!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store is opened through a market: URI built from the app's own package name.
        assertEquals("market://details?id=${gate.packageName}", store.dataString)
    }

    @Test
    fun onboardingWalksThreeSlidesAndIsDoneOnce() {
        val onboarding = TestApp.start(OnboardingActivity::class.java)
        val next = onboarding.findViewById<TextView>(R.id.btnContinuar)
        assertEquals("Continuar", next.text.toString())
        // Each Continuar moves one slide; after two the last slide shows "Empezar" and the screen
        // is still open.
        next.performClick(); TestApp.idle(500)
        assertTrue(onboarding.findViewById<View>(R.id.dot2).isSelected)
        next.performClick(); TestApp.idle(500)
        assertEquals("Empezar", next.text.toString())
        assertFalse(onboarding.isFinishing)
        // The third click opens the welcome screen and stores onboarding_done.
        next.performClick()
        assertEquals(MainActivity::class.java.name, TestApp.nextStarted(onboarding)!!.component!!.className)
        assertTrue(prefs.getBoolean("onboarding_done", false))

        prefs.edit().clear().commit()
        val skipped = TestApp.start(OnboardingActivity::class.java)
        // Skipping from the first slide also stores the flag and finishes the screen.
        skipped.findViewById<View>(R.id.btnOmitir).performClick()
        assertTrue(skipped.isFinishing && prefs.getBoolean("onboarding_done", false))
    }

    /**
     * Sends a real down and up pair, 50 ms apart at (1, 1), through dispatchTouchEvent; unlike
     * performClick, this passes through any touch listener on the view.
     */
    private fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        TestApp.idle(300)
    }

    @Test
    fun welcomeButtonsOpenLoginAndRegistrationAndTheTermsLink() {
        val welcome = TestApp.start(MainActivity::class.java)
        tap(welcome.findViewById(R.id.primaryButton))
        assertEquals(LogueoActivity::class.java.name, TestApp.nextStarted(welcome)!!.component!!.className)
        tap(welcome.findViewById(R.id.secondaryButton))
        assertEquals(RegistroActivity::class.java.name, TestApp.nextStarted(welcome)!!.component!!.className)

        val legal = welcome.findViewById<TextView>(R.id.legalText).text as Spanned
        val links = legal.getSpans(0, legal.length, ClickableSpan::class.java)
        // The legal text must hold exactly two clickable spans, in this order, covering these
        // words.
        assertEquals(listOf("Términos", "Política de privacidad"), links.map { legal.subSequence(legal.getSpanStart(it), legal.getSpanEnd(it)).toString() })
        // The first span, "Términos", must open the url_terminos string.
        links[0].onClick(welcome.findViewById(R.id.legalText))
        assertEquals(welcome.getString(R.string.url_terminos), TestApp.nextStarted(welcome)!!.dataString)
    }

    @Test
    fun legalPageShowsTitleAndPageThenHidesItsProgress() {
        val url = "https://legal.example/terminos-cliente"
        val intent = Intent(RuntimeEnvironment.getApplication(), LegalActivity::class.java)
            .putExtra("extra_url", url).putExtra("extra_title", "Términos y Condiciones")
        val legal = TestApp.start(LegalActivity::class.java, intent)
        assertEquals("Términos y Condiciones", legal.supportActionBar!!.title)
        val web = legal.findViewById<WebView>(R.id.webView)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        val progress = legal.findViewById<View>(R.id.progressIndicator)
        assertEquals(View.VISIBLE, progress.visibility)
        // Calling onPageFinished on the WebViewClient the screen registered stands for the page
        // loading, which must hide the progress indicator.
        shadowOf(web).webViewClient.onPageFinished(web, url)
        assertEquals(View.GONE, progress.visibility)
    }
}

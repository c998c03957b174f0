/*
 * Performs one deferred action chosen by an integer kind, unchecked-casting target and arg to the
 * types that branch needs, so whoever posts it must pair each kind with matching objects or run()
 * throws ClassCastException. Kinds 5, 7 and 8 reset a pressed view's scale and open
 * SolicitudActivity. The other kinds fade in status text, restyle a Places autocomplete widget,
 * start the splash text sequence or finish a scheduler job.
 */
package app.dispatch2

import android.app.job.JobParameters
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.callbacks.SplashNavigationAction
import app.helpers.AppHelper
import helpers.SplashTypingRunnable

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.libraries.places.R
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.evbevel.auty.activities.MapSelectionActivity
import com.evbevel.auty.activities.MapTripGruaActivity
import com.evbevel.auty.activities.MapTripMudanzaActivity
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.MisReservasActivity
import com.evbevel.auty.activities.PerfilUsuarioActivity
import com.evbevel.auty.activities.SolicitudActivity
import com.evbevel.auty.activities.SplashActivity

import androidx.core.content.ContextCompat

import com.evbevel.auty.databinding.ActivitySplashBinding

import kotlin.jvm.internal.Ref

// Runs one of several deferred actions, selected by kind, on the given target and argument.
class DelayedAnimationRunnable(val kind: Int, val target: Any?, val arg: Any?) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // There is no else branch, so an unlisted kind such as 10 returns without doing anything.
        when (kind) {
            0 -> { (target as androidx.core.content.res.ResourcesCompat.FontCallback).onFontRetrieved(arg as Typeface) }
            1 -> {
                val ev = target as MotionEvent
                // Only action code 1, MotionEvent.ACTION_UP, fires the callback, so down and move
                // events are ignored.
                if (ev.action == 1) (arg as Function0<*>).invoke()
            }
            2 -> {
                val activity = target as MapSelectionActivity
                val fragment = arg as AutocompleteSupportFragment
                // Lookups use safe calls, so a fragment with no view yet or a missing child view
                // just skips those steps; any other exception is logged under UI_ERROR instead of
                // crashing.
                try {
                    val color = ContextCompat.getColor(activity, 2131099723)
                    val searchButton = fragment.view?.findViewById<ImageView>(R.id.places_autocomplete_search_button)
                    searchButton?.setImageResource(2131230993)
                    searchButton?.imageTintList = ColorStateList.valueOf(color)
                    val searchInput = fragment.view?.findViewById<TextView>(R.id.places_autocomplete_search_input)
                    searchInput?.textSize = 13f
                    searchInput?.setTextColor(Color.parseColor("#0F172A"))
                    searchInput?.setHintTextColor(Color.parseColor("#94A3B8"))
                    // Zero padding on every side removes the input's default inset.
                    searchInput?.setPadding(0, 0, 0, 0)
                } catch (e: Exception) {
                    AppHelper.logger.logError("UI_ERROR", e)
                }
            }
            3 -> {
                val activity = target as MapTripGruaActivity
                // The text is set before the 200 ms fade to full alpha, so the new message is what
                // fades in.
                activity.binding.statusText.text = arg as String
                activity.binding.statusText.animate().alpha(1f).setDuration(200).start()
            }
            4 -> {
                val activity = target as MapTripMudanzaActivity
                // This works the same as kind 3, but on MapTripMudanzaActivity's binding.
                activity.binding.statusText.text = arg as String
                activity.binding.statusText.animate().alpha(1f).setDuration(200).start()
            }
            5 -> {
                val view = target as View
                // The pressed view returns to normal size over 120 ms, and SolicitudActivity is
                // launched from arg at once, without waiting for the animation to end.
                view.animate().scaleX(1f).scaleY(1f).setDuration(120).start()
                val activity = arg as MapaActivity
                activity.startActivity(Intent(activity, SolicitudActivity::class.java))
            }
            6 -> {
                val activity = target as MapaActivity
                // The message is skipped once the activity is finishing, so nothing is shown on a
                // closing screen.
                if (!activity.isFinishing) {
                    activity.showMessage(arg as String)
                }
            }
            7 -> {
                val view = target as View
                // This does the same scale reset and launch as kind 5, from MisReservasActivity.
                view.animate().scaleX(1f).scaleY(1f).setDuration(120).start()
                val activity = arg as MisReservasActivity
                activity.startActivity(Intent(activity, SolicitudActivity::class.java))
            }
            8 -> {
                val view = target as View
                // This does the same scale reset and launch as kind 5, from PerfilUsuarioActivity.
                view.animate().scaleX(1f).scaleY(1f).setDuration(120).start()
                val activity = arg as PerfilUsuarioActivity
                activity.startActivity(Intent(activity, SolicitudActivity::class.java))
            }
            9 -> {
                val binding = target as ActivitySplashBinding
                binding.splashText.alpha = 1f
                val textView = binding.splashText as TextView
                val activity = arg as SplashActivity
                val text = activity.getString(2131951901)
                val onFinished = SplashNavigationAction(activity, 0)
                val handler = Handler(Looper.getMainLooper())
                // A fresh IntRef starts at 0 and goes to SplashTypingRunnable with the same
                // main-thread handler, giving that runnable a mutable counter and a handler to
                // use. The SplashNavigationAction built with code 0 is what it receives as the
                // completion action.
                val index = Ref.IntRef()
                handler.post(SplashTypingRunnable(index, text, textView, handler, onFinished))
            }
            21 -> {
                val jobInfoSchedulerService = target as JobInfoSchedulerService
                val parameters = arg as JobParameters
                // Passing false tells JobScheduler that this job does not need to be rescheduled.
                jobInfoSchedulerService.jobFinished(parameters, false)
            }
        }
    }
}

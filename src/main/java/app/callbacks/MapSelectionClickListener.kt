/*
 * Handles the two buttons of the map selection screen, chosen by the action code given at
 * construction: code 0 adds one more intermediate stop field and any other code checks the route
 * and closes the screen with a result. Adding a stop creates a container view, attaches a new
 * place autocomplete fragment to it and gives the container to a MessageListener for that stop.
 * Continuing reads the activity's shared route state (coordinates, texts, coverage flag,
 * stopsById, routeCache, distance, duration and prices), packs it into an Intent and finishes the
 * activity.
 */
package app.callbacks

import android.content.Intent
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.helpers.Messages
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.evbevel.auty.activities.MapSelectionActivity
import com.evbevel.auty.models.ParadaCompleta
import app.listeners.MessageListener
import app.dispatch2.DelayedAnimationRunnable
import java.util.ArrayList

/**
 * Action is only compared with 0, so every other value acts as the continue button.
 */
class MapSelectionClickListener(private val activity: MapSelectionActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = this.activity
        when (action) {
            0 -> {
                // The limit is three stops, counted by the entries in stopsById.
                if (activity.stopsById.size >= 3) {
                    Messages.showWarning("Máximo 3 paradas intermedias", activity)
                } else {
                    // Press feedback: the card shrinks to 96% over 80 ms, then returns to full
                    // size over another 80 ms.
                    activity.binding.cardAddStop.animate().scaleX(0.96f).scaleY(0.96f).setDuration(80).withEndAction {
                            activity.binding.cardAddStop.animate().scaleX(1f).scaleY(1f).setDuration(80).start()
                        }.start()

                    // Each stop gets its own container with a generated id, because the fragment
                    // transaction below needs a distinct view id to attach to.
                    val containerView = FrameLayout(activity)
                    containerView.id = View.generateViewId()
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row fills the width; the
                    // 4-unit margins are pixels.
                    val params = LinearLayout.LayoutParams(-1, -2)
                    params.setMargins(0, 4, 0, 4)
                    containerView.layoutParams = params
                    activity.binding.stopsContainer.addView(containerView)
                    // The row starts transparent and 20 px to the right, then fades and slides in
                    // over 250 ms with a slight overshoot.
                    containerView.alpha = 0.0f
                    containerView.translationX = 20.0f
                    containerView.animate().alpha(1.0f).translationX(0.0f).setDuration(250).setInterpolator(
                        OvershootInterpolator(0.8f)).start()

                    val fragment = AutocompleteSupportFragment.newInstance()
                    activity.supportFragmentManager.beginTransaction().add(containerView.id, fragment).commit()

                    fragment.view?.post(DelayedAnimationRunnable(2, activity, fragment))

                    fragment.setHint("Añadir parada intermedia...")
                    fragment.setPlaceFields(listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS))

                    fragment.setOnPlaceSelectedListener(MessageListener(7, activity, containerView))
                }
            }
            else -> {
                // Both endpoints must be set before coverage is even checked.
                if (activity.originLatLng != null && activity.destinationLatLng != null) {
                    // Outside coverage the method returns before the result is built.
                    if (!activity.inCoverage) {
                        Messages.showWarning("Origen o destino fuera de la zona de cobertura de Viajora.", activity)
                        MapSelectionActivity.shake(activity.binding.btnContinue)
                        return
                    }

                    activity.binding.btnContinue.animate().scaleX(0.96f).scaleY(0.96f).setDuration(80).withEndAction {
                            activity.binding.btnContinue.animate().scaleX(1f).scaleY(1f).setDuration(80).start()
                        }.start()

                    // The stop list is rebuilt from stopsById on every tap, and entries whose
                    // coordinate is still null are skipped.
                    val stopsForResult = ArrayList<ParadaCompleta>()

                    activity.stopsById.entries.forEach { entry ->
                        val markerLatLng = entry.value

                        if (markerLatLng != null) {
                            val stopId = entry.key
                            // The name is looked up in routeCache under the same key, falling back
                            // to "Parada" when none is cached.
                            val stopName = activity.routeCache[stopId] ?: "Parada"

                            // The order index is the list size before adding, so kept stops are
                            // numbered without gaps: with entries A (null), B and C, B gets 0 and
                            // C gets 1.
                            stopsForResult.add(
                                ParadaCompleta(stopName, markerLatLng.latitude, markerLatLng.longitude, stopsForResult.size)
                            )
                        }
                    }

                    val resultIntent = Intent()
                    resultIntent.putExtra("origin_name", activity.originText)
                    resultIntent.putExtra("origin_lat", activity.originLatLng?.latitude ?: 0.0)
                    resultIntent.putExtra("origin_lng", activity.originLatLng?.longitude ?: 0.0)
                    resultIntent.putExtra("dest_name", activity.destinationText)
                    resultIntent.putExtra("dest_lat", activity.destinationLatLng?.latitude ?: 0.0)
                    resultIntent.putExtra("dest_lng", activity.destinationLatLng?.longitude ?: 0.0)

                    resultIntent.putParcelableArrayListExtra("stops", stopsForResult)

                    resultIntent.putExtra("distance_km", activity.distanceKm)
                    resultIntent.putExtra("duration_minutes", activity.durationMinutes.toInt())
                    // The price sent is the midpoint of the range, for example 10000 and 15000
                    // give 12500.
                    resultIntent.putExtra("final_price", (activity.priceMin + activity.priceMax) / 2)

                    // -1 is Activity.RESULT_OK; the result is set before finish() so the calling
                    // screen receives it.
                    activity.setResult(-1, resultIntent)
                    activity.finish()
                } else {
                    Messages.showWarning("Debes marcar origen y destino", activity)
                    MapSelectionActivity.shake(activity.binding.btnContinue)
                }
            }
        }
    }
}

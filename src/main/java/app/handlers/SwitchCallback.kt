/*
 * Handles two kinds of UI events in one object: bottom navigation taps and map camera idle events.
 * For navigation, target must be the BottomNavigationView and extra the hosting activity. The kind
 * value picks which activity type extra is cast to and which screens each item opens. For camera
 * idle the roles swap: extra must be the GoogleMap and target the MapTripMudanzaActivity whose
 * origin marker is resized. Passing mismatched objects fails with a ClassCastException at the
 * first cast.
 */
package app.handlers

import app.callbacks.ViewAnimationRunnable
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.view.animation.OvershootInterpolator
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.evbevel.auty.R
import com.evbevel.auty.activities.HistorialActivity
import com.evbevel.auty.activities.MapTripMudanzaActivity
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.MisReservasActivity
import com.evbevel.auty.activities.PerfilUsuarioActivity
import kotlin.math.pow

/**
 * kind is read only by the navigation handler, where 2, 3 and any other value select three
 * different host activities and animation variants.
 */
class SwitchCallback(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val extra: Any?
) :
    NavigationBarView.OnItemSelectedListener, GoogleMap.OnCameraIdleListener {

    // Pops the tapped bottom navigation item with a short overshoot animation
    private fun animateNavSelection(navigation: BottomNavigationView, itemId: Int, variant: Int) {
        val view: View? = navigation.findViewById(itemId)
        // An item id with no matching view in the bar is skipped silently.
        if (view != null) {
            // The interpolator carries the view past 1.15 before it settles there. What happens
            // after the 200 ms is left to ViewAnimationRunnable with the given variant.
            view.animate().scaleX(1.15f).scaleY(1.15f).setDuration(200L)
                .setInterpolator(OvershootInterpolator(1.5f)).withEndAction(ViewAnimationRunnable(view, variant))
                .start()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val activity = extra
        // Every branch animates first, so the item pops even when the handler returns false and
        // the bar keeps its old selection.
        return when (kind) {
            2 -> {
                animateNavSelection(
                    target as BottomNavigationView, item.itemId, 1
                )
                when (item.itemId) {
                    R.id.nav_reservas -> {
                        val a = activity as MapaActivity
                        a.startActivity(Intent(a, MisReservasActivity::class.java))
                        true
                    }

                    R.id.nav_historial -> {
                        val a = activity as MapaActivity
                        a.startActivity(Intent(a, HistorialActivity::class.java))
                        true
                    }

                    R.id.nav_perfil -> {
                        val a = activity as MapaActivity
                        a.startActivity(Intent(a, PerfilUsuarioActivity::class.java))
                        true
                    }

                    // Returning true keeps the current screen's item selected without starting
                    // anything.
                    R.id.nav_ofertas -> true // Already on this screen
                    else -> false
                }
            }

            3 -> {
                animateNavSelection(
                    target as BottomNavigationView, item.itemId, 2
                )
                val a = activity as MisReservasActivity
                when (item.itemId) {
                    R.id.nav_ofertas -> {
                        val intent = Intent(a, MapaActivity::class.java)
                        // CLEAR_TOP with SINGLE_TOP brings an existing MapaActivity in the task to
                        // the front and removes the activities above it, instead of stacking a new
                        // copy. Finishing this screen then drops it as well.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        a.startActivity(intent)
                        a.finish()
                        true
                    }

                    R.id.nav_historial -> {
                        a.startActivity(Intent(a, HistorialActivity::class.java))
                        true
                    }

                    R.id.nav_perfil -> {
                        a.startActivity(Intent(a, PerfilUsuarioActivity::class.java))
                        true
                    }

                    R.id.nav_reservas -> true // Already on this screen
                    else -> false
                }
            }

            else -> {
                animateNavSelection(
                    target as BottomNavigationView, item.itemId, 3
                )
                // Unlike kind 3, this branch finishes the profile screen on every navigation away,
                // so the profile never stays underneath the opened screen.
                val a = activity as PerfilUsuarioActivity
                when (item.itemId) {
                    R.id.nav_ofertas -> {
                        val intent = Intent(a, MapaActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        a.startActivity(intent)
                        a.finish()
                        true
                    }

                    R.id.nav_reservas -> {
                        a.startActivity(Intent(a, MisReservasActivity::class.java))
                        a.finish()
                        true
                    }

                    R.id.nav_historial -> {
                        a.startActivity(Intent(a, HistorialActivity::class.java))
                        a.finish()
                        true
                    }

                    R.id.nav_perfil -> {
                        true // Already on this screen
                    }

                    else -> false
                }
            }
        }
    }

    override fun onCameraIdle() {
        // Here extra holds the map, the reverse of the navigation handler, where extra is the
        // activity.
        val cameraPosition: CameraPosition? = (extra as GoogleMap).cameraPosition
        // With no camera position the zoom falls back to 16, which yields the base 70 px size.
        val zoom = if (cameraPosition != null) cameraPosition.zoom else 16.0f

        val activity = target as MapTripMudanzaActivity
        // If there is no marker yet, nothing is resized, and a later idle event tries again.
        val marker: Marker? = activity.originMarker
        if (marker != null) {
            // Escalamos el tamaño del marcador (70px a zoom 16) por 2^(zoom - 16), limitado a 40..130
            val scale = 2.0.pow((zoom - 16).toDouble()).toFloat()
            // Examples: zoom 17 gives scale 2 and 140 px, clamped to 130. Zoom 15 gives 35 px,
            // raised to 40. Zoom 16.5 gives about 98.99, which toInt truncates to 98.
            val scaledSize: Int = (70f * scale).toInt().coerceIn(40, 130)

            // A new descriptor is built from the bitmap on each idle event, so the icon follows
            // every zoom change.
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(activity.createDrawableBitmap(scaledSize)))
        }
    }
}

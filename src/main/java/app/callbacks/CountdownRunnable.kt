/*
 * Animates map markers as a pulsing blue dot. In mode 0, each run steps a shared alpha value and
 * redraws a two-circle bitmap. It sets that bitmap as the icon of every marker in the activity's
 * markers map, then re-posts itself on the activity's handler. The alpha and its direction live in
 * the two Ref objects, so they persist between runs.
 */
package app.callbacks

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.evbevel.auty.activities.SolicitudActivity

import kotlin.jvm.internal.Ref

class CountdownRunnable : Runnable {
    /**
     * Mode fixed at construction. Only 0 does work in run, only 3 changes toString, and the
     * no-argument constructor sets 1.
     */
    val kind: Int
    var target: Any? = null
    var argument: Any? = null
    var owner: Any? = null

    constructor() {
        kind = 1
    }

    constructor(owner: Any?, target: Any?, argument: Any?, kind: Int) {
        this.kind = kind
        this.owner = owner
        this.target = target
        this.argument = argument
    }

    constructor(activity: SolicitudActivity, alphaState: Ref.IntRef, pulseToggle: Ref.BooleanRef) {
        kind = 0
        target = activity
        argument = alphaState
        owner = pulseToggle
    }

    override fun run() {
        when (kind) {
            0 -> {
                val activity = target as SolicitudActivity
                // Ends the loop: once the activity is finishing, nothing is re-posted.
                if (activity.isFinishing) return
                
                val toggle = owner as Ref.BooleanRef
                val state = argument as Ref.IntRef
                
                // Animación de latido (Pulse)
                if (!toggle.element) state.element -= 3 else state.element += 3
                val alpha = state.element
                
                // Direction flips at the bounds. For example, alpha 12 going down becomes 9, which
                // is at most 10, so the next run climbs back to 12.
                if (alpha <= 10) toggle.element = true
                if (alpha >= 50) toggle.element = false

                val bmp = Bitmap.createBitmap(110, 110, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                
                val ring = Paint(Paint.ANTI_ALIAS_FLAG)
                ring.color = Color.argb(alpha, 10, 120, 242)
                canvas.drawCircle(55f, 55f, 54f, ring)
                
                val core = Paint(Paint.ANTI_ALIAS_FLAG)
                // The inner dot is 1.6 times as opaque as the ring, so alpha 40 gives 64. The cap
                // keeps the value Color.argb receives at 255 or below.
                val coreAlpha = (alpha * 1.6f).toInt()
                core.color = Color.argb(if (coreAlpha > 255) 255 else coreAlpha, 10, 120, 242)
                canvas.drawCircle(55f, 55f, 34f, core)
                
                val descriptor = BitmapDescriptorFactory.fromBitmap(bmp)
                activity.markers.values.forEach { (it as Marker).setIcon(descriptor) }

                // Schedules the next frame in 80 ms, reusing this instance so the Ref state
                // carries over.
                activity.handler.postDelayed(this, 80)
            }
            else -> Unit
        }
    }

    override fun toString(): String {
        return when (kind) {
            3 -> (argument as Runnable).toString() + "(scheduled in SynchronizationContext)"
            else -> super.toString()
        }
    }
}

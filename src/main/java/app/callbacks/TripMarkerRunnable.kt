/*
 * Runs one of five actions chosen by type. Four animate a pulsing map marker on a trip activity,
 * and one asks a callable cloud function for a payment transaction's status. Each pulse step moves
 * the marker, moves a shared Ref value up or down, sets a new icon and reposts itself every 80 ms.
 * The Ref objects carry the direction and the current value from one tick to the next. The loop
 * ends when the activity is finishing or the marker is null.
 */
package app.callbacks

import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.MapTripActivity
import com.evbevel.auty.activities.MapTripGruaActivity
import com.evbevel.auty.activities.MapTripMudanzaActivity
import com.evbevel.auty.activities.MapTripReservaActivity
import app.payment.PagoConfig
import app.payment.WompiPaymentManager
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * The fields are untyped and cast inside each branch, so callers must pass exactly the objects
 * that branch expects, or the cast throws.
 */
class TripMarkerRunnable(val extra: Any?, val target: Any?, val arg1: Any?, val arg2: Any?, val type: Int) : Runnable {

    /**
     * This constructor takes extra after arg2 and reorders it into the primary constructor.
     */
    constructor(target: Any?, arg1: Any?, arg2: Any?, extra: Serializable?, type: Int) : this(extra, target, arg1, arg2, type)

    /**
     * The type value picks which action runs; any value above 4 does nothing.
     */
    override fun run() = when (type) {
        0    -> runOriginPulse()
        1    -> runOriginPulseGrua()
        2    -> runDestPulseMudanza()
        3    -> runDestPulseReserva()
        4    -> runVerifyStatus()
        else -> Unit
    }

    private fun runOriginPulse() {
        val activity = target as MapTripActivity
        if (activity.isFinishing) return

        val marker = activity.pulseMarker ?: return
        marker.position = arg1 as LatLng
        val growing = extra as Ref.BooleanRef
        val alpha = arg2 as Ref.FloatRef
        // Alpha changes by 0.06 each tick, so going from 1 to 0 takes about 17 ticks, roughly 1.4
        // s. At each end it is clamped and the direction flips.
        val value = if (!growing.element) alpha.element - 0.06f else alpha.element + 0.06f
        alpha.element = value
        if (value <= 0f) {
            growing.element = true
            alpha.element = 0f
        }
        if (alpha.element >= 1f) {
            growing.element = false
            alpha.element = 1f
        }
        activity.pulseMarker?.setIcon(MapTripActivity.createPulseIcon(alpha.element))
        // Reposting from inside run keeps the animation going; the early returns above are where
        // this branch stops.
        activity.delayHandler.postDelayed(this, 80)
    }

    private fun runOriginPulseGrua() {
        val activity = target as MapTripGruaActivity
        if (!activity.isFinishing) {
            val marker = activity.dropoffMarker
            if (marker != null) {
                // The marker follows the driver's latest position when it is known, and otherwise
                // the point passed in arg1.
                marker.position = activity.currentDriverLatLng ?: arg1 as LatLng
                val growing = extra as Ref.BooleanRef
                val radius = arg2 as Ref.IntRef
                // Radius changes by 3 per tick and flips direction at 8 or below and at 45 or
                // above, with no clamping. For example, 44 goes to 47, which is drawn, and then
                // back down to 44.
                val value = if (!growing.element) radius.element - 3 else radius.element + 3
                radius.element = value
                if (value <= 8) growing.element = true
                if (value >= 45) growing.element = false
                activity.dropoffMarker?.setIcon(MapTripGruaActivity.circleIcon(value))
                activity.cleanupHandler.postDelayed(this, 80)
                return
            }
        }
        // When the loop stops, the activity's stored runnable is cleared.
        activity.markerRunnable = null
    }

    private fun runDestPulseMudanza() {
        val activity = target as MapTripMudanzaActivity
        if (!activity.isFinishing) {
            val marker = activity.destinationMarker
            if (marker != null) {
                marker.position = activity.pickupLatLng ?: arg1 as LatLng
                val growing = extra as Ref.BooleanRef
                val radius = arg2 as Ref.IntRef
                val value = if (!growing.element) radius.element - 3 else radius.element + 3
                radius.element = value
                if (value <= 8) growing.element = true
                if (value >= 45) growing.element = false
                activity.destinationMarker?.setIcon(MapTripMudanzaActivity.createPulseIcon(value))
                activity.delayHandler.postDelayed(this, 80)
                return
            }
        }
        activity.cameraHelper = null
    }

    private fun runDestPulseReserva() {
        val activity = target as MapTripReservaActivity
        if (!activity.isFinishing) {
            val marker = activity.pulseMarker
            if (marker != null) {
                marker.position = activity.lastDriverLocation ?: arg1 as LatLng
                val growing = extra as Ref.BooleanRef
                val radius = arg2 as Ref.IntRef
                val value = if (!growing.element) radius.element - 3 else radius.element + 3
                radius.element = value
                if (value <= 8) growing.element = true
                if (value >= 45) growing.element = false
                activity.pulseMarker?.setIcon(MapTripReservaActivity.createDotIcon(value))
                activity.mainHandler.postDelayed(this, 80)
                return
            }
        }
        // When this loop stops, pulseRunnable is cleared, the same way as in the tow branch.
        activity.pulseRunnable = null
    }

    private fun runVerifyStatus() {
        val manager = target as WompiPaymentManager
        if (manager.activity.isFinishing) return

        // The count goes up before the call, so failed requests are counted too.
        manager.attempts++
        val wompiId = arg1 as String?
        val config = arg2 as PagoConfig
        val reference = extra as String
        // The request sends wompiId, the trip id and the service name. Both listeners receive the
        // reference and this runnable.
        manager.functions.getHttpsCallable("consultarTransaccion")
            .call(mapOf(
                "wompiId" to wompiId,
                "idBooking" to config.idViaje,
                "servicio" to config.servicio))
            .addOnSuccessListener(SuccessDispatcher2(ResultCallback(4, reference, manager, wompiId, this), 17))
            .addOnFailureListener(SwitchFailureListener(manager, reference, this, 5))
    }
}

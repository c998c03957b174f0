/*
 * Holds a deferred action, picked by type code, that runs later as a zero-argument function. Code
 * 0 builds an Intent that opens the trip screen for a booking snapshot. Code 1 confirms an
 * assignment in the active-bookings fragment and replaces its offers listener. Any other code
 * hands sign-out to AuthManager.
 */
package app.callbacks

import android.content.Intent
import android.os.Parcelable
import com.google.firebase.firestore.DocumentSnapshot
import com.evbevel.auty.activities.MapTripActivity
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.ReservasActivasFragment
import com.evbevel.auty.provider.AuthManager

class DeferredAction(private val owner: Any, private val payload: Any, private val extra: Any?, private val type: Int) : () -> Any? {
    override fun invoke(): Any {
        when (type) {
            0 -> {
                val owner = owner as MapaActivity
                return Intent(owner, MapTripActivity::class.java).apply {
                    putExtra("idBooking", (payload as DocumentSnapshot).id)
                    @Suppress("UNCHECKED_CAST")
                    val stops = extra as ArrayList<Parcelable>?
                    if (!stops.isNullOrEmpty()) putParcelableArrayListExtra("intermediateStops", stops)
                    // The single-top flag reuses a MapTripActivity already at the top of the stack
                    // instead of starting a second one.
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
            }

            1 -> {
                val adapter = payload as String
                val fragment = owner as ReservasActivasFragment
                val name = extra as String
                fragment.showSnackbar("✅ ${fragment.capitalizeName(adapter)} asignado — espera a que inicie el viaje")
                // The previous listener is removed before the new one is stored, so only one
                // offers listener stays registered; remove is skipped when there is none.
                fragment.ofertasListener?.remove()
                fragment.ofertasListener = fragment.provider.listenOfertas(
                    name,
                    CardDeleteAction(5, fragment, name),
                    ReservasCancelAction(fragment, 1)
                )
                return Unit
            }

            else -> {
                // In this branch owner must be an IntRef and payload the AuthManager; extra is the
                // callback passed on to signOutWhenLast.
                @Suppress("UNCHECKED_CAST")
                val callback = extra as () -> Any?
                AuthManager.signOutWhenLast(owner as kotlin.jvm.internal.Ref.IntRef, payload as AuthManager, callback)
                return Unit
            }
        }
    }
}

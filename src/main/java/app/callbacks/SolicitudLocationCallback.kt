/*
 * Handles two asynchronous results for SolicitudActivity, selected by kind: a device location or
 * the user's Firestore document. A location becomes the trip origin, moves the map there and
 * starts the nearby-driver, operative-zone and driver queries; a pending destination is then shown
 * once. A document supplies the default payment method, which is written to the activity.
 */
package app.callbacks

import android.location.Location
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.R as PlacesR
import com.google.firebase.firestore.DocumentSnapshot
import com.evbevel.auty.R
import com.evbevel.auty.activities.SolicitudActivity

class SolicitudLocationCallback(
    val activity: SolicitudActivity,
    val kind: Int,
) : (Any?) -> Unit {

    // kind 0 receives the current location, any other kind the user's document
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> execute(p1 as Location?)
            else -> execute(p1 as DocumentSnapshot)
        }
    }

    /**
     * A null location leaves the map alone and only writes a notice into the place search box,
     * when its fragment view exists.
     */
    private fun execute(location: Location?) {
        if (location != null) {
            val latLng = LatLng(location.latitude, location.longitude)
            // This is set first because the camera target and the zone lookup below read it back
            // with !!.
            activity.originLatLng = latLng

            activity.map?.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder().target(activity.originLatLng!!).zoom(16f).tilt(20f).build()
                ),
                1200,
                null
            )

            val clat = location.latitude
            val clng = location.longitude
            // The search is launched on the activity's lifecycle scope, so it is tied to the
            // activity's lifecycle.
            activity.lifecycleScope.launch {
                nearbyDriversCoroutine(activity, LatLng(clat, clng))
            }

            val centro = activity.originLatLng!!
            activity.tariffProvider.getOperativeZone().addOnSuccessListener(SuccessDispatcher(29, ActivityCallback(16, activity, centro)))
                .addOnFailureListener(FailureHandler(activity, 9))

            activity.startDriverQuery()

            val destino = activity.iaDestination
            if (destino != null) {
                val mensaje = activity.getString(R.string.solicitud_destino_msg, destino)
                activity.showMessage(mensaje)
                activity.lifecycleScope.launch { showAddressCoroutine(activity, destino) }
                // Clearing it after use means the destination message and address lookup run only
                // for the first location fix that finds it set.
                activity.iaDestination = null
            }
        } else {
            val fragment = activity.currentPlaceFragment
            if (fragment != null && fragment.view != null) {
                val input = fragment.view?.findViewById<TextView>(PlacesR.id.places_autocomplete_search_input)
                input?.setText("Ubicación no disponible")
            }
        }
    }

    private fun execute(documentSnapshot: DocumentSnapshot) {
        val metodos = documentSnapshot.get("metodosPago") as? Map<*, *>
        // The method falls back to "Efectivo" when the map is absent, has no predeterminado key,
        // or holds a non-string value there.
        val seleccionado = metodos?.get("predeterminado") as? String ?: "Efectivo"
        activity.paymentMethod = seleccionado
        activity.updatePaymentMethod(seleccionado)
    }
}

/*
 * Handles a place-autocomplete pick: pickerType 0 sets the destination, and any other value sets
 * the origin. Each pick stores the coordinates and an address on the activity, starts a coverage
 * check, fills the panel text and places a marker. Once both ends are known, it launches
 * RouteCoroutine on the main dispatcher. Picker errors are only logged, labelled with the end that
 * failed.
 */
package app.callbacks

import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.databinding.ServicioGruaLayoutBinding
import app.helpers.Messages
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.material.card.MaterialCardView
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.evbevel.auty.activities.ServicioGruaActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ServicePlaceSelectionListener(private val activity: ServicioGruaActivity, private val pickerType: Int) : PlaceSelectionListener {
    override fun onPlaceSelected(place: Place) {
        when (pickerType) {
            0 -> {
                activity.destinationLatLng = place.latLng
                // The address falls back to the place name and then to a fixed label, so the text
                // field is never given null.
                activity.destinationAddress = place.address ?: place.name ?: "Destino Seleccionado"
                // The coverage check runs in its own coroutine, so the panel and the markers
                // update without waiting for it.
                activity.lifecycleScope.launch { checkCoverage(activity.destinationLatLng!!, activity, "destino") }
                val binding = activity.binding
                (binding.panel as ServicioGruaLayoutBinding).destinationText.setText(activity.destinationAddress)
                (binding.hintCard as MaterialCardView).visibility = View.GONE
                binding.panel.root.visibility = View.VISIBLE
                (binding.panel as ServicioGruaLayoutBinding).destinationDetails.visibility = View.VISIBLE
                activity.showDestinationMarker("destino", activity.destinationLatLng!!)
                // A route needs both ends, so without an origin the user is only warned and no
                // route is requested.
                if (activity.originLatLng != null && activity.destinationLatLng != null) {
                    activity.showOriginMarker("Origen", activity.originLatLng!!)
                    // The coordinates are copied into locals before the launch, so the route uses
                    // this pick's values even if another pick changes the fields in the meantime.
                    val origin = activity.originLatLng!!
                    val destination = activity.destinationLatLng!!
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        RouteCoroutine(
                            activity,
                            origin,
                            destination
                        ).run()
                    }
                } else {
                    Messages.showWarning("Define el origen primero", activity)
                }
            }
            else -> {
                activity.originLatLng = place.latLng
                activity.originAddress = place.address ?: place.name ?: "Ubicación seleccionada"
                activity.lifecycleScope.launch { checkCoverage(activity.originLatLng!!, activity, "origen") }
                val binding = activity.binding
                (binding.panel as ServicioGruaLayoutBinding).originText.setText(activity.originAddress)
                val googleMap = activity.googleMap
                // The camera zooms to the origin at level 16 only when the map reference is
                // non-null.
                if (googleMap != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(activity.originLatLng!!).zoom(16.0f).build()))
                }
                activity.showOriginMarker("origen", activity.originLatLng!!)
                // Picking an origin draws a route only when a destination already exists, and
                // shows no warning otherwise.
                if (activity.destinationLatLng != null) {
                    activity.showOriginMarker("Origen", activity.originLatLng!!)
                    val origin = activity.originLatLng!!
                    val destination = activity.destinationLatLng!!
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        RouteCoroutine(
                            activity,
                            origin,
                            destination
                        ).run()
                    }
                }
            }
        }
    }

    override fun onError(status: Status) {
        when (pickerType) {
            0 -> Log.e("ServicioGruaActivity", "Error Destino: $status")
            else -> Log.e("ServicioGruaActivity", "Error Origen: $status")
        }
    }
}

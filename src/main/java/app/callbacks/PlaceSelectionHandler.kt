/*
 * Receives Places autocomplete results for a move request. Mode 0 fills the origin and also shows
 * the card and the origin chip, while any other mode fills the destination. Both store the
 * coordinates, show the address, look it up under "origen" or "destino", then redraw the route.
 */
package app.callbacks

import android.view.View
import com.google.android.gms.common.api.Status
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.evbevel.auty.activities.SolicitudMudanzaActivity

class PlaceSelectionHandler(private val activity: SolicitudMudanzaActivity, private val mode: Int) :
    PlaceSelectionListener {
    override fun onPlaceSelected(place: Place) {
        when (mode) {
            0 -> {
                activity.originLatLng = place.latLng
                // Falls back from the address to the name, then to "-".
                activity.binding.content.originAddressText.text = place.address ?: place.name ?: "-"
                activity.binding.card.visibility = View.VISIBLE
                activity.binding.originChip.text = "📍 " + (place.address ?: place.name ?: "Origen seleccionado")
                activity.loadAddressFor("origen", place.latLng!!)
                activity.refreshRoute()
            }
            else -> {
                activity.destinationLatLng = place.latLng
                activity.binding.content.destinationAddressText.text = place.address ?: place.name ?: "-"
                activity.loadAddressFor("destino", place.latLng!!)
                activity.refreshRoute()
            }
        }
    }

    /**
     * An error only shows a warning naming the failed field and its status message. No stored
     * location changes.
     */
    override fun onError(status: Status) {
        when (mode) {
            0 -> app.helpers.Messages.showWarning("Error autocomplete origen: ${status.statusMessage}", activity)
            else -> app.helpers.Messages.showWarning("Error autocomplete destino: ${status.statusMessage}", activity)
        }
    }
}

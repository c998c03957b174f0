/*
 * Forwards Geocoder results to one of two route-selection screens, chosen by mode. Mode 0 casts
 * the activity to ServicioGruaActivity and calls onAddressResolved, and any other mode casts it to
 * SolicitudActivity and calls onReverseGeocoded. Errors are only logged under the matching tag.
 * The activity passed in must match the mode, or the cast throws.
 */
package app.callbacks

import android.location.Address
import android.location.Geocoder
import com.evbevel.auty.activities.BaseRouteSelectionActivity
import com.evbevel.auty.activities.ServicioGruaActivity
import com.evbevel.auty.activities.SolicitudActivity

class GeocodeListenerImpl(private val activity: BaseRouteSelectionActivity, private val mode: Int) : Geocoder.GeocodeListener {

            override fun onGeocode(addresses: MutableList<Address>) {
                when (mode) {
            0 -> (activity as ServicioGruaActivity).onAddressResolved(addresses)
            else -> (activity as SolicitudActivity).onReverseGeocoded(addresses)
        }
            }

            override fun onError(errorMessage: String?) {
                when (mode) {
            0 -> android.util.Log.e("ServicioGruaActivity", "Geocoder error: " + errorMessage)
            else -> android.util.Log.e("SolicitudActivity", "Geocoder: " + errorMessage)
        }
            }
        }

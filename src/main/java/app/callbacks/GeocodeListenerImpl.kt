package app.callbacks

import android.location.Address
import android.location.Geocoder
import com.evbevel.auty.activities.BaseRouteSelectionActivity
import com.evbevel.auty.activities.ServicioGruaActivity
import com.evbevel.auty.activities.SolicitudActivity

class GeocodeListenerImpl(private val activity: BaseRouteSelectionActivity, private val mode: Int) : Geocoder.GeocodeListener {

            override fun onGeocode(addresses: MutableList<Address>) {
                when (mode) {
            0 -> (activity as ServicioGruaActivity).onReverseGeocoded(addresses)
            else -> (activity as SolicitudActivity).onReverseGeocoded(addresses)
        }
            }

            override fun onError(errorMessage: String?) {
                when (mode) {
            0 -> androidx.datastore.preferences.protobuf.e_2.v("Geocoder error: ", errorMessage, "ServicioGruaActivity")
            else -> androidx.datastore.preferences.protobuf.e_2.v("Geocoder: ", errorMessage, "SolicitudActivity")
        }
            }
        }

/*
 * Receives Geocoder results for one searched address. It switches to the main dispatcher before
 * handing them to the activity through `saveRoutesCoroutine`. Errors are only logged.
 */
package app.callbacks

import android.location.Address
import android.location.Geocoder
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.evbevel.auty.activities.SolicitudActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/*
 * Geocoding asíncrono para buscar direcciones.
 */
class SolicitudGeocodeListener(private val activity: SolicitudActivity, private val address: String) :
    Geocoder.GeocodeListener {

    override fun onGeocode(addresses: MutableList<Address>) {
        // Because `lifecycleScope` is used, the work is cancelled if the activity is destroyed
        // first.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            saveRoutesCoroutine(activity, addresses, address)
        }
    }

    override fun onError(errorMessage: String?) {
        // There is no retry, and the activity gets no signal on failure.
        Log.e("GEO", "Error: $errorMessage")
    }
}

/*
 * Reverse-geocodes a location to at most one address for the activity, and logs any exception
 * instead of letting it propagate.
 */
package app.callbacks

import android.os.Build
import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.ServicioGruaActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.helpers.AppHelper

internal suspend fun loadNearbyTow(activity: ServicioGruaActivity, location: LatLng) {
    try {
        // On API 33 and later the listener overload delivers the result asynchronously; older
        // versions run the blocking call on the IO dispatcher and pass the list on afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.geocoder.getFromLocation(location.latitude, location.longitude, 1, GeocodeListenerImpl(activity, 0))
        } else {
            val addresses = withContext(Dispatchers.IO) {
                activity.geocoder.getFromLocation(location.latitude, location.longitude, 1)
            }
            activity.onAddressResolved(addresses)
        }
    } catch (e: Exception) {
        AppHelper.logger.logError("ServicioGruaActivity", e)
    }
}

package app.callbacks

import android.os.Build
import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.ServicioGruaActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.helpers.AppHelper
import app.location.TowSearcher

internal suspend fun loadNearbyTow(activity: ServicioGruaActivity, location: LatLng) {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            TowSearcher.search(activity.geocoder(), location.latitude, location.longitude, TowResultCallback(activity, 0))
        } else {
            val addresses = withContext(Dispatchers.IO) {
                lookupAddresses(activity, location)
            }
            activity.onAddressesLoaded(addresses)
        }
    } catch (e: Exception) {
        AppHelper.logger.logError("ServicioGruaActivity", e)
    }
}

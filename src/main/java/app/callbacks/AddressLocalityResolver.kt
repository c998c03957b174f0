/*
 * Reverse-geocodes the activity's destination to a locality name. On API 33+ it bridges the
 * callback-based geocoder into the coroutine, and on older versions it uses the blocking call. Any
 * exception, including a null destination, yields "intermunicipal".
 */
package app.callbacks

import android.location.Address
import android.os.Build
import com.evbevel.auty.activities.SolicitudActivity
import kotlin.coroutines.suspendCoroutine

class AddressLocalityResolver(private val activity: SolicitudActivity) {
    suspend fun resolve(): String {
        return try {
            val geocoder = activity.geocoder
            val dest = activity.destinationLatLng!!
            val locality = if (Build.VERSION.SDK_INT >= 33) {
                suspendCoroutine<List<Address>?> { cont ->
                    geocoder.getFromLocation(dest.latitude, dest.longitude, 1, GeocodeContinuation(cont))
                }?.firstOrNull()?.locality
            } else {
                geocoder.getFromLocation(dest.latitude, dest.longitude, 1)?.firstOrNull()?.locality
            }
            (locality ?: "desconocido").lowercase()
                .replace("á", "a").replace("é", "e").replace("í", "i")
                .replace("ó", "o").replace("ú", "u").replace("ñ", "n").trim()
        } catch (_: Exception) {
            "intermunicipal"
        }
    }
}

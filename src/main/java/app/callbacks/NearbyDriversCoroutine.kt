/*
 * Reverse-geocodes a point for the request screen and hands the address list back to the activity,
 * logging any exception instead of letting it propagate.
 */
package app.callbacks

import android.os.Build
import app.helpers.AppHelper
import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.SolicitudActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun nearbyDriversCoroutine(activity: SolicitudActivity, point: LatLng) {
    try {
        val lat = point.latitude
        val lng = point.longitude
        // From API 33 the listener overload of getFromLocation delivers the result to
        // GeocodeListenerImpl without blocking. Older versions run the blocking lookup on the IO
        // dispatcher and then call onReverseGeocoded back in the caller's context.
        if (Build.VERSION.SDK_INT >= 33) {
            val geocoder = activity.geocoder
            geocoder.getFromLocation(lat, lng, 1, GeocodeListenerImpl(activity, 1))
        } else {
            val result: List<android.location.Address>? = withContext(Dispatchers.IO) { activity.geocodeLocation(point) }
            activity.onReverseGeocoded(result)
        }
    } catch (e: Exception) {
        AppHelper.logger.logError("SolicitudActivity", e)
    }
}

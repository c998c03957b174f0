/*
 * Passes the geocoding results and the searched address to the activity's `onDestinationGeocoded`
 * handler.
 */
package app.callbacks

import android.location.Address
import com.evbevel.auty.activities.SolicitudActivity

suspend fun saveRoutesCoroutine(activity: SolicitudActivity, addresses: MutableList<Address>, address: String) {
    activity.onDestinationGeocoded(addresses, address)
}

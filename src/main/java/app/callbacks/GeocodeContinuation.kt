/*
 * Bridges the Geocoder listener to a suspended coroutine, resuming it with the address list the
 * geocoder delivers.
 */
package app.callbacks

import android.location.Address
import android.location.Geocoder
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class GeocodeContinuation(private val continuation: Continuation<List<Address>>) : Geocoder.GeocodeListener {
    override fun onGeocode(addresses: List<Address>) {
        continuation.resume(addresses)
    }
}

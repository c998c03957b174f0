/*
 * Passes each batch's most recent fix to a MapaResultHandler, skipping batches that have none.
 */
package app.helpers

import app.callbacks.MapaResultHandler

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

class LocationUpdateCallback(
    private val locationConsumer: MapaResultHandler
) : LocationCallback() {

    override fun onLocationResult(result: LocationResult) {
        result.lastLocation?.let(locationConsumer)
    }
}

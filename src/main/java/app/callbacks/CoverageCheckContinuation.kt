package app.callbacks

import app.helpers.AppHelper
import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.BaseRouteSelectionActivity

/** Checks if a location is within an operative zone and enables/disables follow mode. */
suspend fun checkCoverage(location: LatLng, activity: BaseRouteSelectionActivity, address: String) {
    // Suspends until the zone check finishes; camera following and selection mode both take the
    // same result.
    val activeZone = AppHelper.instance.isInOperativeZone(location)
    activity.followCamera = activeZone
    activity.setSelectionMode(activeZone)
    if (!activeZone) {
        // The address text is placed directly after "El" in the message.
        app.helpers.Messages.showWarning("El $address está fuera de la zona de cobertura de Autypp.", activity)
    }
}

/*
 * Checks whether a location lies in the operative zone and stores the result on the activity.
 * Continue is enabled only when the location is in the zone and no route is loading; otherwise a
 * warning is shown.
 */
package app.callbacks

import app.helpers.AppHelper
import app.helpers.Messages
import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.MapSelectionActivity

internal suspend fun checkCoverage(location: LatLng, activity: MapSelectionActivity, placeName: String) {
    val inZone = AppHelper.instance.isInOperativeZone(location)
    activity.inCoverage = inZone
    activity.binding.continueButton.apply { isEnabled = inZone && !activity.routeLoading; alpha = if (inZone) 1f else 0.5f }
    if (!inZone) Messages.showWarning("El $placeName está fuera de la zona de cobertura de Viamar.", activity)
}

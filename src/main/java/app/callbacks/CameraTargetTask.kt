package app.callbacks

import com.evbevel.auty.activities.SolicitudActivity
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Where the request map stopped becomes the origin: its address is looked up and shown, and its coverage checked. */
class CameraTargetTask(private val activity: SolicitudActivity, private val target: LatLng) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The lookup blocks, so it runs on IO. An exception or no address returns early and leaves
        // the origin unchanged.
        val address = withContext(Dispatchers.IO) {
            runCatching { activity.geocoder.getFromLocation(target.latitude, target.longitude, 1)?.firstOrNull()?.getAddressLine(0) }.getOrNull()
        } ?: return
        // Origin and address are set before the text update and the coverage check, so both see
        // the new point.
        activity.originLatLng = target
        activity.originAddress = address
        updateAddressText(activity)
        checkCoverage(target, activity, address)
    }
}

/*
 * Looks up the city on the IO dispatcher, appends it to the place name and geocodes the result. On
 * API 33 and above it uses the listener-based geocoder call; below that it launches
 * geocodeAddressJob on IO in the activity's lifecycle scope.
 */
package app.callbacks

import android.os.Build
import androidx.lifecycle.lifecycleScope
import com.evbevel.auty.activities.SolicitudActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun showAddressCoroutine(activity: SolicitudActivity, name: String) {
    val city = withContext(
        Dispatchers.IO
    ) { CityLookupCoroutine(activity, null).invoke(this, null) } as String
    // For example, name Parque and city Bogotá give the query "Parque, Bogotá".
    val query = "$name, $city"
    if (Build.VERSION.SDK_INT >= 33) {
        activity.geocoder.getFromLocationName(
            query,
            1,
            SolicitudGeocodeListener(activity, name)
        )
    } else {
        activity.lifecycleScope.launch(Dispatchers.IO) { geocodeAddressJob(activity, query, name) }
    }
}

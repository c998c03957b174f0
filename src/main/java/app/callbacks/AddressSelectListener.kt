/*
 * Routes a tap on an address result to one of two map screens, chosen by the public constructor
 * that built the listener. With a MapaActivity, the address and coordinates go to goToSolicitud.
 * With a SolicitudActivity, they become the trip destination, the trip panel is filled and shown,
 * and route optimization starts once an origin exists.
 */
package app.callbacks

import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.evbevel.auty.activities.BaseMapActivity
import com.evbevel.auty.activities.MapaActivity
import com.evbevel.auty.activities.SolicitudActivity

/**
 * The constructor is private, so type is fixed by the two public constructors: 0 always pairs with
 * a MapaActivity and 1 with a SolicitudActivity. The casts in onClick depend on that pairing.
 */
class AddressSelectListener private constructor(
    private val type: Int,
    private val latitude: Double,
    private val longitude: Double,
    private val direction: String,
    private val activity: BaseMapActivity
) : View.OnClickListener {

    constructor(
        latitude: Double,
        longitude: Double,
        activity: SolicitudActivity,
        direction: String
    ) : this(1, latitude, longitude, direction, activity)

    constructor(
        activity: MapaActivity,
        direction: String,
        latitude: Double,
        longitude: Double
    ) : this(0, latitude, longitude, direction, activity)

    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                (activity as MapaActivity).goToSolicitud(
                    direction,
                    latitude,
                    longitude
                )
            }
            else -> {
                val solicitudActivity = activity as SolicitudActivity
                solicitudActivity.destinationLatLng = LatLng(latitude, longitude)
                solicitudActivity.destinationAddress = direction
                solicitudActivity.binding.tripInfo.tvDestination.setText(direction)
                SolicitudActivity.setSearchText(solicitudActivity.destinationSearch, direction)
                solicitudActivity.binding.tripInfo.container.visibility = View.VISIBLE
                // Optimization needs both ends, so when no origin is set yet the destination is
                // only stored and shown.
                val origin = solicitudActivity.originLatLng
                if (origin != null) {
                    solicitudActivity.startOptimization(origin, solicitudActivity.destinationLatLng!!)
                }
            }
        }
    }
}

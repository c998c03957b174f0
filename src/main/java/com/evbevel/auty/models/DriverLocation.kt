/*
 * Pairs a driver id with a nullable LatLng. The defaults permit construction with no arguments.
 */
package com.evbevel.auty.models

import com.google.android.gms.maps.model.LatLng

data class DriverLocation(
    var id: String = "",
    var latlng: LatLng? = null
)

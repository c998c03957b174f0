/*
 * Gives access to driver locations in the Realtime Database: a GeoFire index over Locations
 * answers radius searches, and LocationsWorking holds one child per driver id.
 */
package com.evbevel.auty.provider

import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore

class LocationProvider {

    private val databaseReference = FirebaseDatabase.getInstance().getReference("Locations")
    private val geoFire = GeoFire(databaseReference)

    private val databaseReferenceWorking = FirebaseDatabase.getInstance().getReference("LocationsWorking")
    private val collectionWorking = FirebaseFirestore.getInstance().collection("LocationsWorking")

    fun getWorkingLocationRef(idDriver: String): DatabaseReference = databaseReferenceWorking.child(idDriver)

    /**
     * GeoFire takes the radius in kilometres; the returned query only reports keys once listeners
     * are attached to it.
     */
    fun queryNearby(position: LatLng, radiusKm: Double) =
        geoFire.queryAtLocation(GeoLocation(position.latitude, position.longitude), radiusKm)
}

/*
 * Base class for map screens. It holds a geocoder and a fused location client, obtains a MapHolder
 * lazily from ActionSupplier, and registers a location-permission launcher whose result goes to
 * MultiCallbackDispatcher. Subclasses must call initLocationServices before using geocoder or
 * fusedLocationClient.
 */
package com.evbevel.auty.activities

import android.location.Geocoder
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.result.contract.ActivityResultContracts
import app.callbacks.ActionSupplier
import app.callbacks.MultiCallbackDispatcher
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.libraries.places.api.Places
import app.helpers.MapHolder
import java.util.Locale

abstract class BaseMapActivity : AppCompatActivity() {
    lateinit var geocoder: Geocoder

    /**
     * Built on first access; the cast throws ClassCastException if the supplied object is not a
     * MapHolder.
     */
    val pom: MapHolder by lazy { ActionSupplier(this, 0)() as MapHolder }
    lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Registered as a property initialiser so it happens during construction, before the activity
     * starts, which registerForActivityResult requires.
     */
    val resultLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), MultiCallbackDispatcher(this, 0)::onActivityResult)
    val locationPermissionLauncher get() = resultLauncher

    open fun onLocationReady() = Unit

    fun initLocationServices() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        geocoder = Geocoder(this, Locale.getDefault())
    }

    /**
     * The guard makes only the first call in the process initialise Places; later calls do
     * nothing.
     */
    fun initPlaces() {
        if (!Places.isInitialized()) {
            Places.initialize(applicationContext, "YOUR_MAPS_API_KEY")
        }
    }
}

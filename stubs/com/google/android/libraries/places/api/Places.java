// Stand-in for the Places SDK's entry point (the SDK needs Play services): initializing it opens the place search,
// which here is the platform's android.location.Geocoder.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.location.Geocoder;

public final class Places {
    private static Geocoder geocoder;

    private Places() {}

    public static void initialize(Context context, String apiKey) {
        // apiKey is unused here, unlike the SDK.
        geocoder = new Geocoder(context.getApplicationContext());
    }

    public static boolean isInitialized() {
        return geocoder != null;
    }

    /** Stand-in only: the geocoder that place searches go through (a test feeds it through Robolectric), or null before initialize. */
    public static Geocoder getGeocoder() {
        return geocoder;
    }
}

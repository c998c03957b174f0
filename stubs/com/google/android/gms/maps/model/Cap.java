// Stand-in for the Google Maps SDK's polyline end cap (the SDK needs Play services).
package com.google.android.gms.maps.model;

public class Cap {
}

// Stand-in for the Google Maps SDK's round polyline end cap (the SDK needs Play services).
package com.google.android.gms.maps.model;

public final class RoundCap extends Cap {
}

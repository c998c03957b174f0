// Stand-in for the Google Maps SDK's polyline joint types (the SDK needs Play services).
package com.google.android.gms.maps.model;

public final class JointType {
    public static final int ROUND = 2;

    private JointType() {}
}

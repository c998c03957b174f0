/*
 * Chained as the completion callback of a camera move on the reservation map: once that move ends,
 * it rereads the camera state and starts a second 700 ms animation that changes only the tilt. It
 * reads the activity's googleMap field at call time, so it does nothing if the map was never set
 * or has been cleared by then.
 */
package app.callbacks;

import com.google.android.gms.maps.CameraUpdateFactory;

/**
 * After a camera move finishes, tilts the map to 55 degrees keeping target, zoom and bearing.
 */
public final class CameraTiltCallback implements com.google.android.gms.maps.GoogleMap.CancelableCallback {
    public final com.evbevel.auty.activities.MapTripReservaActivity activity;

    public CameraTiltCallback(com.evbevel.auty.activities.MapTripReservaActivity activity) {
        this.activity = activity;
    }

    /**
     * An interrupted move leaves the camera where it stopped, with no tilt applied.
     */
    @Override
    public final void onCancel() {
    }

    @Override
    public final void onFinish() {
        com.google.android.gms.maps.model.CameraPosition cameraPosition;
        com.google.android.gms.maps.GoogleMap googleMap;
        com.evbevel.auty.activities.MapTripReservaActivity mapTripReservaActivity = activity;
        com.google.android.gms.maps.GoogleMap googleMap2 = mapTripReservaActivity.googleMap;
        // A missing map or camera position ends the call quietly; the map is read a second time,
        // and that instance is the one animated.
        if (googleMap2 == null ||
                (cameraPosition = googleMap2.getCameraPosition()) == null ||
                (googleMap = mapTripReservaActivity.googleMap) == null) {
            return;
        }
        googleMap.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                        new com.google.android.gms.maps.model.CameraPosition.Builder()
                                .target(cameraPosition.target)
                                .zoom(cameraPosition.zoom)
                                .tilt(55.0f)
                                .bearing(cameraPosition.bearing)
                                .build()),
                700,
                null
        );
        return;
    }
}

/*
 * Runs when a map camera animation on the SolicitudActivity screen ends and starts a second 600 ms
 * animation that tilts the view. Target, zoom and bearing are read from the camera position at
 * that moment, and no callback is attached, so nothing further is chained.
 */
package app.callbacks;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.evbevel.auty.activities.BaseRouteSelectionActivity;
import com.evbevel.auty.activities.SolicitudActivity;

public final class CameraSettleCallback implements GoogleMap.CancelableCallback {
    public final SolicitudActivity activity;

    public CameraSettleCallback(SolicitudActivity activity) {
        this.activity = activity;
    }

    /**
     * A cancelled animation gets no follow-up, so the camera stays where it stopped, untilted.
     */
    @Override
    public final void onCancel() {
    }

    @Override
    public final void onFinish() {
        BaseRouteSelectionActivity routeActivity = activity;
        GoogleMap googleMap = routeActivity.getMap();
        // A missing map or camera position ends the callback silently; the map is fetched again
        // before animating and checked again.
        if (googleMap == null) {
            return;
        }
        CameraPosition current = googleMap.getCameraPosition();
        if (current == null) {
            return;
        }
        GoogleMap currentMap = routeActivity.getMap();
        if (currentMap == null) {
            return;
        }
        // Tilt the camera while keeping target, zoom and bearing
        currentMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(current.target)
                .zoom(current.zoom)
                .tilt(35.0f)
                .bearing(current.bearing)
                .build()), 600, null);
    }
}

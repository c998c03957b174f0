/*
 * Chains a follow-up camera move. Once the previous animation on the moving-trip map finishes, it
 * reads the current position and re-animates over 700 ms, changing only the tilt.
 */
package app.callbacks;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/** Anima la cámara a una inclinación de 55° conservando objetivo, zoom y rumbo. */
public final class CameraTiltCallback2 implements GoogleMap.CancelableCallback {

    public final com.evbevel.auty.activities.MapTripMudanzaActivity activity;

    public CameraTiltCallback2(com.evbevel.auty.activities.MapTripMudanzaActivity activity) {
        this.activity = activity;
    }

    /**
     * A cancelled animation leaves the camera as it is, with no tilt applied.
     */
    @Override
    public final void onCancel() {}

    @Override
    public final void onFinish() {
        GoogleMap gm = activity.googleMap;
        if (gm == null) return;
        CameraPosition cur = gm.getCameraPosition();
        if (cur == null) return;
        // The map field is read again before animating, so a map cleared in between is skipped;
        // the null callback means nothing further is chained.
        gm = activity.googleMap;
        if (gm != null) gm.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder()
                                .target(cur.target)
                                .zoom(cur.zoom)
                                .tilt(55f)
                                .bearing(cur.bearing)
                                .build()),
                700, null);
    }
}

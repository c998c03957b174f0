/*
 * Slides a map marker from one position to another over 800 ms. It re-posts itself on a Handler
 * about every 16 ms and interpolates linearly between the two coordinates, measured from the given
 * start time.
 */
package app.callbacks;

import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public final class MarkerAnimator implements Runnable {

    public final com.evbevel.auty.activities.MapaActivity activity;
    public final long           startTime;
    public final Marker         marker;
    public final LatLng         to;
    public final LatLng         from;
    public final float          rotation; // 0 = no rotar
    public final Handler        handler;

    public MarkerAnimator(com.evbevel.auty.activities.MapaActivity activity, long startTime, Marker marker,
                            LatLng to, LatLng from, float rotation, Handler handler) {
        this.activity  = activity;
        this.startTime      = startTime;
        this.marker         = marker;
        this.to             = to;
        this.from           = from;
        this.rotation       = rotation;
        this.handler        = handler;
    }

    @Override
    public final void run() {
        // Stops the loop once the activity is finishing, so no further frames are scheduled.
        if (activity.isFinishing()) return;
        long elapsed = android.os.SystemClock.uptimeMillis() - startTime;
        // Example: 400 ms elapsed gives t = 0.5, the midpoint; anything past 800 ms is capped at
        // 1, which lands exactly on to.
        float t = Math.min(1f, (float) elapsed / 800); // 800ms de duración
        LatLng pos = new LatLng(
                to.latitude  * t + from.latitude  * (1 - t),
                to.longitude * t + from.longitude * (1 - t));
        marker.setPosition(pos);
        if (rotation != 0) marker.setRotation(rotation);
        // The final frame, at t = 1, is not re-posted, which ends the animation.
        if (t < 1f) handler.postDelayed(this, 16); // 60fps
    }
}

/*
 * Animates a map marker from a start position to a target position by linear interpolation over
 * 1100 ms, redrawing every 16 ms. Each run works out progress from the uptime elapsed since
 * startTime, moves the marker there, and reposts itself on the given handler until progress
 * reaches 1. All animation state lives in this runnable's fields, so the first post starts the
 * animation and the final frame ends it by not reposting. Each mode value runs the same steps.
 */
package app.callbacks;

import android.os.Handler;
import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public final class MarkerAnimationTask implements Runnable {
    public final /* synthetic */ int mode;
    /**
     * Must come from SystemClock.uptimeMillis(), the same clock run() reads, or the elapsed time
     * and therefore the progress are meaningless.
     */
    public final /* synthetic */ long startTime;
    public final /* synthetic */ Marker marker;
    public final /* synthetic */ LatLng targetPosition;
    public final /* synthetic */ LatLng startPosition;
    /**
     * Each repost goes to this same handler, so every frame runs on that handler's thread.
     */
    public final /* synthetic */ Handler handler;

    public /* synthetic */ MarkerAnimationTask(long startTime, Marker marker, LatLng targetPosition, LatLng startPosition, Handler handler, int i) {
        this.mode = i;
        this.startTime = startTime;
        this.marker = marker;
        this.targetPosition = targetPosition;
        this.startPosition = startPosition;
        this.handler = handler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (mode) {
            case 0: {
                // Example: 550 ms after startTime, progress is 550 / 1100 = 0.5 and the marker
                // sits halfway; after 1210 ms the raw 1.1 is clamped to 1.
                float progress = ((float) (SystemClock.uptimeMillis() - this.startTime)) / 1100.0f;
                // Clamping makes the last frame land exactly on targetPosition instead of
                // overshooting when that frame runs late.
                if (progress > 1.0f) {
                    progress = 1.0f;
                }
                double weight = progress;
                double targetLat = this.targetPosition.latitude;
                // remaining is computed in float before being widened, so weight + remaining
                // equals 1 up to float rounding.
                double remaining = 1.0f - progress;
                double startLat = this.startPosition.latitude;
                // targetPosition is scaled by progress, so at progress 0 the marker sits at
                // startPosition and at 1 it reaches targetPosition.
                double lat = (weight * targetLat) + (remaining * startLat);
                double startLng = this.startPosition.longitude;
                this.marker.setPosition(new LatLng(lat, (weight * this.targetPosition.longitude) + (remaining * startLng)));
                // Reposting this same instance keeps startTime fixed, so progress follows real
                // elapsed time however late frames run; once progress is 1 nothing is reposted and
                // the animation stops.
                if (progress < 1.0f) {
                    this.handler.postDelayed(this, 16L);
                    return;
                }
                return;
            }
            case 1: {
                float progress = ((float) (SystemClock.uptimeMillis() - this.startTime)) / 1100.0f;
                if (progress > 1.0f) {
                    progress = 1.0f;
                }
                double weight = progress;
                double targetLat = this.targetPosition.latitude;
                double remaining = 1.0f - progress;
                double startLat = this.startPosition.latitude;
                double lat = (weight * targetLat) + (remaining * startLat);
                double startLng = this.startPosition.longitude;
                this.marker.setPosition(new LatLng(lat, (weight * this.targetPosition.longitude) + (remaining * startLng)));
                if (progress < 1.0f) {
                    this.handler.postDelayed(this, 16L);
                    return;
                }
                return;
            }
            case 2: {
                float progress = ((float) (SystemClock.uptimeMillis() - this.startTime)) / 1100.0f;
                if (progress > 1.0f) {
                    progress = 1.0f;
                }
                double weight = progress;
                double targetLat = this.targetPosition.latitude;
                double remaining = 1.0f - progress;
                double startLat = this.startPosition.latitude;
                double lat = (weight * targetLat) + (remaining * startLat);
                double startLng = this.startPosition.longitude;
                this.marker.setPosition(new LatLng(lat, (weight * this.targetPosition.longitude) + (remaining * startLng)));
                if (progress < 1.0f) {
                    this.handler.postDelayed(this, 16L);
                    return;
                }
                return;
            }
            default: {
                float progress = ((float) (SystemClock.uptimeMillis() - this.startTime)) / 1100.0f;
                if (progress > 1.0f) {
                    progress = 1.0f;
                }
                double weight = progress;
                double targetLat = this.targetPosition.latitude;
                double remaining = 1.0f - progress;
                double startLat = this.startPosition.latitude;
                double lat = (weight * targetLat) + (remaining * startLat);
                double startLng = this.startPosition.longitude;
                this.marker.setPosition(new LatLng(lat, (weight * this.targetPosition.longitude) + (remaining * startLng)));
                if (progress < 1.0f) {
                    this.handler.postDelayed(this, 16L);
                    return;
                }
                return;
            }
        }
    }
}

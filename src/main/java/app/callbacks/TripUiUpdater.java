/*
 * Runnable that TripSnapshotHandler posts with runOnUiThread to request a booking for tripId with
 * status; kinds 0 and 1 behave the same.
 */
package app.callbacks;

import com.evbevel.auty.activities.MapTripGruaActivity;

public final class TripUiUpdater implements Runnable {
    /**
     * Set by the caller, but both branches below run the same steps.
     */
    public final int kind;
    public final com.evbevel.auty.activities.MapTripGruaActivity activity;
    public final String tripId;
    public final String status;

    public TripUiUpdater(com.evbevel.auty.activities.MapTripGruaActivity activity,
                       String tripId,
                       String status,
                       int kind) {
        this.kind = kind;
        this.activity = activity;
        this.tripId = tripId;
        this.status = status;
    }

    @Override
    public final void run() {
        String str = tripId;
        com.evbevel.auty.activities.MapTripGruaActivity mapTripGruaActivity = activity;
        String str2 = status;
        switch (kind) {
            case 0:
                int i = MapTripGruaActivity.DEFAULT_ZERO;
                // isFinishing turns true once finish() has been called, so a closing screen gets
                // no new booking; the check runs when the task executes, not when it was posted.
                if (!mapTripGruaActivity.isFinishing()) {
                    mapTripGruaActivity.createBooking(str, str2);
                }
                return;
            default:
                int i2 = MapTripGruaActivity.DEFAULT_ZERO;
                if (!mapTripGruaActivity.isFinishing()) {
                    mapTripGruaActivity.createBooking(str, str2);
                }
                return;
        }
    }
}

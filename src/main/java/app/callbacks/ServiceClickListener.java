/*
 * Handles the buttons of a service search screen. Mode 0 cancels the search and returns to the
 * map; the other modes put the activity into a waiting state, each with a different argument.
 * Cancelling tears down the listener registration, timeout task, countdown timer, delayed handler
 * work, animations and geo query held on the activity, and only then marks the booking cancelled.
 */
package app.callbacks;

import android.os.CountDownTimer;
import android.view.View;

import com.firebase.geofire.GeoQuery;
import com.google.firebase.firestore.ListenerRegistration;
import com.evbevel.auty.activities.ServicioActivity;

public final class ServiceClickListener implements View.OnClickListener {
    public final /* synthetic */ int mode;
    public final /* synthetic */ ServicioActivity activity;

    public /* synthetic */ ServiceClickListener(ServicioActivity servicioActivity, int i) {
        this.mode = i;
        this.activity = servicioActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ServicioActivity servicioActivity = this.activity;
        switch (mode) {
            // Each teardown step checks for null first, so cancelling works whether or not those
            // pieces were ever started; the fields are set to null so later code sees nothing
            // running.
            case 0: {
                ListenerRegistration listenerRegistration = servicioActivity.registration;
                if (listenerRegistration != null) {
                    listenerRegistration.remove();
                }
                servicioActivity.registration = null;
                ServiceCancelTask serviceCancelTask = servicioActivity.searchTimeoutTask;
                if (serviceCancelTask != null) {
                    servicioActivity.mainHandler.removeCallbacks(serviceCancelTask);
                }
                CountDownTimer countDownTimer = servicioActivity.countDownTimer;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                servicioActivity.countDownTimer = null;
                // A null token removes every pending callback and message on delayHandler, not
                // just one task.
                servicioActivity.delayHandler.removeCallbacksAndMessages(null);
                servicioActivity.stopAnimations();
                GeoQuery geoQuery = servicioActivity.geoQuery;
                if (geoQuery != null) {
                    geoQuery.removeAllListeners();
                }
                // The Firestore registration is removed before this write, so the status change is
                // not delivered back to the screen's own snapshot listener. With no bookingId, no
                // status is written, but the screen still returns to the map.
                String bookingId = servicioActivity.bookingId;
                if (bookingId != null) {
                    servicioActivity.bookingRepository.updateStatus(bookingId, "client_cancelled");
                }
                servicioActivity.openMap();
                return;
            }
            // Modes 1 and 2 pass 5 and 10; every other non-zero mode, negative ones included,
            // passes 20.
            case 1: {
                int i = ServicioActivity.DEFAULT_STATE;
                servicioActivity.showWaitingState(5);
                return;
            }
            case 2: {
                int i = ServicioActivity.DEFAULT_STATE;
                servicioActivity.showWaitingState(10);
                return;
            }
            default: {
                int i = ServicioActivity.DEFAULT_STATE;
                servicioActivity.showWaitingState(20);
                return;
            }
        }
    }
}

/*
 * One listener class whose behaviour is fixed by the kind passed with the reservations activity at
 * construction. The fallback branch does not act by itself; it shrinks the tapped view and then
 * hands off to DelayedAnimationRunnable with code 7, the view and the activity.
 */
package app.callbacks;

import android.content.Intent;

import com.evbevel.auty.activities.MisReservasActivity;
import com.evbevel.auty.activities.ProgramandoActivity;

import app.dispatch2.DelayedAnimationRunnable;

/**
 * Click listener for MisReservasActivity: kind 0 closes the screen, kind 1
 * opens ProgramandoActivity, any other kind plays a press animation first.
 */
public final class ReservaClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final MisReservasActivity activity;

    public ReservaClickListener(MisReservasActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View view) {
        int i = MisReservasActivity.DEFAULT_TAB;
        MisReservasActivity misReservasActivity = activity;

        switch (kind) {
            case 0 -> {
                misReservasActivity.finish();
            }
            case 1 -> {
                // The reservations screen is not finished here, so it stays in the back stack
                // under the new one.
                misReservasActivity.startActivity(new Intent(misReservasActivity, ProgramandoActivity.class));
            }
            // The shrink to 92 % runs for 80 ms, and the end action fires only once that shrink
            // has run its course.
            default -> view.animate().scaleX(0.92f).scaleY(0.92f).setDuration(80L)
                    .withEndAction(new DelayedAnimationRunnable(7, view, misReservasActivity)).start();
        }
    }
}

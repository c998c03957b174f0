/*
 * One click listener class serves several buttons on the waiting screen. The index fixed at
 * construction picks the action: 0 cancels the booking, and 1, 2 and 3 start wait mode with 5, 10
 * and 20 respectively.
 */
package app.callbacks;

import android.view.View;

import com.evbevel.auty.activities.EsperaGruaActivity;

public final class EsperaClickListener implements View.OnClickListener {
    public final int index;
    public final EsperaGruaActivity activity;

    public EsperaClickListener(EsperaGruaActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        EsperaGruaActivity activity = this.activity;
        switch (this.index) {
            case 0: {
                int i = EsperaGruaActivity.INITIAL_VALUE;
                activity.cancelBooking();
                return;
            }
            case 1: {
                int i = EsperaGruaActivity.INITIAL_VALUE;
                activity.startWaitMode(5);
                return;
            }
            case 2: {
                int i = EsperaGruaActivity.INITIAL_VALUE;
                activity.startWaitMode(10);
                return;
            }
            case 3: {
                int i = EsperaGruaActivity.INITIAL_VALUE;
                activity.startWaitMode(20);
                return;
            }
            // Any index outside 0–3, negative ones included, cancels the booking, the same as
            // index 0.
            default: {
                int i = EsperaGruaActivity.INITIAL_VALUE;
                activity.cancelBooking();
                return;
            }
        }
    }
}

/*
 * Routes clicks on the waiting screen to the activity by action number: 1, 2 and 3 call
 * showWaitingMode with 5, 10 and 20, and 0 cancels the request.
 */
package app.callbacks;

import android.view.View;

import com.evbevel.auty.activities.EsperaMudanzaActivity;

public final class EsperaMudanzaClickListener implements View.OnClickListener {

    public final int action;
    public final EsperaMudanzaActivity activity;

    public EsperaMudanzaClickListener(EsperaMudanzaActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        EsperaMudanzaActivity ac = activity;
        switch (action) {
            case 0:
            // An unknown action shares the cancel branch, so a wrong number cancels the request
            // rather than being ignored.
            default:
                ac.cancelRequest();
                return;
            case 1:
                ac.showWaitingMode(5);
                return;
            case 2:
                ac.showWaitingMode(10);
                return;
            case 3:
                ac.showWaitingMode(20);
                return;
        }
    }
}

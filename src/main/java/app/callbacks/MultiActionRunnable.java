/*
 * The four data fields are shared by both actions and read differently per kind. The first two
 * constructors fix kind, while the last takes it as a parameter; a kind other than 0 or 1 makes
 * run do nothing.
 */
package app.callbacks;

import android.widget.TextView;

import com.evbevel.auty.R;
import com.evbevel.auty.activities.MapaActivity;
import com.evbevel.auty.notification.NotificationAuty;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runnable whose behaviour is picked by kind: 0 updates the vehicle card on the map screen, 1
 * saves a notification token.
 */
public final class MultiActionRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    /**
     * Meaning depends on kind: battery percentage for 0, a counter value for 1.
     */
    public final int code;

    /**
     * Token and userId go into arg1 and arg2 in that order; run hands them to saveTokenToFirestore
     * with userId first.
     */
    public MultiActionRunnable(int code, NotificationAuty notificationAuty, String token, String userId) {
        this.kind = 1;
        this.target = notificationAuty;
        this.arg1 = token;
        this.arg2 = userId;
        this.code = code;
    }

    public MultiActionRunnable(MapaActivity mapaActivity, int code, String modelName, String plates) {
        this.kind = 0;
        this.target = mapaActivity;
        this.code = code;
        this.arg1 = modelName;
        this.arg2 = plates;
    }

    @Override
    public final void run() {
        Object target = this.target;
        Object arg2 = this.arg2;
        int code = this.code;
        Object arg1 = this.arg1;
        switch (this.kind) {
            case 0:
                int defaultState = MapaActivity.DEFAULT_STATE;
                MapaActivity mapaActivity = (MapaActivity) target;
                // Each view is looked up and checked for null, so a layout lacking one of them
                // still gets the others filled; since views are touched, run must execute on the
                // UI thread.
                TextView textView = (TextView) mapaActivity.findViewById(R.id.tvEnergy);
                if (textView != null) {
                    textView.setText(code + "%");
                }
                TextView textView2 = (TextView) mapaActivity.findViewById(R.id.tvModelName);
                if (textView2 != null) {
                    textView2.setText((String) arg1);
                }
                TextView textView3 = (TextView) mapaActivity.findViewById(R.id.tvPlates);
                if (textView3 != null) {
                    textView3.setText((String) arg2);
                }
                // Colour bands: 75 or more gives colorInfoApp, 50 to 74 colorStarGold, below 50
                // colorError; for example 82 shows as "82%" in colorInfoApp and 49 shows in
                // colorError.
                int color = code >= 75 ? androidx.core.content.ContextCompat.getColor(mapaActivity, R.color.colorInfoApp) : code >= 50 ? androidx.core.content.ContextCompat.getColor(mapaActivity, R.color.colorStarGold) : androidx.core.content.ContextCompat.getColor(mapaActivity, R.color.colorError);
                TextView textView4 = (TextView) mapaActivity.findViewById(R.id.tvEnergy);
                if (textView4 != null) {
                    textView4.setTextColor(color);
                }
                return;
            case 1:
                NotificationAuty notificationAuty = (NotificationAuty) target;
                String token = (String) arg1;
                String userId = (String) arg2;
                AtomicInteger atomicInteger = NotificationAuty.requestCodeCounter;
                // The stored counter value is passed on incremented by one, so a code of 4 reaches
                // saveTokenToFirestore as 5.
                notificationAuty.saveTokenToFirestore(code + 1, userId, token);
                return;
        }
    }

    /**
     * Generic form that takes kind directly; its argument order differs from the field order, with
     * code third and kind last.
     */
    public MultiActionRunnable(Object target, Object arg1, int code, Object arg2, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.code = code;
        this.arg2 = arg2;
    }
}

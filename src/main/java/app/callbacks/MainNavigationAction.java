/*
 * Function0 action for MainActivity: kind 0 opens LogueoActivity and any other kind opens
 * RegistroActivity, returning Unit either way. MainActivity is not finished, so back navigation
 * from either screen returns to it.
 */
package app.callbacks;

import android.content.Intent;

import com.evbevel.auty.activities.LogueoActivity;
import com.evbevel.auty.activities.MainActivity;
import com.evbevel.auty.activities.RegistroActivity;

public final class MainNavigationAction implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final MainActivity context;
    public final int kind;

    public MainNavigationAction(MainActivity context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final kotlin.Unit invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        MainActivity context = this.context;
        switch (kind) {
            case 0:
                context.startActivity(new Intent(context, LogueoActivity.class));
                return unit;
            default:
                context.startActivity(new Intent(context, RegistroActivity.class));
                return unit;
        }
    }
}

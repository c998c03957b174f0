/*
 * Turns a Kotlin no-argument function into a click listener. Each click runs the stored action
 * once. The mode picks a branch, but both branches invoke the same function.
 */
package app.callbacks;

import android.view.View;

import com.evbevel.auty.activities.MapTripReservaActivity;
import com.evbevel.auty.activities.MapaActivity;

import kotlin.jvm.functions.Function0;

public final class ActionClickListener4 implements View.OnClickListener {
    public final /* synthetic */ int mode;
    public final /* synthetic */ Function0 action;

    public /* synthetic */ ActionClickListener4(Function0 action, int i) {
        this.mode = i;
        this.action = action;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Function0 action = this.action;
        // Mode 0 and every other mode end the same way: invoke() runs and its return value is
        // discarded.
        switch (mode) {
            case 0: {
                int i = MapTripReservaActivity.DEFAULT_FLAG;
                action.invoke();
                return;
            }
            default: {
                int i = MapaActivity.DEFAULT_STATE;
                action.invoke();
                return;
            }
        }
    }
}

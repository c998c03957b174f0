/*
 * Closes a dialog and sends a MapTripMudanzaActivity back to its map screen through goToMapa,
 * exposed as a Kotlin Function1 so it fits where a one-argument callback is expected; both mode
 * values take the same path.
 */
package app.callbacks;

import android.app.Dialog;

import com.evbevel.auty.activities.MapTripMudanzaActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DismissAndFinishAction implements Function1<Object, Object> {

    public final int mode;

    public final Dialog dialog;

    public final MapTripMudanzaActivity activity;

    public DismissAndFinishAction(Dialog dialog, MapTripMudanzaActivity mapTripMudanzaActivity, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.activity = mapTripMudanzaActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        MapTripMudanzaActivity mapTripMudanzaActivity = this.activity;
        Dialog dialog = this.dialog;
        int mode = this.mode;
        // The argument can only be null, because Void has no instances; any other object makes
        // this cast throw ClassCastException.
        Void it = (Void) obj;
        switch (mode) {
            case 0:
                dialog.dismiss();
                mapTripMudanzaActivity.goToMapa();
                return unit;
            default:
                dialog.dismiss();
                mapTripMudanzaActivity.goToMapa();
                return unit;
        }
    }
}

/*
 * Handles a choice in the service bottom sheet of the map screen: kind picks a service key, and if
 * MapaActivity.isServiceEnabled accepts it the sheet is dismissed and the matching request screen
 * is opened. A disabled service leaves the sheet open and starts nothing. Kind 0 maps to "taxi"
 * and SolicitudActivity, 1 to "mudanza" and SolicitudMudanzaActivity, and any other value to
 * "grua" and ServicioGruaActivity.
 */
package app.callbacks;

import android.content.Intent;

import com.evbevel.auty.activities.MapaActivity;
import com.evbevel.auty.activities.ServicioGruaActivity;
import com.evbevel.auty.activities.SolicitudActivity;
import com.evbevel.auty.activities.SolicitudMudanzaActivity;

public final class ServiceChooserAction implements kotlin.jvm.functions.Function0 {

    public final int kind;

    public final MapaActivity activity;

    public final com.google.android.material.bottomsheet.BottomSheetDialog dialog;

    /**
     * Used only as the Context of the new Intent, while activity starts it and answers
     * isServiceEnabled; both may be the same object.
     */
    public final MapaActivity context;

    public ServiceChooserAction(MapaActivity mapaActivity, com.google.android.material.bottomsheet.BottomSheetDialog sheetDialog, MapaActivity contextActivity, int kind) {
        this.kind = kind;
        this.activity = mapaActivity;
        this.dialog = sheetDialog;
        this.context = contextActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        MapaActivity context = this.context;
        // BottomSheetDialog is an AppCompatDialog, so dismiss is reached through this wider type.
        androidx.appcompat.app.AppCompatDialog dialog = this.dialog;
        MapaActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                int defaultState = MapaActivity.DEFAULT_STATE;
                boolean serviceEnabled = activity.isServiceEnabled("taxi");
                if (serviceEnabled) {
                    // The sheet is dismissed before the new screen starts, so it is not still
                    // showing when the user comes back.
                    dialog.dismiss();
                    activity.startActivity(new Intent(context, (Class<?>) SolicitudActivity.class));
                }
                return unit;
            }
            case 1: {
                int defaultState = MapaActivity.DEFAULT_STATE;
                boolean serviceEnabled = activity.isServiceEnabled("mudanza");
                if (serviceEnabled) {
                    dialog.dismiss();
                    activity.startActivity(new Intent(context, (Class<?>) SolicitudMudanzaActivity.class));
                }
                return unit;
            }
            // Every kind other than 0 and 1, negative values included, falls here.
            default: {
                int defaultState = MapaActivity.DEFAULT_STATE;
                boolean serviceEnabled = activity.isServiceEnabled("grua");
                if (serviceEnabled) {
                    dialog.dismiss();
                    activity.startActivity(new Intent(context, (Class<?>) ServicioGruaActivity.class));
                }
                return unit;
            }
        }
    }
}

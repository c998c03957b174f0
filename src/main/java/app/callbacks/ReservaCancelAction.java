/*
 * Reservation action chosen by tipo. Tipo 0 reports a successful cancellation and returns to the
 * map; any other value closes the offers dialog if one exists, then opens the cancel confirmation.
 */
package app.callbacks;

import com.evbevel.auty.activities.MapTripReservaActivity;

public final class ReservaCancelAction implements kotlin.jvm.functions.Function0<kotlin.Unit> {

    public final MapTripReservaActivity activity;

    public final int tipo;

    public ReservaCancelAction(MapTripReservaActivity activity, int tipo) { this.activity = activity; this.tipo = tipo; }

    @Override
    public final kotlin.Unit invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (tipo) {
            case 0 -> {
                int DEFAULT_FLAG = MapTripReservaActivity.DEFAULT_FLAG;
                app.helpers.Messages.showSuccess("Reserva cancelada", activity);
                activity.goToMap();
                return unit;
            }
            default -> {
                // offersDialog may be null; dismissing it first keeps it from staying open behind
                // the cancel dialog.
                androidx.appcompat.app.AppCompatDialog dialog = activity.offersDialog;
                if (dialog != null) dialog.dismiss();
                activity.showCancelDialog();
                return unit;
            }
        }
    }
}

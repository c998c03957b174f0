/*
 * Callback run when a driver is chosen on the reservation screen: it stores the given distance
 * value as the activity's price and shows a success message with that price.
 */
package app.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import com.evbevel.auty.activities.MapTripReservaActivity;

public final class DriverSelectAction implements Function0<Object> {
    public final MapTripReservaActivity activity;
    public final double distance;
    public DriverSelectAction(MapTripReservaActivity activity, double distance) {
        this.activity = activity;
        this.distance = distance;
    }

    @Override
    public final Object invoke() {
        final double d = distance;
        MapTripReservaActivity mapTripReservaActivity = this.activity;
        mapTripReservaActivity.price = d;
        // Truncated toward zero for display, so a price of 12500.9 shows as 12500.
        int i = (int) mapTripReservaActivity.price;
        app.helpers.Messages.showSuccess("Conductor seleccionado — $ " + i, mapTripReservaActivity);
        return Unit.INSTANCE;
    }
}

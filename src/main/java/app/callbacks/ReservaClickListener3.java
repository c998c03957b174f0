/*
 * Passes the clicked reservation to a Function1 stored on the RideAdapter: tipo 0 and 1 use its
 * extra field, and any other tipo uses items. Both casts are unchecked, so a value that is not a
 * function throws ClassCastException on click.
 */
package app.callbacks;

import com.evbevel.auty.models.BookingReserva;

public final class ReservaClickListener3 implements android.view.View.OnClickListener {
    public final RideAdapter holder;
    public final BookingReserva            reserva;

    public final int tipo;

    public ReservaClickListener3(RideAdapter holder, BookingReserva reserva, int tipo) {
        this.holder  = holder;
        this.reserva = reserva;
        this.tipo    = tipo;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (tipo) {
            case 0 -> ((kotlin.jvm.functions.Function1) holder.extra).invoke(reserva);
            case 1 -> ((kotlin.jvm.functions.Function1) holder.extra).invoke(reserva);
            default -> ((kotlin.jvm.functions.Function1) holder.items).invoke(reserva);
        }
    }
}

package app.callbacks;

import com.evbevel.auty.models.BookingReserva;

public final class ReservaClickListener3 implements android.view.View.OnClickListener {
    public final RideAdapter.ViewHolder holder;
    public final BookingReserva            reserva;

    public final int tipo;

    public ReservaClickListener3(RideAdapter.ViewHolder holder, BookingReserva reserva, int tipo) {
        this.holder  = holder;
        this.reserva = reserva;
        this.tipo    = tipo;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (tipo) {
            case 0 -> ((z3.b_2) holder.extra).invoke(reserva);
            case 1 -> ((z3.b_2) holder.extra).invoke(reserva);
            default -> ((z3.b_2) holder.items).invoke(reserva);
        }
    }
}

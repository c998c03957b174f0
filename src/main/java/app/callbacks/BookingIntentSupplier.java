/*
 * Builds on demand the Intent that opens the screen for a booking snapshot: tipo 0 targets the tow
 * flow and any other tipo the moving flow. Within each flow, existente picks between the waiting
 * screen, which gets the id as idBookingExistente, and the trip map screen, which gets idBooking
 * and a payment method. The Intent comes back as Object through Function0, so the caller must cast
 * it.
 */
package app.callbacks;

import kotlin.jvm.functions.Function0;

/** Crea el Intent de grúa (tipo 0) o de mudanza para una reserva. */
public final class BookingIntentSupplier implements Function0<Object> {

    public final int                               tipo;
    public final boolean                           existente;
    public final com.evbevel.auty.activities.MapaActivity activity;
    public final com.google.firebase.firestore.DocumentSnapshot reserva;

    public BookingIntentSupplier(boolean existente, com.evbevel.auty.activities.MapaActivity activity,
                                  com.google.firebase.firestore.DocumentSnapshot reserva,
                                  int tipo) {
        this.tipo      = tipo;
        this.existente = existente;
        this.activity  = activity;
        this.reserva   = reserva;
    }

    @Override
    public final Object invoke() {
        switch (tipo) {
            case 0 -> {
                android.content.Intent intent;
                // An existing booking needs only its id; no payment method is passed to the
                // waiting screen.
                if (existente) {
                    intent = new android.content.Intent(activity, com.evbevel.auty.activities.EsperaGruaActivity.class);
                    intent.putExtra("idBookingExistente", reserva.getId());
                } else {
                    intent = new android.content.Intent(activity, com.evbevel.auty.activities.MapTripGruaActivity.class);
                    intent.putExtra("idBooking",  reserva.getId());
                    String metodoPago = reserva.getString("metodoPago");
                    // A missing metodoPago field falls back to Efectivo, so the trip screen always
                    // receives MetodoPago.
                    intent.putExtra("MetodoPago", metodoPago != null ? metodoPago : "Efectivo");
                }
                // setFlags replaces any earlier flags; SINGLE_TOP reuses the target activity when
                // it is already on top instead of stacking a second copy.
                intent.setFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
                return intent;
            }
            // Same steps as case 0, with the moving activities in place of the tow ones.
            default -> {
                android.content.Intent intent;
                if (existente) {
                    intent = new android.content.Intent(activity, com.evbevel.auty.activities.EsperaMudanzaActivity.class);
                    intent.putExtra("idBookingExistente", reserva.getId());
                } else {
                    intent = new android.content.Intent(activity, com.evbevel.auty.activities.MapTripMudanzaActivity.class);
                    intent.putExtra("idBooking",  reserva.getId());
                    String metodoPago = reserva.getString("metodoPago");
                    intent.putExtra("MetodoPago", metodoPago != null ? metodoPago : "Efectivo");
                }
                intent.setFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
                return intent;
            }
        }
    }
}

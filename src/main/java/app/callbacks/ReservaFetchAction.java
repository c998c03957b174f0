/*
 * Closes the offers dialog, then loads the current booking document from the BookingsReservas
 * collection. On success, it hands the document to an OfferLookupCallback along with the booking
 * id, reservaId and precio.
 */
package app.callbacks;

import com.google.firebase.firestore.FirebaseFirestore;
import com.evbevel.auty.activities.MapTripReservaActivity;

public final class ReservaFetchAction implements kotlin.jvm.functions.Function0<kotlin.Unit> {

    public final MapTripReservaActivity activity;
    public final String         reservaId;
    public final double         precio;

    public ReservaFetchAction(MapTripReservaActivity activity, String reservaId, double precio) {
        this.activity  = activity;
        this.reservaId = reservaId;
        this.precio    = precio;
    }

    @Override
    public final kotlin.Unit invoke() {
        androidx.appcompat.app.AppCompatDialog dialog = activity.offersDialog;
        if (dialog != null) dialog.dismiss();

        String id = activity.bookingId;
        // With no bookingId, nothing is fetched; the dialog is still dismissed and the action
        // returns normally.
        if (id != null) {
            FirebaseFirestore.getInstance()
                    .collection("BookingsReservas")
                    .document(id).get()
                    .addOnSuccessListener(new SuccessCallbackListener(0,
                            new OfferLookupCallback(activity, id, reservaId, precio)));
        }
        return kotlin.Unit.INSTANCE;
    }
}

package app.callbacks;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.evbevel.auty.activities.MapTripReservaActivity;

import K1.o_2;
import m3.KeyValuePair;
import n3.MapUtils;

/**
 * Accepts the counter-offer: stores it as the agreed price, clears the pending offer and marks the
 * negotiation as accepted.
 */
public final class AcceptOfferClickListener implements View.OnClickListener {
    public final o_2 dialog;
    public final double agreedPrice;
    public final MapTripReservaActivity activity;

    @Override
    public final void onClick(View it) {
        this.dialog.dismiss();
        MapTripReservaActivity mapTripReservaActivity = this.activity;
        String str = mapTripReservaActivity.bookingId;
        // Without a booking id the dialog still closes but nothing is written.
        if (str != null) {
            double d = this.agreedPrice;
            Task<Void> update = FirebaseFirestore.getInstance().collection("BookingsReservas").document(str).update(MapUtils.fromPairs(new KeyValuePair[]{new KeyValuePair("precioAcordado", Double.valueOf(d)), new KeyValuePair("precioOferta", FieldValue.delete()), new KeyValuePair("estadoNegociacion", "aceptado")}));
            PerfilStatsTask perfilStatsTask = new PerfilStatsTask(this.activity, d);
            // Profile stats run only after the update succeeds, so a failed write leaves them
            // untouched.
            update.addOnSuccessListener(new SuccessCallbackListener(4, perfilStatsTask));
        }
    }

    public AcceptOfferClickListener(o_2 dialog, MapTripReservaActivity mapTripReservaActivity, double d) {
        this.dialog = dialog;
        this.activity = mapTripReservaActivity;
        this.agreedPrice = d;
    }
}

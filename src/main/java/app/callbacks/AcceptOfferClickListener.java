/*
 * Handles accepting a price offer on a booking. It closes the bottom sheet, writes the agreed
 * price to the booking document in the BookingsReservas Firestore collection, deletes the pending
 * offer field and marks the negotiation accepted. A success listener that wraps a stats task built
 * from the activity and the price is then attached to that write.
 */
package app.callbacks;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.evbevel.auty.activities.MapTripReservaActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class AcceptOfferClickListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;
    public final double agreedPrice;
    public final MapTripReservaActivity activity;

    @Override
    public final void onClick(View it) {
        this.dialog.dismiss();
        MapTripReservaActivity mapTripReservaActivity = this.activity;
        String str = mapTripReservaActivity.bookingId;
        // With no booking id the dialog still closes, but nothing is written.
        if (str != null) {
            double d = this.agreedPrice;
            // FieldValue.delete removes the precioOferta field rather than storing null.
            Task<Void> update = FirebaseFirestore.getInstance().collection("BookingsReservas").document(str).update(MapsKt.mapOf(new Pair[]{new Pair("precioAcordado", Double.valueOf(d)), new Pair("precioOferta", FieldValue.delete()), new Pair("estadoNegociacion", "aceptado")}));
            PerfilStatsTask perfilStatsTask = new PerfilStatsTask(this.activity, d);
            update.addOnSuccessListener(new SuccessCallbackListener(4, perfilStatsTask));
        }
    }

    public AcceptOfferClickListener(BottomSheetDialog dialog, MapTripReservaActivity mapTripReservaActivity, double d) {
        this.dialog = dialog;
        this.activity = mapTripReservaActivity;
        this.agreedPrice = d;
    }
}

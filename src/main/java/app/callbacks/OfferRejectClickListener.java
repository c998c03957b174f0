/*
 * Handles rejecting a price offer after closing the bottom sheet. When the offer limit is reached,
 * it opens the activity's cancel dialog. Otherwise it bumps the activity's pending counter, stores
 * it as the rejected-offer count, clears the offer and marks the negotiation rejected, then
 * attaches a success listener with an activity callback.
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

public final class OfferRejectClickListener implements View.OnClickListener {
    public final int maxOffers;
    public final BottomSheetDialog dialog;
    public final int offerCount;
    public final MapTripReservaActivity activity;

    @Override
    public final void onClick(View it) {
        this.dialog.dismiss();
        // With offerCount 3 and maxOffers 3 the cancel dialog opens and no write happens; with 2
        // of 3 the rejection is written.
        if (this.offerCount >= this.maxOffers) {
            this.activity.showCancelDialog();
            return;
        }
        String str = this.activity.bookingId;
        if (str != null) {
            MapTripReservaActivity mapTripReservaActivity = this.activity;
            // The counter is bumped before the map is built, so ofertasRechazadas stores the new
            // value, and the count stays raised even if the write fails.
            mapTripReservaActivity.pendingCount++;
            Task<Void> update = FirebaseFirestore.getInstance().collection("BookingsReservas").document(str).update(MapsKt.mapOf(new Pair[]{new Pair("precioOferta", FieldValue.delete()), new Pair("ofertasRechazadas", Integer.valueOf(mapTripReservaActivity.pendingCount)), new Pair("estadoNegociacion", "rechazada")}));
            MapTripReservaCallback callback = new MapTripReservaCallback(mapTripReservaActivity, 4);
            update.addOnSuccessListener(new SuccessCallbackListener(5, callback));
        }
    }

    public OfferRejectClickListener(BottomSheetDialog dialog, int i, int i2, MapTripReservaActivity mapTripReservaActivity) {
        this.dialog = dialog;
        this.offerCount = i;
        this.maxOffers = i2;
        this.activity = mapTripReservaActivity;
    }
}

/*
 * Caches the child views of one trip card in a RecyclerView list. Each view is looked up once when
 * the holder is created, so binding a row reuses these references instead of searching the view
 * tree again.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.evbevel.auty.R;

public final class TripViewHolder2 extends RecyclerView.ViewHolder {
    /**
     * The fields cover the card header, status chip, route with its icons, a driver detail card,
     * the fee lines and two action buttons; all are final and set only in the constructor.
     */
    public final MaterialCardView cardView;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView dateText;
    public final TextView timeText;
    public final TextView priceText;
    public final Chip statusChip;
    public final View divider;
    public final TextView originText;
    public final TextView destinationText;
    public final TextView distanceText;
    public final TextView durationText;
    public final ImageView originIcon;
    public final ImageView destinationIcon;
    public final MaterialCardView detailCardView;
    public final TextView driverNameText;
    public final TextView vehicleText;
    public final ChipGroup tagGroup;
    public final TextView ratingText;
    public final ImageView avatarImage;
    public final TextView feeText;
    public final TextView totalText;
    public final View actionDivider;
    public final MaterialButton primaryButton;
    public final MaterialButton secondaryButton;

    /**
     * The view must be the inflated trip item layout. findViewById returns null for an id missing
     * from it and the null passes the cast, so a missing view fails later during binding; a view
     * of the wrong class fails here with ClassCastException.
     */
    public TripViewHolder2(View view) {
        // super(view) stores the view as itemView, which RecyclerView uses when recycling this
        // holder.
        super(view);
        this.cardView = (MaterialCardView) view.findViewById(R.id.item_card);
        this.titleText = (TextView) view.findViewById(R.id.trip_title);
        this.subtitleText = (TextView) view.findViewById(R.id.trip_subtitle);
        this.dateText = (TextView) view.findViewById(R.id.trip_date);
        this.timeText = (TextView) view.findViewById(R.id.trip_time);
        this.priceText = (TextView) view.findViewById(R.id.trip_price);
        this.statusChip = (Chip) view.findViewById(R.id.trip_status_chip);
        this.divider = view.findViewById(R.id.trip_divider);
        this.originText = (TextView) view.findViewById(R.id.trip_origin);
        this.destinationText = (TextView) view.findViewById(R.id.trip_destination);
        this.distanceText = (TextView) view.findViewById(R.id.trip_distance);
        this.durationText = (TextView) view.findViewById(R.id.trip_duration);
        this.originIcon = (ImageView) view.findViewById(R.id.origin_icon);
        this.destinationIcon = (ImageView) view.findViewById(R.id.destination_icon);
        // Lookups start from the root view, so ids nested inside the detail card are still found;
        // each id should occur once in the layout, since findViewById returns the first match.
        this.detailCardView = (MaterialCardView) view.findViewById(R.id.detail_card);
        this.driverNameText = (TextView) view.findViewById(R.id.trip_driver_name);
        this.vehicleText = (TextView) view.findViewById(R.id.trip_vehicle);
        this.tagGroup = (ChipGroup) view.findViewById(R.id.trip_tag_group);
        this.ratingText = (TextView) view.findViewById(R.id.trip_rating);
        this.avatarImage = (ImageView) view.findViewById(R.id.driver_avatar);
        this.feeText = (TextView) view.findViewById(R.id.trip_fee);
        this.totalText = (TextView) view.findViewById(R.id.trip_total);
        this.actionDivider = view.findViewById(R.id.action_divider);
        this.primaryButton = (MaterialButton) view.findViewById(R.id.btn_primary);
        this.secondaryButton = (MaterialButton) view.findViewById(R.id.btn_secondary);
    }
}

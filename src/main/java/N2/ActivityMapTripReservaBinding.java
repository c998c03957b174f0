/*
 * Gives a reservation trip screen direct references to its views, all resolved once from a
 * CoordinatorLayout root. inflate builds the view tree and passes its root to bind, and bind, like
 * a direct call on a tree built elsewhere, reaches the private constructor that fills the fields.
 * Every field is final and names a distinct id, so no two fields share one view unless the layout
 * reuses an id. Lookups are not repeated, so a view replaced after binding leaves its field
 * pointing at the old object.
 */
package N2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import com.evbevel.auty.R;

/** View binding of res/layout/activity_map_trip_reserva.xml. */
public final class ActivityMapTripReservaBinding {
    /**
     * Returned as is by getRoot; all other fields were found beneath this view.
     */
    private final CoordinatorLayout rootView;
    public final LinearLayout contenidoRuLayout;
    public final View pulseOverlay;
    public final View pulseView;
    public final TextView reservaInfoText;
    public final MaterialCardView speedCard;
    public final TextView speedText;
    public final MaterialCardView trafficBannerCard;
    public final TextView trafficBannerText;
    public final MaterialCardView statusCard;
    public final TextView statusTitleText;
    public final TextView statusDetailText;
    public final TextView statusBadgeText;
    public final TextView statusText;
    public final TextView etaText;
    public final TextView distanceText;
    public final TextView arrivalText;
    public final TextView tvTripStatus;
    /**
     * Four step cards with three lines between them: stepN Line sits after stepN Card, so
     * step4Card has no line after it.
     */
    public final MaterialCardView step1Card;
    public final View step1Line;
    public final MaterialCardView step2Card;
    public final View step2Line;
    public final MaterialCardView step3Card;
    public final View step3Line;
    public final MaterialCardView step4Card;
    public final LinearProgressIndicator progressIndicator;
    public final MaterialCardView cardDriver;
    public final LinearLayout layoutDriverInfo;
    public final ImageView ivDriverPhoto;
    public final TextView driverNameText;
    public final TextView tvDriverName;
    public final TextView tvRating;
    public final ImageView ivVehicle;
    public final TextView tvPlate;
    public final TextView tvVehicleModel;
    public final ImageView ivVehicleCategory;
    public final TextView tvVehicleCategory;
    public final LinearLayout loadingView;
    public final TextView paymentMethodText;
    public final MaterialButton secondaryButton;
    public final MaterialButton cancelButton;

    /**
     * Runs every findViewById once, in field order. Any id absent from the inflated tree leaves
     * its field null rather than failing here. A view of a class other than the field's type
     * throws ClassCastException during this constructor, because the generic lookup result is cast
     * on assignment.
     */
    private ActivityMapTripReservaBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        this.contenidoRuLayout = rootView.findViewById(R.id.contenidoRuLayout);
        this.pulseOverlay = rootView.findViewById(R.id.pulseOverlay);
        this.pulseView = rootView.findViewById(R.id.pulseView);
        this.reservaInfoText = rootView.findViewById(R.id.reservaInfoText);
        this.speedCard = rootView.findViewById(R.id.speedCard);
        this.speedText = rootView.findViewById(R.id.speedText);
        this.trafficBannerCard = rootView.findViewById(R.id.trafficBannerCard);
        this.trafficBannerText = rootView.findViewById(R.id.trafficBannerText);
        this.statusCard = rootView.findViewById(R.id.statusCard);
        this.statusTitleText = rootView.findViewById(R.id.statusTitleText);
        this.statusDetailText = rootView.findViewById(R.id.statusDetailText);
        this.statusBadgeText = rootView.findViewById(R.id.statusBadgeText);
        this.statusText = rootView.findViewById(R.id.statusText);
        this.etaText = rootView.findViewById(R.id.etaText);
        this.distanceText = rootView.findViewById(R.id.distanceText);
        this.arrivalText = rootView.findViewById(R.id.arrivalText);
        this.tvTripStatus = rootView.findViewById(R.id.tvTripStatus);
        this.step1Card = rootView.findViewById(R.id.step1Card);
        this.step1Line = rootView.findViewById(R.id.step1Line);
        this.step2Card = rootView.findViewById(R.id.step2Card);
        this.step2Line = rootView.findViewById(R.id.step2Line);
        this.step3Card = rootView.findViewById(R.id.step3Card);
        this.step3Line = rootView.findViewById(R.id.step3Line);
        this.step4Card = rootView.findViewById(R.id.step4Card);
        this.progressIndicator = rootView.findViewById(R.id.progressIndicator);
        this.cardDriver = rootView.findViewById(R.id.cardDriver);
        this.layoutDriverInfo = rootView.findViewById(R.id.layoutDriverInfo);
        this.ivDriverPhoto = rootView.findViewById(R.id.ivDriverPhoto);
        this.driverNameText = rootView.findViewById(R.id.driverNameText);
        // tvDriverName and driverNameText are separate ids, so each can be found or missing on its
        // own.
        this.tvDriverName = rootView.findViewById(R.id.tvDriverName);
        this.tvRating = rootView.findViewById(R.id.tvRating);
        this.ivVehicle = rootView.findViewById(R.id.ivVehicle);
        this.tvPlate = rootView.findViewById(R.id.tvPlate);
        this.tvVehicleModel = rootView.findViewById(R.id.tvVehicleModel);
        this.ivVehicleCategory = rootView.findViewById(R.id.ivVehicleCategory);
        this.tvVehicleCategory = rootView.findViewById(R.id.tvVehicleCategory);
        this.loadingView = rootView.findViewById(R.id.loadingView);
        this.paymentMethodText = rootView.findViewById(R.id.paymentMethodText);
        this.secondaryButton = rootView.findViewById(R.id.secondaryButton);
        this.cancelButton = rootView.findViewById(R.id.cancelButton);
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so the XML root's layout parameters are not resolved against a container
     * and the result is left unattached.
     */
    public static ActivityMapTripReservaBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation never attaches, so the call returns the layout root and not the parent; addView
     * attaches it afterwards only if requested. With attachToParent true and parent null, addView
     * throws NullPointerException.
     */
    public static ActivityMapTripReservaBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_map_trip_reserva, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The cast needs the layout's CoordinatorLayout root; another view type throws
     * ClassCastException before any field is looked up.
     */
    public static ActivityMapTripReservaBinding bind(View view) {
        return new ActivityMapTripReservaBinding((CoordinatorLayout) view);
    }
}

/*
 * Holds ready references to the views of an inflated trip screen whose root is a
 * CoordinatorLayout, so callers read fields instead of repeating id lookups. Both inflate
 * overloads end in bind, and bind ends in the private constructor, which resolves every field
 * once. The fields are final and never refreshed, so views added or swapped later are not seen
 * through them. Two pairs of fields hold the same button object, so a change made through either
 * name of a pair shows through the other.
 */
package N2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import com.evbevel.auty.R;

/** View binding of res/layout/activity_map_trip_mudanza.xml. */
public final class ActivityBinding {
    /**
     * Private, and returned only through getRoot; every other field was looked up in the tree
     * under this view.
     */
    private final CoordinatorLayout rootView;
    public final LinearLayout headerView;
    public final MaterialButton backButton;
    public final TextView tvStatusLabel;
    public final TextView tvStatusTitle;
    public final TextView tvStatusSubtitle;
    public final TextView tvRoute;
    public final TextView tvDetails;
    public final LinearLayout searchingPanel;
    public final View pulseView;
    public final MaterialCardView speedCard;
    public final TextView speedText;
    public final MaterialCardView trafficBannerCard;
    public final TextView trafficBannerText;
    public final MaterialCardView statusCard;
    public final TextView statusText;
    public final TextView distanceText;
    public final TextView arrivalText;
    public final LinearLayout statusView;
    public final MaterialCardView stepAssignedCard;
    public final View connectorLoading;
    public final MaterialCardView stepLoadingCard;
    public final View connectorTransit;
    public final MaterialCardView stepTransitCard;
    public final View connectorUnloading;
    public final MaterialCardView stepUnloadingCard;
    public final View connectorDelivered;
    public final MaterialCardView stepDeliveredCard;
    public final MaterialCardView driverCard;
    public final FrameLayout driverPhotoContainer;
    public final ImageView driverPhoto;
    public final TextView driverName;
    public final TextView tvDriverName;
    public final TextView driverRating;
    public final ImageView vehiclePhoto;
    public final TextView vehiclePlate;
    public final TextView tvPaymentMethod;
    public final TextView methodText;
    public final ProgressBar paymentProgress;
    public final MaterialButton contactButton;
    public final TextView badge;
    public final MaterialButton firstButton;
    public final MaterialButton secondButton;
    public final MaterialButton thirdButton;
    public final MaterialButton cancelButton;

    /**
     * Each lookup runs once, in field order, and findViewById also checks rootView's own id. An id
     * missing from the inflated tree gives null, so that field stays null instead of failing here.
     * A view whose class differs from the field's type throws ClassCastException, because the
     * generic result is cast on assignment.
     */
    private ActivityBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        this.headerView = rootView.findViewById(R.id.headerView);
        this.backButton = rootView.findViewById(R.id.backButton);
        this.tvStatusLabel = rootView.findViewById(R.id.tvStatusLabel);
        this.tvStatusTitle = rootView.findViewById(R.id.tvStatusTitle);
        this.tvStatusSubtitle = rootView.findViewById(R.id.tvStatusSubtitle);
        this.tvRoute = rootView.findViewById(R.id.tvRoute);
        this.tvDetails = rootView.findViewById(R.id.tvDetails);
        this.searchingPanel = rootView.findViewById(R.id.searchingPanel);
        this.pulseView = rootView.findViewById(R.id.pulseView);
        this.speedCard = rootView.findViewById(R.id.speedCard);
        this.speedText = rootView.findViewById(R.id.speedText);
        this.trafficBannerCard = rootView.findViewById(R.id.trafficBannerCard);
        this.trafficBannerText = rootView.findViewById(R.id.trafficBannerText);
        this.statusCard = rootView.findViewById(R.id.statusCard);
        this.statusText = rootView.findViewById(R.id.statusText);
        this.distanceText = rootView.findViewById(R.id.distanceText);
        this.arrivalText = rootView.findViewById(R.id.arrivalText);
        this.statusView = rootView.findViewById(R.id.statusView);
        // Step cards and connectors alternate, assigned, loading, transit, unloading, delivered,
        // and each connector is named for the card that follows it.
        this.stepAssignedCard = rootView.findViewById(R.id.stepAssignedCard);
        this.connectorLoading = rootView.findViewById(R.id.connectorLoading);
        this.stepLoadingCard = rootView.findViewById(R.id.stepLoadingCard);
        this.connectorTransit = rootView.findViewById(R.id.connectorTransit);
        this.stepTransitCard = rootView.findViewById(R.id.stepTransitCard);
        this.connectorUnloading = rootView.findViewById(R.id.connectorUnloading);
        this.stepUnloadingCard = rootView.findViewById(R.id.stepUnloadingCard);
        this.connectorDelivered = rootView.findViewById(R.id.connectorDelivered);
        this.stepDeliveredCard = rootView.findViewById(R.id.stepDeliveredCard);
        this.driverCard = rootView.findViewById(R.id.driverCard);
        this.driverPhotoContainer = rootView.findViewById(R.id.driverPhotoContainer);
        this.driverPhoto = rootView.findViewById(R.id.driverPhoto);
        this.driverName = rootView.findViewById(R.id.driverName);
        this.tvDriverName = rootView.findViewById(R.id.tvDriverName);
        this.driverRating = rootView.findViewById(R.id.driverRating);
        this.vehiclePhoto = rootView.findViewById(R.id.vehiclePhoto);
        this.vehiclePlate = rootView.findViewById(R.id.vehiclePlate);
        this.tvPaymentMethod = rootView.findViewById(R.id.tvPaymentMethod);
        this.methodText = rootView.findViewById(R.id.methodText);
        this.paymentProgress = rootView.findViewById(R.id.paymentProgress);
        this.contactButton = rootView.findViewById(R.id.contactButton);
        this.badge = rootView.findViewById(R.id.badge);
        // One chat button and one cancel button: the screen sets their clicks (firstButton, secondButton), the
        // booking listener their visibility (contactButton, cancelButton).
        this.firstButton = rootView.findViewById(R.id.contactButton);
        this.secondButton = rootView.findViewById(R.id.cancelButton);
        // Unlike the two fields above, this one has its own id, so it is null if the layout has no
        // view with that id.
        this.thirdButton = rootView.findViewById(R.id.thirdButton);
        // Looked up again rather than copied from secondButton; both lookups return the first view
        // with this id in the tree, so the fields are equal.
        this.cancelButton = rootView.findViewById(R.id.cancelButton);
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the layout parameters on the XML root are not resolved against
     * any container and nothing is attached.
     */
    public static ActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is always told not to attach, so it returns the layout's own root and not the
     * parent; addView then attaches it only when asked. A given parent still supplies layout
     * parameters during inflation. A true flag with a null parent throws NullPointerException at
     * addView.
     */
    public static ActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_map_trip_mudanza, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The view must be this layout's CoordinatorLayout root; any other view type throws
     * ClassCastException at the cast, before any lookup runs.
     */
    public static ActivityBinding bind(View view) {
        return new ActivityBinding((CoordinatorLayout) view);
    }
}

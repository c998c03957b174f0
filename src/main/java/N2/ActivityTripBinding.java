/*
 * Caches the views of the main trip map screen as final fields resolved once from a
 * CoordinatorLayout root. inflate creates the tree and passes its root to bind, and bind passes it
 * on to the private constructor, which does every id lookup. actionButton and cancelButton hold
 * one and the same button object. The other fields each use their own id, and nothing is looked up
 * again after construction.
 */
package N2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import com.evbevel.auty.R;

/** View binding of res/layout/activity_map_trip.xml. */
public final class ActivityTripBinding {
    /**
     * Only getRoot exposes it; the remaining fields come from lookups beneath it.
     */
    private final CoordinatorLayout rootView;
    public final LinearLayout contenidoRuLayout;
    public final LinearLayout searchingLayout;
    public final View pulseView;
    public final MaterialCardView speedCard;
    public final TextView speedText;
    public final MaterialCardView statusCard;
    public final TextView statusText;
    public final TextView tripStatusText;
    public final TextView etaText;
    public final TextView distanceText;
    public final TextView arrivalText;
    /**
     * cardDemand with tvDemand and rowDemanda with tvDemanda are four distinct ids, so each field
     * is found or left null independently of the others.
     */
    public final MaterialCardView cardDemand;
    public final TextView tvDemand;
    public final LinearLayout rowDemanda;
    public final TextView tvDemanda;
    /**
     * The four step cards alternate with connectors, requested, accepted, arrived, started, and
     * each connector is named for the card after it.
     */
    public final MaterialCardView stepRequestedCard;
    public final View connectorAccepted;
    public final MaterialCardView stepAcceptedCard;
    public final View connectorArrived;
    public final MaterialCardView stepArrivedCard;
    public final View connectorStarted;
    public final MaterialCardView stepStartedCard;
    public final TextView tvStatusBadge;
    public final TextView tvStatusTitle;
    public final TextView tvStatusSubtitle;
    public final LinearProgressIndicator progressIndicator;
    public final MaterialCardView driverCard;
    public final TextView driverNameText;
    public final TextView paymentMethodText;
    public final ProgressBar paymentLoading;
    public final LinearLayout contactLayout;
    public final MaterialButton secondaryButton;
    public final TextView chatBadge;
    public final MaterialButton actionButton;
    public final MaterialButton cancelButton;

    /**
     * Each lookup runs once, in declaration order, and also matches rootView's own id. Missing ids
     * leave null fields without any error here, while a view whose class does not fit the field's
     * type throws ClassCastException on assignment.
     */
    private ActivityTripBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        this.contenidoRuLayout = rootView.findViewById(R.id.contenidoRuLayout);
        this.searchingLayout = rootView.findViewById(R.id.searchingLayout);
        this.pulseView = rootView.findViewById(R.id.pulseView);
        this.speedCard = rootView.findViewById(R.id.speedCard);
        this.speedText = rootView.findViewById(R.id.speedText);
        this.statusCard = rootView.findViewById(R.id.statusCard);
        this.statusText = rootView.findViewById(R.id.statusText);
        this.tripStatusText = rootView.findViewById(R.id.tripStatusText);
        this.etaText = rootView.findViewById(R.id.etaText);
        this.distanceText = rootView.findViewById(R.id.distanceText);
        this.arrivalText = rootView.findViewById(R.id.arrivalText);
        this.cardDemand = rootView.findViewById(R.id.cardDemand);
        this.tvDemand = rootView.findViewById(R.id.tvDemand);
        this.rowDemanda = rootView.findViewById(R.id.rowDemanda);
        this.tvDemanda = rootView.findViewById(R.id.tvDemanda);
        this.stepRequestedCard = rootView.findViewById(R.id.stepRequestedCard);
        this.connectorAccepted = rootView.findViewById(R.id.connectorAccepted);
        this.stepAcceptedCard = rootView.findViewById(R.id.stepAcceptedCard);
        this.connectorArrived = rootView.findViewById(R.id.connectorArrived);
        this.stepArrivedCard = rootView.findViewById(R.id.stepArrivedCard);
        this.connectorStarted = rootView.findViewById(R.id.connectorStarted);
        this.stepStartedCard = rootView.findViewById(R.id.stepStartedCard);
        this.tvStatusBadge = rootView.findViewById(R.id.tvStatusBadge);
        this.tvStatusTitle = rootView.findViewById(R.id.tvStatusTitle);
        this.tvStatusSubtitle = rootView.findViewById(R.id.tvStatusSubtitle);
        this.progressIndicator = rootView.findViewById(R.id.progressIndicator);
        this.driverCard = rootView.findViewById(R.id.driverCard);
        this.driverNameText = rootView.findViewById(R.id.driverNameText);
        this.paymentMethodText = rootView.findViewById(R.id.paymentMethodText);
        this.paymentLoading = rootView.findViewById(R.id.paymentLoading);
        this.contactLayout = rootView.findViewById(R.id.contactLayout);
        this.secondaryButton = rootView.findViewById(R.id.secondaryButton);
        this.chatBadge = rootView.findViewById(R.id.chatBadge);
        // One cancel button: the screen sets its click (actionButton), the booking listener its visibility (cancelButton).
        this.actionButton = rootView.findViewById(R.id.cancelButton);
        // A second lookup of the same id, so it returns the same first match in the tree as
        // actionButton.
        this.cancelButton = rootView.findViewById(R.id.cancelButton);
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's XML layout parameters are not resolved against a container and
     * the view stays unattached.
     */
    public static ActivityTripBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is always told not to attach, so it hands back the layout's own root; addView
     * attaches it afterwards only when asked. A true flag with a null parent throws
     * NullPointerException.
     */
    public static ActivityTripBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_map_trip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Anything other than the layout's CoordinatorLayout root throws ClassCastException at the
     * cast.
     */
    public static ActivityTripBinding bind(View view) {
        return new ActivityTripBinding((CoordinatorLayout) view);
    }
}

/*
 * Looks up each view of the activity_map_trip_grua layout once and keeps it in a public final
 * field, so callers reach the trip screen's cards, texts, step connectors and buttons without
 * searching the hierarchy again. Both inflate overloads build the layout and pass the root to
 * bind, which casts it to CoordinatorLayout and runs the private constructor. bind can also wrap a
 * root that was built elsewhere.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import com.evbevel.auty.R;

/** View binding of res/layout/activity_map_trip_grua.xml. */
public final class ActivityTripGruaBinding {
    /**
     * The layout's top view, returned unchanged by getRoot; every field below is found somewhere
     * under it.
     */
    private final CoordinatorLayout rootView;
    public final MaterialCardView activeJobIndicator;
    public final LinearLayout statusContainer;
    public final View activeJobPulse;
    public final View pulseView;
    public final ProgressBar pbBuscando;
    public final TextView statusLabel;
    public final ImageView vehicleIcon;
    public final MaterialCardView speedCard;
    public final TextView speedText;
    public final MaterialCardView trafficBannerCard;
    public final TextView trafficBannerText;
    public final MaterialCardView statusCard;
    public final TextView statusText;
    public final TextView distanceText;
    public final TextView arrivalText;
    public final TextView nameText;
    public final MaterialCardView stepCard1;
    public final View connector1;
    public final MaterialCardView stepCard2;
    public final View connector2;
    public final MaterialCardView stepCard3;
    public final View connector3;
    public final MaterialCardView stepCard4;
    public final LinearLayout actionPanel;
    public final MaterialButton btnRetry;
    public final LinearLayout secondaryPanel;
    public final MaterialButton btnCancel;
    public final LinearLayout tertiaryPanel;

    /**
     * Each lookup searches this root and its descendants. A field is null when the layout has no
     * view with that id. A view of a different type under the id throws ClassCastException here,
     * because the generic result is cast to the field's type. Views added or swapped in later are
     * never seen, since the fields are fixed at construction.
     */
    private ActivityTripGruaBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        this.activeJobIndicator = rootView.findViewById(R.id.activeJobIndicator);
        this.statusContainer = rootView.findViewById(R.id.statusContainer);
        this.activeJobPulse = rootView.findViewById(R.id.activeJobPulse);
        this.pulseView = rootView.findViewById(R.id.pulseView);
        this.pbBuscando = rootView.findViewById(R.id.pbBuscando);
        this.statusLabel = rootView.findViewById(R.id.statusLabel);
        this.vehicleIcon = rootView.findViewById(R.id.vehicleIcon);
        this.speedCard = rootView.findViewById(R.id.speedCard);
        this.speedText = rootView.findViewById(R.id.speedText);
        this.trafficBannerCard = rootView.findViewById(R.id.trafficBannerCard);
        this.trafficBannerText = rootView.findViewById(R.id.trafficBannerText);
        this.statusCard = rootView.findViewById(R.id.statusCard);
        this.statusText = rootView.findViewById(R.id.statusText);
        this.distanceText = rootView.findViewById(R.id.distanceText);
        this.arrivalText = rootView.findViewById(R.id.arrivalText);
        this.nameText = rootView.findViewById(R.id.nameText);
        this.stepCard1 = rootView.findViewById(R.id.stepCard1);
        this.connector1 = rootView.findViewById(R.id.connector1);
        this.stepCard2 = rootView.findViewById(R.id.stepCard2);
        this.connector2 = rootView.findViewById(R.id.connector2);
        this.stepCard3 = rootView.findViewById(R.id.stepCard3);
        this.connector3 = rootView.findViewById(R.id.connector3);
        this.stepCard4 = rootView.findViewById(R.id.stepCard4);
        this.actionPanel = rootView.findViewById(R.id.actionPanel);
        this.btnRetry = rootView.findViewById(R.id.btnRetry);
        this.secondaryPanel = rootView.findViewById(R.id.secondaryPanel);
        this.btnCancel = rootView.findViewById(R.id.btnCancel);
        this.tertiaryPanel = rootView.findViewById(R.id.tertiaryPanel);
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the inflater ignores the layout parameters declared on the root element, and
     * the caller attaches getRoot itself.
     */
    public static ActivityTripGruaBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityTripGruaBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root's layout parameters are built for that container.
        // Attachment stays false here and is done by addView below, so the returned root is the
        // layout's own view and not the parent.
        View root = inflater.inflate(R.layout.activity_map_trip_grua, parent, false);
        // attachToParent set to true with a null parent makes addView throw NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Only the layout's CoordinatorLayout root fits; any other view throws ClassCastException
     * before a lookup runs.
     */
    public static ActivityTripGruaBinding bind(View view) {
        return new ActivityTripGruaBinding((CoordinatorLayout) view);
    }
}

/*
 * Holds the views of the trip request layout, each found by id once in the constructor, plus a
 * nested binding for the bottom panel. The root itself is also exposed as coordinator, and four
 * panel fields share one SolicitudPanelBinding, so code using any of those names reaches the same
 * views. inflate adds the root to a parent only when asked, and bind casts the root to
 * CoordinatorLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import com.evbevel.auty.R;

/** View binding of res/layout/activity_solicitud.xml. */
public final class ActivitySolicitudBinding {
    private final CoordinatorLayout rootView;
    public final CoordinatorLayout coordinator;
    public final MaterialCardView backCard;
    public final MaterialCardView locateCard;
    public final MaterialCardView swapCard;
    public final MaterialCardView searchCard;
    public final MaterialCardView cardIcon;
    public final ImageView ivServicioIcon;
    public final TextView tvServiceRequestTitle;
    public final TextView tvServiceRequestLabel;
    public final TextView tvWhereToTitle;
    public final MaterialCardView searchOverlayCard;
    public final RecyclerView suggestionsList;
    public final MaterialCardView originCard;
    public final MaterialCardView demandCard;
    public final MaterialCardView priceCard;
    public final MaterialCardView addStopCard;
    public final LinearLayout stopsContainer;
    public final MaterialCardView cardView;
    public final ImageView paymentIcon;
    public final MaterialCardView messageCard;
    public final TextView messageText;
    public final SolicitudPanelBinding bottomPanel;
    public final SolicitudPanelBinding content;
    public final SolicitudPanelBinding tripInfo;
    public final SolicitudPanelBinding requestPanel;

    private ActivitySolicitudBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        // coordinator is the root view itself, not a child found by id.
        this.coordinator = rootView;
        this.backCard = rootView.findViewById(R.id.backCard);
        this.locateCard = rootView.findViewById(R.id.locateCard);
        this.swapCard = rootView.findViewById(R.id.swapCard);
        this.searchCard = rootView.findViewById(R.id.searchCard);
        this.cardIcon = rootView.findViewById(R.id.cardIcon);
        this.ivServicioIcon = rootView.findViewById(R.id.ivServicioIcon);
        this.tvServiceRequestTitle = rootView.findViewById(R.id.tvServiceRequestTitle);
        this.tvServiceRequestLabel = rootView.findViewById(R.id.tvServiceRequestLabel);
        this.tvWhereToTitle = rootView.findViewById(R.id.tvWhereToTitle);
        this.searchOverlayCard = rootView.findViewById(R.id.searchOverlayCard);
        this.suggestionsList = rootView.findViewById(R.id.suggestionsList);
        this.originCard = rootView.findViewById(R.id.originCard);
        this.demandCard = rootView.findViewById(R.id.demandCard);
        this.priceCard = rootView.findViewById(R.id.priceCard);
        this.addStopCard = rootView.findViewById(R.id.addStopCard);
        this.stopsContainer = rootView.findViewById(R.id.stopsContainer);
        this.cardView = rootView.findViewById(R.id.cardView);
        this.paymentIcon = rootView.findViewById(R.id.paymentIcon);
        this.messageCard = rootView.findViewById(R.id.messageCard);
        this.messageText = rootView.findViewById(R.id.messageText);
        // SolicitudPanelBinding.bind looks up the panel's own views inside the view with id
        // bottomPanel; this class does not look them up.
        this.bottomPanel = SolicitudPanelBinding.bind(rootView.findViewById(R.id.bottomPanel));
        // content, tripInfo and requestPanel are the same object as bottomPanel, so nothing is
        // bound twice.
        this.content = bottomPanel;
        this.tripInfo = bottomPanel;
        this.requestPanel = bottomPanel;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivitySolicitudBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySolicitudBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_solicitud, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySolicitudBinding bind(View view) {
        // A root that is not a CoordinatorLayout fails this cast with ClassCastException.
        return new ActivitySolicitudBinding((CoordinatorLayout) view);
    }
}

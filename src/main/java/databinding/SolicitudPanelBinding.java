/*
 * Binds the solicitud_panel layout, a LinearLayout panel holding service, origin and destination
 * texts, a stops section, fare, price, risk and payment cards, an option switch, two progress bars
 * and three MaterialButtons. Each view is looked up once into a public final field. inflate builds
 * the layout and passes its root to bind, which casts it and runs the private constructor where
 * every lookup happens.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import com.evbevel.auty.R;

/** View binding of res/layout/solicitud_panel.xml. */
public final class SolicitudPanelBinding {
    /**
     * Root of the panel; getRoot hands back this object, and every field below lies inside it.
     */
    private final LinearLayout rootView;
    public final LinearLayout container;
    public final ImageView serviceIcon;
    public final TextView serviceTitleText;
    public final TextView tvServiceName;
    public final TextView tvOriginAddress;
    public final TextView originText;
    public final LinearLayout destinationLayout;
    public final TextView destinationText;
    public final TextView tvDestination;
    public final TextView searchingText;
    public final LinearLayout stopsSection;
    public final TextView stopsCountText;
    /**
     * Found by the stopsContainer id, which is looked up only under this panel's root and so does
     * not clash with views of the same id in another binding's hierarchy.
     */
    public final LinearLayout stopsContainer;
    public final MaterialCardView fareCard;
    public final TextView fareText;
    public final TextView fareNote;
    public final TextView fareRangeText;
    public final TextView routeTagText;
    public final TextView priceText;
    public final TextView tvPrice;
    public final TextView tvPriceDetail;
    public final TextView infoText;
    public final TextView tripInfoText;
    public final TextView detailText;
    public final MaterialCardView riskCard;
    public final TextView riskText;
    public final MaterialCardView paymentCard;
    public final ImageView paymentIcon;
    public final TextView paymentMethodText;
    public final TextView paymentDetailText;
    public final SwitchMaterial optionSwitch;
    public final ProgressBar progressBar;
    public final ProgressBar progress;
    public final MaterialButton continueButton;
    public final MaterialButton confirmButton;
    public final MaterialButton requestButton;

    /**
     * The lookups are independent, so their order is free. A field is null when the layout has no
     * view with its id. A view whose type does not match its field throws ClassCastException at
     * that assignment, and no binding is returned.
     */
    private SolicitudPanelBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.container = rootView.findViewById(R.id.container);
        this.serviceIcon = rootView.findViewById(R.id.serviceIcon);
        this.serviceTitleText = rootView.findViewById(R.id.serviceTitleText);
        this.tvServiceName = rootView.findViewById(R.id.tvServiceName);
        this.tvOriginAddress = rootView.findViewById(R.id.tvOriginAddress);
        this.originText = rootView.findViewById(R.id.originText);
        this.destinationLayout = rootView.findViewById(R.id.destinationLayout);
        this.destinationText = rootView.findViewById(R.id.destinationText);
        this.tvDestination = rootView.findViewById(R.id.tvDestination);
        this.searchingText = rootView.findViewById(R.id.searchingText);
        this.stopsSection = rootView.findViewById(R.id.stopsSection);
        this.stopsCountText = rootView.findViewById(R.id.stopsCountText);
        this.stopsContainer = rootView.findViewById(R.id.stopsContainer);
        this.fareCard = rootView.findViewById(R.id.fareCard);
        this.fareText = rootView.findViewById(R.id.fareText);
        this.fareNote = rootView.findViewById(R.id.fareNote);
        this.fareRangeText = rootView.findViewById(R.id.fareRangeText);
        this.routeTagText = rootView.findViewById(R.id.routeTagText);
        this.priceText = rootView.findViewById(R.id.priceText);
        this.tvPrice = rootView.findViewById(R.id.tvPrice);
        this.tvPriceDetail = rootView.findViewById(R.id.tvPriceDetail);
        this.infoText = rootView.findViewById(R.id.infoText);
        this.tripInfoText = rootView.findViewById(R.id.tripInfoText);
        this.detailText = rootView.findViewById(R.id.detailText);
        this.riskCard = rootView.findViewById(R.id.riskCard);
        this.riskText = rootView.findViewById(R.id.riskText);
        this.paymentCard = rootView.findViewById(R.id.paymentCard);
        this.paymentIcon = rootView.findViewById(R.id.paymentIcon);
        this.paymentMethodText = rootView.findViewById(R.id.paymentMethodText);
        this.paymentDetailText = rootView.findViewById(R.id.paymentDetailText);
        this.optionSwitch = rootView.findViewById(R.id.optionSwitch);
        this.progressBar = rootView.findViewById(R.id.progressBar);
        this.progress = rootView.findViewById(R.id.progress);
        this.continueButton = rootView.findViewById(R.id.continueButton);
        this.confirmButton = rootView.findViewById(R.id.confirmButton);
        this.requestButton = rootView.findViewById(R.id.requestButton);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the inflater drops the root element's layout parameters from the XML; the
     * caller places getRoot wherever it belongs.
     */
    public static SolicitudPanelBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SolicitudPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The attach argument stays false, so the call returns the panel root and not the parent,
        // while the parent still provides the layout parameters.
        View root = inflater.inflate(R.layout.solicitud_panel, parent, false);
        // A true flag with a null parent makes addView throw NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Any view that is not a LinearLayout throws ClassCastException, so only the solicitud_panel
     * root or a matching LinearLayout fits.
     */
    public static SolicitudPanelBinding bind(View view) {
        return new SolicitudPanelBinding((LinearLayout) view);
    }
}

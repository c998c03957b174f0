/*
 * Binds the activity_map_selection screen, holding origin and destination texts, the pick buttons,
 * a stops container, several price and summary texts and three MaterialButtons, each looked up
 * once into a final field. inflate creates the layout and passes its root to bind, whose cast to
 * ConstraintLayout must succeed before the constructor runs any lookup.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import com.evbevel.auty.R;

/** View binding of res/layout/activity_map_selection.xml. */
public final class ReservaBinding {
    private final ConstraintLayout rootView;
    public final MaterialCardView cardView;
    public final TextView pantalla;
    public final TextView tuViaje;
    public final ImageView imageView20;
    public final TextView originLabel;
    public final TextView tvOrigin;
    public final TextView destinationLabel;
    public final TextView tvDestination;
    public final MaterialButton pickOriginButton;
    public final MaterialButton pickDestinationButton;
    public final LinearLayout stopsContainer;
    public final MaterialCardView cardAddStop;
    public final TextView priceValue;
    public final TextView destinationPrice;
    public final TextView priceView;
    public final TextView summaryView;
    public final TextView costoTextView;
    /**
     * Typed as a TextView, so button1 exposes no MaterialButton methods.
     */
    public final TextView button1;
    public final MaterialButton actionButton;
    public final MaterialButton continueButton;
    public final MaterialButton btnContinue;

    /**
     * A field stays null when its id is missing from the layout. A view under an id whose type
     * does not match its field throws ClassCastException at that assignment.
     */
    private ReservaBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        this.cardView = rootView.findViewById(R.id.cardView);
        this.pantalla = rootView.findViewById(R.id.pantalla);
        // The id is tu_viaje, which is not spelled the same as this field, so renaming either one
        // alone breaks the lookup at build time.
        this.tuViaje = rootView.findViewById(R.id.tu_viaje);
        this.imageView20 = rootView.findViewById(R.id.imageView20);
        this.originLabel = rootView.findViewById(R.id.originLabel);
        this.tvOrigin = rootView.findViewById(R.id.tvOrigin);
        this.destinationLabel = rootView.findViewById(R.id.destinationLabel);
        this.tvDestination = rootView.findViewById(R.id.tvDestination);
        this.pickOriginButton = rootView.findViewById(R.id.pickOriginButton);
        this.pickDestinationButton = rootView.findViewById(R.id.pickDestinationButton);
        this.stopsContainer = rootView.findViewById(R.id.stopsContainer);
        this.cardAddStop = rootView.findViewById(R.id.cardAddStop);
        this.priceValue = rootView.findViewById(R.id.priceValue);
        this.destinationPrice = rootView.findViewById(R.id.destinationPrice);
        this.priceView = rootView.findViewById(R.id.priceView);
        this.summaryView = rootView.findViewById(R.id.summaryView);
        this.costoTextView = rootView.findViewById(R.id.costoTextView);
        this.button1 = rootView.findViewById(R.id.button1);
        this.actionButton = rootView.findViewById(R.id.actionButton);
        this.continueButton = rootView.findViewById(R.id.continueButton);
        this.btnContinue = rootView.findViewById(R.id.btnContinue);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ReservaBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ReservaBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater gets the parent only for layout parameters and never attaches. That way the
        // inflated root, not the parent, reaches bind.
        View root = inflater.inflate(R.layout.activity_map_selection, parent, false);
        // When attachToParent is true, parent must not be null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ReservaBinding bind(View view) {
        // Only a ConstraintLayout root passes; any other view throws ClassCastException.
        return new ReservaBinding((ConstraintLayout) view);
    }
}

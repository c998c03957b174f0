/*
 * Wraps the tree inflated from servicio_grua_panel, rooted at a LinearLayout, and keeps a field
 * for each view the panel uses. Views are found by id once in the private constructor, so the
 * fields never change afterwards. inflate builds the tree and passes it to bind, which can also
 * wrap an existing tree. priceInput is only a second name for plateInput, not a view of its own.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import com.evbevel.auty.R;

/** View binding of res/layout/servicio_grua_panel.xml. */
public final class ServicioGruaLayoutBinding {
    /**
     * The LinearLayout that all lookups search and that getRoot returns.
     */
    private final LinearLayout rootView;
    public final TextView originText;
    public final TextView destinationText;
    public final TextView destinationDetails;
    public final TextView addressText;
    public final TextView tvTipoEmoji;
    public final TextView tvTipo;
    public final TextView tvMotivoEmoji;
    public final TextView tvMotivo;
    public final MaterialCardView firstOptionCard;
    public final MaterialCardView secondOptionCard;
    public final MaterialCardView thirdOptionCard;
    public final TextView distanceText;
    public final TextView durationText;
    public final EditText plateInput;
    public final EditText priceInput;
    public final TextView paymentText;
    public final TextView fallbackText;
    public final ImageView paymentIcon;
    public final CheckBox termsCheckBox;
    public final MaterialButton confirmButton;

    /**
     * A missing id leaves its field null instead of failing here, so a mismatch shows up only when
     * the field is used.
     */
    private ServicioGruaLayoutBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.originText = rootView.findViewById(R.id.originText);
        this.destinationText = rootView.findViewById(R.id.destinationText);
        this.destinationDetails = rootView.findViewById(R.id.destinationDetails);
        this.addressText = rootView.findViewById(R.id.addressText);
        this.tvTipoEmoji = rootView.findViewById(R.id.tvTipoEmoji);
        this.tvTipo = rootView.findViewById(R.id.tvTipo);
        this.tvMotivoEmoji = rootView.findViewById(R.id.tvMotivoEmoji);
        this.tvMotivo = rootView.findViewById(R.id.tvMotivo);
        this.firstOptionCard = rootView.findViewById(R.id.firstOptionCard);
        this.secondOptionCard = rootView.findViewById(R.id.secondOptionCard);
        this.thirdOptionCard = rootView.findViewById(R.id.thirdOptionCard);
        this.distanceText = rootView.findViewById(R.id.distanceText);
        this.durationText = rootView.findViewById(R.id.durationText);
        this.plateInput = rootView.findViewById(R.id.plateInput);
        // Copies plateInput instead of looking up a view, so text read or set through priceInput
        // is the plate field's text. It has to follow the plateInput assignment.
        this.priceInput = plateInput;
        this.paymentText = rootView.findViewById(R.id.paymentText);
        this.fallbackText = rootView.findViewById(R.id.fallbackText);
        this.paymentIcon = rootView.findViewById(R.id.payment_icon);
        this.termsCheckBox = rootView.findViewById(R.id.termsCheckBox);
        this.confirmButton = rootView.findViewById(R.id.confirmButton);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ServicioGruaLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ServicioGruaLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching and then added by hand, so the returned root is this layout's
        // root and not the parent. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.servicio_grua_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ServicioGruaLayoutBinding bind(View view) {
        // Passing any view other than a LinearLayout fails the cast with ClassCastException.
        return new ServicioGruaLayoutBinding((LinearLayout) view);
    }
}

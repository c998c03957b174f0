/*
 * Wraps the tree inflated from activity_servicio, rooted at a ConstraintLayout, with one field per
 * view the screen drives. The private constructor looks each view up by id once. inflate creates
 * the tree and bind wraps a tree that already exists.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import com.evbevel.auty.R;

/** View binding of res/layout/activity_servicio.xml. */
public final class EsperaBinding {
    /**
     * Returned by getRoot for setContentView or for adding to a parent.
     */
    private final ConstraintLayout rootView;
    public final View pulseOuter;
    public final View pulseInner;
    public final TextView statusText;
    public final TextView detailText;
    public final TextView tvEstadoBusqueda;
    public final TextView tvRadioRadar;
    public final ProgressBar progressBar;
    public final ProgressBar pbBusqueda;
    public final MaterialCardView cardMensajeBusqueda;
    public final TextView tvInstruccion;
    public final MaterialCardView optionsCard;
    public final MaterialButton retryButton;
    public final MaterialButton resendButton;
    public final MaterialButton exitButton;
    public final MaterialButton cancelButton;

    /**
     * Each lookup searches the root and its descendants, and an id absent from the layout leaves
     * that field null.
     */
    private EsperaBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        this.pulseOuter = rootView.findViewById(R.id.pulseOuter);
        this.pulseInner = rootView.findViewById(R.id.pulseInner);
        this.statusText = rootView.findViewById(R.id.statusText);
        this.detailText = rootView.findViewById(R.id.detailText);
        this.tvEstadoBusqueda = rootView.findViewById(R.id.tvEstadoBusqueda);
        this.tvRadioRadar = rootView.findViewById(R.id.tvRadioRadar);
        this.progressBar = rootView.findViewById(R.id.progressBar);
        this.pbBusqueda = rootView.findViewById(R.id.pbBusqueda);
        this.cardMensajeBusqueda = rootView.findViewById(R.id.cardMensajeBusqueda);
        this.tvInstruccion = rootView.findViewById(R.id.tvInstruccion);
        this.optionsCard = rootView.findViewById(R.id.optionsCard);
        this.retryButton = rootView.findViewById(R.id.retryButton);
        this.resendButton = rootView.findViewById(R.id.resendButton);
        this.exitButton = rootView.findViewById(R.id.exitButton);
        this.cancelButton = rootView.findViewById(R.id.cancelButton);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static EsperaBinding inflate(LayoutInflater inflater) {
        // A null parent means the root is built without a parent's layout params and stays
        // detached.
        return inflate(inflater, null, false);
    }

    public static EsperaBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the call returns the layout's own root rather than the parent.
        // Passing attachToParent true with a null parent throws at addView.
        View root = inflater.inflate(R.layout.activity_servicio, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static EsperaBinding bind(View view) {
        // Any view that is not a ConstraintLayout fails the cast with ClassCastException.
        return new EsperaBinding((ConstraintLayout) view);
    }
}

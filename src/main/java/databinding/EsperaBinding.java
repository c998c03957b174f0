/*
 * Binds the activity_espera_mudanza waiting screen: its pulse rings, status and timer texts, three
 * progress bars, offer texts, cards and the btn5min, btn10min, btn15min and btnCancelar buttons,
 * each found once and held in a final field. inflate creates the layout and hands its root to
 * bind, which casts it to ConstraintLayout and runs the constructor that does every lookup.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import com.evbevel.auty.R;

/** View binding of res/layout/activity_espera_mudanza.xml. */
public final class EsperaBinding {
    /**
     * Root of the inflated hierarchy; getRoot returns this same object on every call.
     */
    private final ConstraintLayout rootView;
    public final FrameLayout waitingView;
    public final View pulseRingOuter;
    public final View pulseRingInner;
    public final TextView tvEstado;
    public final TextView tvSubEstado;
    public final TextView statusText;
    public final TextView detailText;
    public final TextView tvTimer;
    public final TextView timerText;
    public final TextView tvSearchStatus;
    public final TextView tvRadius;
    public final ProgressBar progressBar;
    public final ProgressBar progressSearch;
    public final ProgressBar progressView;
    public final LinearLayout searchingLayout;
    public final TextView tvOfferCount;
    public final TextView tvOfferHint;
    public final MaterialCardView emptyStateCard;
    public final MaterialCardView cardOpciones;
    public final MaterialButton btn5min;
    public final MaterialButton btn10min;
    public final MaterialButton btn15min;
    public final MaterialButton btnCancelar;

    /**
     * The lookups do not depend on each other, so their order does not matter. An id the layout
     * lacks leaves its field null, and callers must check it before use. A mismatched view type
     * fails here with ClassCastException.
     */
    private EsperaBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        this.waitingView = rootView.findViewById(R.id.waitingView);
        this.pulseRingOuter = rootView.findViewById(R.id.pulseRingOuter);
        this.pulseRingInner = rootView.findViewById(R.id.pulseRingInner);
        this.tvEstado = rootView.findViewById(R.id.tvEstado);
        this.tvSubEstado = rootView.findViewById(R.id.tvSubEstado);
        this.statusText = rootView.findViewById(R.id.statusText);
        this.detailText = rootView.findViewById(R.id.detailText);
        this.tvTimer = rootView.findViewById(R.id.tvTimer);
        this.timerText = rootView.findViewById(R.id.timerText);
        this.tvSearchStatus = rootView.findViewById(R.id.tvSearchStatus);
        this.tvRadius = rootView.findViewById(R.id.tvRadius);
        this.progressBar = rootView.findViewById(R.id.progressBar);
        this.progressSearch = rootView.findViewById(R.id.progressSearch);
        this.progressView = rootView.findViewById(R.id.progressView);
        this.searchingLayout = rootView.findViewById(R.id.searchingLayout);
        this.tvOfferCount = rootView.findViewById(R.id.tvOfferCount);
        this.tvOfferHint = rootView.findViewById(R.id.tvOfferHint);
        this.emptyStateCard = rootView.findViewById(R.id.emptyStateCard);
        this.cardOpciones = rootView.findViewById(R.id.cardOpciones);
        this.btn5min = rootView.findViewById(R.id.btn5min);
        this.btn10min = rootView.findViewById(R.id.btn10min);
        this.btn15min = rootView.findViewById(R.id.btn15min);
        this.btnCancelar = rootView.findViewById(R.id.btnCancelar);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static EsperaBinding inflate(LayoutInflater inflater) {
        // The root is left unattached, and its XML layout parameters are dropped because there is
        // no parent to resolve them against.
        return inflate(inflater, null, false);
    }

    public static EsperaBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false makes the call return the new root and not the
        // parent. The parent still shapes the root's layout parameters.
        View root = inflater.inflate(R.layout.activity_espera_mudanza, parent, false);
        // A true flag needs a non-null parent, or the add fails with NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static EsperaBinding bind(View view) {
        // The cast requires the activity_espera_mudanza root, a ConstraintLayout; any other view
        // throws ClassCastException.
        return new EsperaBinding((ConstraintLayout) view);
    }
}

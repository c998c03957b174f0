/*
 * Holds final references to the views of a waiting screen whose root is a ConstraintLayout,
 * resolved once when the binding is built. inflate produces the tree and calls bind, and bind
 * calls the private constructor, which looks up each field by its own id. Since nothing is looked
 * up again, a view replaced after binding is not reflected in its field.
 */
package N2;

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

/** View binding of res/layout/activity_espera_grua.xml. */
public final class EsperaBinding {
    /**
     * Exposed only through getRoot; every other field was found beneath it.
     */
    private final ConstraintLayout rootView;
    public final FrameLayout waitingView;
    public final View pulseViewOne;
    public final View pulseViewTwo;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView statusText;
    public final TextView detailText;
    public final TextView timerText;
    public final TextView tvSearchStatus;
    public final TextView tvRadius;
    /**
     * Three progress bars plus searchingIndicator each use their own id, so any one can be null
     * while the others are found.
     */
    public final ProgressBar loadingBar;
    public final ProgressBar progressSearch;
    public final ProgressBar progressView;
    public final LinearLayout searchingLayout;
    public final ProgressBar searchingIndicator;
    public final TextView searchingDetail;
    public final TextView tvOfferCount;
    public final TextView tvOfferHint;
    public final MaterialCardView noDriversCard;
    public final MaterialCardView infoCard;
    public final MaterialButton optionButtonOne;
    public final MaterialButton optionButtonTwo;
    public final MaterialButton optionButtonThree;
    public final MaterialButton cancelButton;

    /**
     * Each findViewById runs once, in field order. An id not in the inflated tree leaves its field
     * null without an error here; a view whose class does not match the field's type throws
     * ClassCastException, because the generic result is cast on assignment.
     */
    private EsperaBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        this.waitingView = rootView.findViewById(R.id.waitingView);
        this.pulseViewOne = rootView.findViewById(R.id.pulseViewOne);
        this.pulseViewTwo = rootView.findViewById(R.id.pulseViewTwo);
        this.titleText = rootView.findViewById(R.id.titleText);
        this.subtitleText = rootView.findViewById(R.id.subtitleText);
        this.statusText = rootView.findViewById(R.id.statusText);
        this.detailText = rootView.findViewById(R.id.detailText);
        this.timerText = rootView.findViewById(R.id.timerText);
        this.tvSearchStatus = rootView.findViewById(R.id.tvSearchStatus);
        this.tvRadius = rootView.findViewById(R.id.tvRadius);
        this.loadingBar = rootView.findViewById(R.id.loadingBar);
        this.progressSearch = rootView.findViewById(R.id.progressSearch);
        this.progressView = rootView.findViewById(R.id.progressView);
        this.searchingLayout = rootView.findViewById(R.id.searchingLayout);
        this.searchingIndicator = rootView.findViewById(R.id.searchingIndicator);
        this.searchingDetail = rootView.findViewById(R.id.searchingDetail);
        this.tvOfferCount = rootView.findViewById(R.id.tvOfferCount);
        this.tvOfferHint = rootView.findViewById(R.id.tvOfferHint);
        this.noDriversCard = rootView.findViewById(R.id.noDriversCard);
        this.infoCard = rootView.findViewById(R.id.infoCard);
        this.optionButtonOne = rootView.findViewById(R.id.optionButtonOne);
        this.optionButtonTwo = rootView.findViewById(R.id.optionButtonTwo);
        this.optionButtonThree = rootView.findViewById(R.id.optionButtonThree);
        this.cancelButton = rootView.findViewById(R.id.cancelButton);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static EsperaBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation is always done without attaching, so the returned view is the layout root; it is
     * added to the parent with addView only when requested. A true flag with a null parent throws
     * NullPointerException.
     */
    public static EsperaBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_espera_grua, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Needs the layout's ConstraintLayout root; any other view type throws ClassCastException at
     * the cast.
     */
    public static EsperaBinding bind(View view) {
        return new EsperaBinding((ConstraintLayout) view);
    }
}

/*
 * Binds the activity_solicitud_mudanza screen: a few cards, titles, the origin chip, a stops
 * container and a continue button, plus a nested SolicitudMudanzaContentBinding for the included
 * sheet. The constructor resolves every field once; both inflate overloads and bind lead to it
 * after the root is cast to CoordinatorLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import N2.SolicitudMudanzaContentBinding;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import com.evbevel.auty.R;

/** View binding of res/layout/activity_solicitud_mudanza.xml. */
public final class ScreenBinding {
    private final CoordinatorLayout rootView;
    public final MaterialCardView card;
    public final MaterialCardView cardIcon;
    public final ImageView ivServicioIcon;
    public final TextView tvServiceRequestTitle;
    public final TextView tvServiceRequestLabel;
    public final TextView tvWhereToTitle;
    public final TextView originChip;
    public final LinearLayout stopsContainer;
    public final MaterialButton btnContinueRoute;
    /**
     * Wraps the views under the sheetContent id in their own binding, so callers reach them
     * through this object and not through the root.
     */
    public final SolicitudMudanzaContentBinding sheetContent;
    /**
     * The same instance as sheetContent, so any change made through either name shows up through
     * the other.
     */
    public final SolicitudMudanzaContentBinding content;

    private ScreenBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        this.card = rootView.findViewById(R.id.card);
        this.cardIcon = rootView.findViewById(R.id.cardIcon);
        this.ivServicioIcon = rootView.findViewById(R.id.ivServicioIcon);
        this.tvServiceRequestTitle = rootView.findViewById(R.id.tvServiceRequestTitle);
        this.tvServiceRequestLabel = rootView.findViewById(R.id.tvServiceRequestLabel);
        this.tvWhereToTitle = rootView.findViewById(R.id.tvWhereToTitle);
        this.originChip = rootView.findViewById(R.id.originChip);
        this.stopsContainer = rootView.findViewById(R.id.stopsContainer);
        this.btnContinueRoute = rootView.findViewById(R.id.btnContinueRoute);
        // The nested binding must be created before content is assigned, because content simply
        // copies this reference.
        this.sheetContent = SolicitudMudanzaContentBinding.bind(rootView.findViewById(R.id.sheetContent));
        this.content = sheetContent;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only sets the root's layout parameters; attachment, if asked for, happens
        // through addView, which needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_solicitud_mudanza, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ScreenBinding bind(View view) {
        // Only a CoordinatorLayout root is accepted; any other view throws ClassCastException.
        return new ScreenBinding((CoordinatorLayout) view);
    }
}

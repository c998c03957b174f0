/*
 * Holds typed references to the views of the tow-service screen, looked up by id once when the
 * binding is built from an inflated or existing root. The root must be a CoordinatorLayout, since
 * bind casts it; panel wraps the nested layout in its own ServicioGruaLayoutBinding. The content
 * and addressPanel fields point at that same binding object, so a change made through one is seen
 * through the other two. The fields hold whatever findViewById returns, so a view missing from the
 * layout leaves its field null.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.databinding.ServicioGruaLayoutBinding;
import com.google.android.material.card.MaterialCardView;

import com.evbevel.auty.R;

/** View binding of res/layout/activity_servicio_grua.xml. */
public final class LegalBinding {
    private final CoordinatorLayout rootView;
    public final MaterialCardView hintCard;
    public final MaterialCardView cardIcon;
    public final ImageView ivServicioIcon;
    public final TextView tvServiceRequestTitle;
    public final TextView tvServiceRequestLabel;
    public final TextView tvWhereToTitle;
    public final MaterialCardView addressCard;
    public final ServicioGruaLayoutBinding panel;
    public final ServicioGruaLayoutBinding content;
    public final ServicioGruaLayoutBinding addressPanel;

    private LegalBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        this.hintCard = rootView.findViewById(R.id.hintCard);
        this.cardIcon = rootView.findViewById(R.id.cardIcon);
        this.ivServicioIcon = rootView.findViewById(R.id.ivServicioIcon);
        this.tvServiceRequestTitle = rootView.findViewById(R.id.tvServiceRequestTitle);
        this.tvServiceRequestLabel = rootView.findViewById(R.id.tvServiceRequestLabel);
        this.tvWhereToTitle = rootView.findViewById(R.id.tvWhereToTitle);
        this.addressCard = rootView.findViewById(R.id.addressCard);
        this.panel = ServicioGruaLayoutBinding.bind(rootView.findViewById(R.id.panel));
        this.content = panel;
        this.addressPanel = panel;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static LegalBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LegalBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated without attaching and then added by hand, so the returned root is
        // the layout's own root and not the parent.
        View root = inflater.inflate(R.layout.activity_servicio_grua, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LegalBinding bind(View view) {
        return new LegalBinding((CoordinatorLayout) view);
    }
}

/*
 * Binds the activity_force_update layout: a title text, a body text and one button, each looked up
 * once inside a LinearLayout root. Despite its name, it does not bind activity_legal; that layout
 * belongs to layouts.LegalBinding. inflate creates the layout and routes its root through bind
 * into the constructor.
 */
package legal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import com.evbevel.auty.R;

/** View binding of res/layout/activity_force_update.xml. */
public final class LegalBinding {
    private final LinearLayout rootView;
    public final TextView txtTitulo;
    public final TextView txtTexto;
    public final MaterialButton btnIr;

    /**
     * Each field is null when its id is absent from the layout. A type mismatch under an id throws
     * ClassCastException here.
     */
    private LegalBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.txtTitulo = rootView.findViewById(R.id.txtTitulo);
        this.txtTexto = rootView.findViewById(R.id.txtTexto);
        this.btnIr = rootView.findViewById(R.id.btnIr);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static LegalBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LegalBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_force_update, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LegalBinding bind(View view) {
        // Only a LinearLayout root is accepted; any other view throws ClassCastException.
        return new LegalBinding((LinearLayout) view);
    }
}

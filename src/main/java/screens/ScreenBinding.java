/*
 * Wraps the root LinearLayout of activity_logueo and finds its e-mail and password inputs, login
 * button and the forgot and register texts once by id. inflate builds the tree and bind wraps one
 * that already exists; both pass through the private constructor, so every field is set before the
 * binding is returned.
 */
package screens;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import com.evbevel.auty.R;

/** View binding of res/layout/activity_logueo.xml. */
public final class ScreenBinding {
    private final LinearLayout rootView;
    public final EditText emailInput;
    public final EditText passwordInput;
    public final MaterialButton loginButton;
    public final TextView forgotText;
    public final TextView registerText;

    /**
     * A view missing from the layout leaves its field null, since findViewById returns null for an
     * unknown id.
     */
    private ScreenBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.emailInput = rootView.findViewById(R.id.emailInput);
        this.passwordInput = rootView.findViewById(R.id.passwordInput);
        this.loginButton = rootView.findViewById(R.id.loginButton);
        this.forgotText = rootView.findViewById(R.id.forgotText);
        this.registerText = rootView.findViewById(R.id.registerText);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout parameters here; attaching by hand afterwards keeps the
        // returned view the layout root.
        View root = inflater.inflate(R.layout.activity_logueo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ScreenBinding bind(View view) {
        // The cast throws ClassCastException unless the view is a LinearLayout, so only the
        // layout's own root may be passed.
        return new ScreenBinding((LinearLayout) view);
    }
}

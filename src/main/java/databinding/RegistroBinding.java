/*
 * Binds the activity_registro sign-up form: name, phone, email and password inputs, the terms
 * check box and text, the register button and the login link, each looked up once inside a
 * ScrollView root. inflate builds the layout and passes its root through bind into the private
 * constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import com.evbevel.auty.R;

/** View binding of res/layout/activity_registro.xml. */
public final class RegistroBinding {
    private final ScrollView rootView;
    public final EditText nameInput;
    public final EditText phoneInput;
    public final EditText emailInput;
    public final EditText passwordInput;
    public final CheckBox termsCheck;
    public final TextView termsText;
    public final MaterialButton registerButton;
    public final TextView loginLink;

    /**
     * A field is null when its id is absent from the layout. A view of another type under an id
     * throws ClassCastException at the matching assignment.
     */
    private RegistroBinding(ScrollView rootView) {
        this.rootView = rootView;
        this.nameInput = rootView.findViewById(R.id.nameInput);
        this.phoneInput = rootView.findViewById(R.id.phoneInput);
        this.emailInput = rootView.findViewById(R.id.emailInput);
        this.passwordInput = rootView.findViewById(R.id.passwordInput);
        this.termsCheck = rootView.findViewById(R.id.termsCheck);
        this.termsText = rootView.findViewById(R.id.termsText);
        this.registerButton = rootView.findViewById(R.id.registerButton);
        this.loginLink = rootView.findViewById(R.id.loginLink);
    }

    public ScrollView getRoot() {
        return rootView;
    }

    public static RegistroBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only supplies layout parameters. Attaching, when requested, is done by addView,
     * so parent must then be non-null.
     */
    public static RegistroBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_registro, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RegistroBinding bind(View view) {
        // Only a ScrollView root is accepted; any other view throws ClassCastException.
        return new RegistroBinding((ScrollView) view);
    }
}

/*
 * Wraps the root LinearLayout of activity_main and looks up its header, form, two buttons and
 * legal text once, keeping each in a final field. An instance comes from inflate, which builds the
 * view tree, or from bind, for a tree already inflated; both end in the private constructor, and
 * getRoot returns the view to set as content.
 */
package screens;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import com.evbevel.auty.R;

/** View binding of res/layout/activity_main.xml. */
public final class ActivityMainBinding {
    private final LinearLayout rootView;
    public final LinearLayout headerLayout;
    public final LinearLayout formLayout;
    public final MaterialButton primaryButton;
    public final MaterialButton secondaryButton;
    public final TextView legalText;

    /**
     * Each lookup is findViewById on the root, so a field is null when the layout holds no view
     * with that id.
     */
    private ActivityMainBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.headerLayout = rootView.findViewById(R.id.headerLayout);
        this.formLayout = rootView.findViewById(R.id.formLayout);
        this.primaryButton = rootView.findViewById(R.id.primaryButton);
        this.secondaryButton = rootView.findViewById(R.id.secondaryButton);
        this.legalText = rootView.findViewById(R.id.legalText);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach stays false here and the view is added by hand below, so root is the inflated
        // layout itself rather than parent, which bind needs for its cast.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View view) {
        return new ActivityMainBinding((LinearLayout) view);
    }
}

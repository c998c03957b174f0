/*
 * Binds the activity_legal screen, a toolbar, a linear progress indicator and a WebView, each
 * found once inside a LinearLayout root. It shares its simple name with legal.LegalBinding, so the
 * import decides which layout a caller gets. inflate passes the new root through bind into the
 * constructor.
 */
package layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import com.evbevel.auty.R;

/** View binding of res/layout/activity_legal.xml. */
public final class LegalBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final LinearProgressIndicator progressIndicator;
    public final WebView webView;

    /**
     * A field is null if its id is missing from activity_legal, and a view of another type under
     * an id throws ClassCastException here.
     */
    private LegalBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.progressIndicator = rootView.findViewById(R.id.progressIndicator);
        this.webView = rootView.findViewById(R.id.webView);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static LegalBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LegalBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only sets layout parameters; attaching is left to addView, which then needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.activity_legal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LegalBinding bind(View view) {
        return new LegalBinding((LinearLayout) view);
    }
}

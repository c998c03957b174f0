// Stand-in for androidx.viewbinding.ViewBindings (androidx.databinding:viewbinding, not served here): the child lookup that view bindings use.
package androidx.viewbinding;

import android.view.View;

public final class ViewBindings {
    private ViewBindings() {}

    /** The view with the given id under root, or null. */
    public static <T extends View> T findChildViewById(View root, int id) {
        // This may return root itself; androidx searches only root's children.
        return root.findViewById(id);
    }
}

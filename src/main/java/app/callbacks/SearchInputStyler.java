/*
 * Restyles the text input inside a Places autocomplete fragment of the activity, giving it the
 * primary text colour and a size of 14. The target code picks the origin fragment for 0 and the
 * destination fragment for any other value. Both branches follow the same steps. Each one stops
 * quietly at the first missing piece and logs any exception instead of passing it on.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evbevel.auty.R;
import com.evbevel.auty.activities.ServicioGruaActivity;

import androidx.core.content.ContextCompat;
import app.helpers.AppHelper;

public final class SearchInputStyler implements Runnable {
    /**
     * Fixed per instance, so styling both fragments takes two instances.
     */
    public final int target;
    public final ServicioGruaActivity activity;

    // Restyles the search input of the origin (0) or destination autocomplete fragment.
    @Override
    public final void run() {
        int i = this.target;
        ServicioGruaActivity servicioGruaActivity = this.activity;
        switch (i) {
            case 0:
                try {
                    Fragment autocompleteSupportFragment = servicioGruaActivity.originFragment;
                    // Each missing link, whether no fragment, no view yet or no search input, ends
                    // the run without styling.
                    if (autocompleteSupportFragment != null) {
                        View view = autocompleteSupportFragment.getView();
                        if (view != null) {
                            TextView searchInput = (TextView) view.findViewById(com.google.android.libraries.places.R.id.places_autocomplete_search_input);
                            if (searchInput != null) {
                                searchInput.setTextColor(ContextCompat.getColor(servicioGruaActivity, R.color.colorPrimaryText));
                                // A bare number in setTextSize is read as scaled pixels, so 14
                                // follows the user's font scale.
                                searchInput.setTextSize(14);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    AppHelper.Companion.getLogger().logError("ServicioGruaActivity", e);
                    return;
                }
            // Every target other than 0, not just 1, lands here and styles the destination
            // fragment.
            default:
                try {
                    Fragment autocompleteSupportFragment2 = servicioGruaActivity.destinationFragment;
                    if (autocompleteSupportFragment2 != null) {
                        View view2 = autocompleteSupportFragment2.getView();
                        if (view2 != null) {
                            TextView searchInput2 = (TextView) view2.findViewById(com.google.android.libraries.places.R.id.places_autocomplete_search_input);
                            if (searchInput2 != null) {
                                searchInput2.setTextColor(ContextCompat.getColor(servicioGruaActivity, R.color.colorPrimaryText));
                                searchInput2.setTextSize(14);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e2) {
                    AppHelper.Companion.getLogger().logError("ServicioGruaActivity", e2);
                    return;
                }
        }
    }

    public SearchInputStyler(ServicioGruaActivity servicioGruaActivity, int i) {
        this.target = i;
        this.activity = servicioGruaActivity;
    }
}

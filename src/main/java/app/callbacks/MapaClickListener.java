/*
 * Dispatches clicks on the map screen by action number: 0 opens place autocomplete, 1 and 2 both
 * open ProgramandoActivity, 3 opens HistorialActivity, and any other action plays a press effect
 * on the clicked view. The autocomplete result comes back through the activity's placesLauncher,
 * so that launcher must already be registered when the click arrives.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.evbevel.auty.activities.HistorialActivity;
import com.evbevel.auty.activities.MapaActivity;
import com.evbevel.auty.activities.ProgramandoActivity;

import java.util.List;

import app.dispatch2.DelayedAnimationRunnable;
import java.util.Arrays;

public final class MapaClickListener implements View.OnClickListener {

    public final int action;
    public final MapaActivity activity;

    public MapaClickListener(MapaActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        MapaActivity m = activity;
        switch (action) {
            case 0: {
                // Opens the Places autocomplete overlay restricted to Colombia
                if (!Places.isInitialized())
                    Places.initialize(m.getApplicationContext(),
                            "YOUR_PLACES_API_KEY");

                // Only the ID, name, address and coordinates are requested, so the returned Place
                // carries just those fields.
                List<Place.Field> fields = Arrays.asList(new Place.Field[]{
                        Place.Field.ID,
                        Place.Field.NAME,
                        Place.Field.ADDRESS,
                        Place.Field.LAT_LNG});

                Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.OVERLAY, fields)
                        .setCountry("CO")
                        .build(m);
                m.placesLauncher.launch(intent);
                return;
            }

            case 1:
                m.startActivity(new Intent(m, ProgramandoActivity.class));
                return;

            case 2:
                m.startActivity(new Intent(m, ProgramandoActivity.class));
                return;

            case 3:
                m.startActivity(new Intent(m, HistorialActivity.class));
                return;

            default: {
                // Gives haptic feedback, then shrinks the view to 92 percent of its size over 80
                // ms; the DelayedAnimationRunnable built with the view and the activity runs when
                // that shrink ends.
                v.performHapticFeedback(6);
                v.animate()
                        .scaleX(0.92f).scaleY(0.92f)
                        .setDuration(80)
                        .withEndAction(
                                new DelayedAnimationRunnable(
                                        5, v, m))
                        .start();
            }
        }
    }
}

/*
 * Handles the system back action for several activities, choosing the behaviour from the kind
 * number given at construction. The callback is created enabled, so once registered it takes every
 * back press instead of letting the activity finish. Kind 0 moves the whole task to the
 * background, and kinds 1 to 4 only show an info message on the matching trip screen. The activity
 * is stored as Object and cast in each case, so the kind must match the activity type passed in,
 * or the cast throws ClassCastException.
 */
package app.callbacks;

import androidx.appcompat.app.AppCompatActivity;

import com.evbevel.auty.activities.ForceUpdateActivity;
import com.evbevel.auty.activities.MapTripActivity;
import com.evbevel.auty.activities.MapTripGruaActivity;
import com.evbevel.auty.activities.MapTripMudanzaActivity;
import com.evbevel.auty.activities.MapTripReservaActivity;

/**
 * Back-press handler; kind picks the behaviour per screen.
 */
public final class BackPressedCallback extends androidx.activity.OnBackPressedCallback {

    public final int kind;
    public final Object target;

    public BackPressedCallback(AppCompatActivity activity, int kind) {
        super(true);
        this.kind = kind;
        this.target = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        // A kind outside 0 to 4 matches no case, so nothing happens, yet the back press is still
        // consumed.
        switch (kind) {
            case 0: /* ForceUpdateActivity */
                ((ForceUpdateActivity) target)
                        .moveTaskToBack(true);
                return;

            case 1: /* MapTripActivity */
                app.helpers.Messages.showInfo(
                        "No puedes salir hasta finalizar el servicio",
                        (MapTripActivity) target);
                return;

            case 2: /* MapTripGruaActivity */
                app.helpers.Messages.showInfo(
                        "No puedes salir hasta finalizar el servicio",
                        (MapTripGruaActivity) target);
                return;

            case 3: /* MapTripMudanzaActivity */
                app.helpers.Messages.showInfo(
                        "No puedes salir hasta que la mudanza termine",
                        (MapTripMudanzaActivity) target);
                return;

            case 4: /* MapTripReservaActivity */
                app.helpers.Messages.showInfo(
                        "No puedes salir hasta finalizar el servicio",
                        (MapTripReservaActivity) target);
                return;
        }
    }
}

/*
 * Runs one deferred action on a single view: kinds 0 to 4 animate the view's scale back to 1.0,
 * and any other kind asks the input method to show the soft keyboard for it. The scale kinds
 * differ only in duration and interpolator.
 */
package app.callbacks;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.evbevel.auty.activities.MapSelectionActivity;
import com.evbevel.auty.activities.MapaActivity;
import com.evbevel.auty.activities.MisReservasActivity;
import com.evbevel.auty.activities.PerfilUsuarioActivity;

public final class ViewAnimationRunnable implements Runnable {

    public final int kind;

    public final View view;

    public ViewAnimationRunnable(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        View view = this.view;
        switch (this.kind) {
            case 0:
                int initialFlag = MapSelectionActivity.INITIAL_FLAG;
                // An overshoot interpolator scales briefly past 1.0 before settling, giving a 100
                // ms bounce; kinds 1 to 3 use a 150 ms decelerating return instead.
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100L).setInterpolator(new OvershootInterpolator()).start();
                return;
            case 1:
                int defaultState = MapaActivity.DEFAULT_STATE;
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).setInterpolator(new DecelerateInterpolator()).start();
                return;
            case 2:
                int defaultTab = MisReservasActivity.DEFAULT_TAB;
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).setInterpolator(new DecelerateInterpolator()).start();
                return;
            case 3:
                int noValue = PerfilUsuarioActivity.noValue;
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).setInterpolator(new DecelerateInterpolator()).start();
                return;
            case 4:
                // Same 100 ms return to full scale, with no interpolator set.
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100L).start();
                return;
            default:
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT, a show request not tied to an
                // explicit user action.
                androidx.core.content.ContextCompat.getSystemService(view.getContext(), InputMethodManager.class).showSoftInput(view, 1);
                return;
        }
    }
}

package app.callbacks;

import android.view.MotionEvent;
import android.view.View;

import app.dispatch2.DelayedAnimationRunnable;

/**
 * Kind 0 scales the view as press feedback; any other kind handles taps for the dropdown.
 */
public final class PressFeedbackTouchListener implements View.OnTouchListener {
    public final Object target;
    public final int kind;

    public PressFeedbackTouchListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        Object target = this.target;
        switch (kind) {
            case 0:
                int action = event.getAction();
                // Action 0 is DOWN, 1 is UP and 3 is CANCEL; the button shrinks to 96 percent on
                // down and springs back on release.
                if (action != 0) {
                    if (action == 1 || action == 3) {
                        (view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100L)).withEndAction(new DelayedAnimationRunnable(1, ((MotionEvent) event), (kotlin.jvm.functions.Function0) target)).start();
                    }
                } else {
                    view.performHapticFeedback(6);
                    (view.animate().scaleX(0.96f).scaleY(0.96f).setDuration(100L)).start();
                }
                // The event is consumed, so the target runs only through the end action after the
                // release.
                return true;
            default:
                l2.i dropdownDelegate = (l2.i) target;
                MotionEvent ev = event;
                if (ev.getAction() == 1) {
                    long delta = System.currentTimeMillis() - dropdownDelegate.o;
                    // A tap more than 300 ms after the last one, or a negative gap from a clock
                    // change, clears m before toggling.
                    if (((delta < 0 || delta > 300 ? 0 : 1) ^ 1) != 0) {
                        dropdownDelegate.m = false;
                    }
                    dropdownDelegate.u();
                    dropdownDelegate.m = true;
                    dropdownDelegate.o = System.currentTimeMillis();
                }
                // Returning false lets the view keep its normal touch handling.
                return false;
        }
    }
}

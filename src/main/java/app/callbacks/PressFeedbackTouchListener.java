/*
 * Touch listener for press feedback. On press, kind 0 shrinks the view to 96% and gives haptic
 * feedback. On release or cancel it restores full size, and when that animation ends it passes the
 * event and the target Function0 to a DelayedAnimationRunnable.
 */
package app.callbacks;

import android.view.MotionEvent;
import android.view.View;

import app.dispatch2.DelayedAnimationRunnable;

/**
 * Kind 0 scales the view as press feedback; any other kind leaves the touch to the view.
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
                // MotionEvent actions: 0 is down, 1 up and 3 cancel; moves and other actions
                // change nothing.
                if (action != 0) {
                    if (action == 1 || action == 3) {
                        (view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100L)).withEndAction(new DelayedAnimationRunnable(1, ((MotionEvent) event), (kotlin.jvm.functions.Function0) target)).start();
                    }
                } else {
                    view.performHapticFeedback(6);
                    (view.animate().scaleX(0.96f).scaleY(0.96f).setDuration(100L)).start();
                }
                // Returning true consumes the whole gesture, so the view's own click listener does
                // not fire for it.
                return true;
            default:
                return false;
        }
    }
}

/*
 * Runnable that grows or shrinks a view horizontally by animating its layout width, as one step of
 * a staggered sequence in which each view's index sets its delay. The animator only produces
 * values; AnimatorUpdateHandler, created with mode 5 for kind 0 and 6 otherwise, applies them to
 * the view. Both kinds compute the start and target widths the same way.
 */
package app.callbacks;

import com.evbevel.auty.activities.MapTripGruaActivity;

/**
 * Animates the layout width of a view towards its parent's width when
 * {@code visible} is set, or towards zero otherwise. The start delay grows
 * with {@code index}.
 */
public final class WidthAnimationTask implements Runnable {
    public final int kind;
    public final android.view.View view;
    public final boolean visible;
    public final int index;

    public WidthAnimationTask(android.view.View view, boolean visible, int index, int kind) {
        this.kind = kind;
        this.view = view;
        this.visible = visible;
        this.index = index;
    }

    @Override
    public final void run() {
        int index = this.index;
        boolean visible = this.visible;
        android.view.View view = this.view;
        switch (kind) {
            case 0: {
                int i = MapTripGruaActivity.DEFAULT_ZERO;
                // The target is the parent's current width; it is 0 when the parent is not a View
                // or has not been laid out, and 0 whenever visible is false.
                android.view.ViewParent viewParent = view.getParent();
                android.view.View view2 = null;
                if (viewParent instanceof android.view.View) {
                    view2 = (android.view.View) viewParent;
                }
                int width = (view2 != null) ? view2.getWidth() : 0;
                if (!visible) {
                    width = 0;
                }
                // The start width comes from the layout params, not the measured size;
                // MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 all count as 0, and the view must
                // already have layout params.
                int measuredWidth = view.getLayoutParams().width;
                Integer integer = Integer.valueOf(measuredWidth);
                if (integer.intValue() <= 0) {
                    integer = null;
                }
                int iIntValue = integer != null ? integer.intValue() : 0;
                // Equal start and target widths skip the animation entirely, so repeated runs on a
                // view already at rest do nothing.
                if (iIntValue != width) {
                    android.animation.ValueAnimator valueAnimatorOfInt = android.animation.ValueAnimator.ofInt(iIntValue, width);
                    valueAnimatorOfInt.setDuration(550L);
                    // The delay is (index + 1) × 110 ms, so index 0 waits 110 ms and index 2 waits
                    // 330 ms. Example: a WRAP_CONTENT view with a 600 px parent and visible true
                    // animates from 0 to 600 over 550 ms.
                    valueAnimatorOfInt.setStartDelay((index + 1) * 110);
                    valueAnimatorOfInt.setInterpolator(new android.view.animation.DecelerateInterpolator());
                    valueAnimatorOfInt.addUpdateListener(new AnimatorUpdateHandler(view, 5));
                    valueAnimatorOfInt.start();
                }
            }
            break;
            default: {
                // Same computation as kind 0; only the update handler mode differs.
                android.view.ViewParent viewParent_2 = view.getParent();
                android.view.View view3 = null;
                if (viewParent_2 instanceof android.view.View) {
                    view3 = (android.view.View) viewParent_2;
                }
                int width_2 = (view3 != null) ? view3.getWidth() : 0;
                if (!visible) {
                    width_2 = 0;
                }
                int measuredWidth_2 = view.getLayoutParams().width;
                Integer integer_2 = Integer.valueOf(measuredWidth_2);
                if (integer_2.intValue() <= 0) {
                    integer_2 = null;
                }
                int iIntValue_2 = integer_2 != null ? integer_2.intValue() : 0;
                if (iIntValue_2 != width_2) {
                    android.animation.ValueAnimator valueAnimatorOfInt_2 = android.animation.ValueAnimator.ofInt(iIntValue_2, width_2);
                    valueAnimatorOfInt_2.setDuration(550L);
                    valueAnimatorOfInt_2.setStartDelay((index + 1) * 110);
                    valueAnimatorOfInt_2.setInterpolator(new android.view.animation.DecelerateInterpolator());
                    valueAnimatorOfInt_2.addUpdateListener(new AnimatorUpdateHandler(view, 6));
                    valueAnimatorOfInt_2.start();
                }
            }
            break;
        }
    }
}

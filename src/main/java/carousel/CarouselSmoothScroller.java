/*
 * A smooth scroller whose behavior is picked by mode, and whose target changes type with it. Mode
 * 0 casts target to CarouselLayoutManager and answers 0 or null from the methods that would
 * compute offsets or a scroll direction. Mode 1 casts target to M_2 and drives a capped, slower
 * scroll toward a view. Any other mode, and each method a mode does not override, falls through to
 * LinearSmoothScroller.
 */
package carousel;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.M_2;
import androidx.recyclerview.widget.n0_2;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselSmoothScroller extends LinearSmoothScroller {
    public final int mode;
    public final Object target;

    public CarouselSmoothScroller(Object target, Context context, int i) {
        super(context);
        this.mode = i;
        this.target = target;
    }

    @Override // androidx.recyclerview.widget.LinearSmoothScroller
    public int b(View view, int i) {
        switch (mode) {
            case 0:
                ((CarouselLayoutManager) target).getClass();
                return 0;
            default:
                return super.b(view, i);
        }
    }

    @Override // androidx.recyclerview.widget.LinearSmoothScroller
    public int c(View view, int i) {
        switch (mode) {
            case 0:
                ((CarouselLayoutManager) target).getClass();
                return 0;
            default:
                return super.c(view, i);
        }
    }

    @Override // androidx.recyclerview.widget.LinearSmoothScroller
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return switch (mode) {
            // Milliseconds per pixel: at 420 dpi this is about 0.24, and denser screens get a
            // smaller value.
            case 1 -> 100.0f / displayMetrics.densityDpi;
            default -> super.calculateSpeedPerPixel(displayMetrics);
        };
    }

    @Override // androidx.recyclerview.widget.LinearSmoothScroller
    public int e(int i) {
        return switch (mode) {
            // Caps the result at 100 however far the distance; h below calls this capped version.
            case 1 -> Math.min(100, super.e(i));
            default -> super.e(i);
        };
    }

    @Override // androidx.recyclerview.widget.LinearSmoothScroller
    public PointF computeScrollVectorForPosition(int i) {
        switch (mode) {
            case 0:
                ((CarouselLayoutManager) target).getClass();
                return null;
            default:
                return super.computeScrollVectorForPosition(i);
        }
    }

    @Override // androidx.recyclerview.widget.LinearSmoothScroller
    public void h(View view, n0_2 action) {
        switch (mode) {
            case 1:
                M_2 helper = (M_2) target;
                int[] distances = helper.b(helper.a.getLayoutManager(), view);
                int dx = distances[0];
                int dy = distances[1];
                // Example: if e returns 100, time is ceil(100 / 0.3356) = 298. dx and dy come from
                // helper.b at indexes 0 and 1.
                int time = (int) Math.ceil(e(Math.max(Math.abs(dx), Math.abs(dy))) / 0.3356d);
                // When time is 0 or less, action is left untouched.
                if (time > 0) {
                    DecelerateInterpolator interpolator = this.mDecelerateInterpolator;
                    // Fills action's fields a, b, c and e with the two distances, the time and the
                    // inherited decelerate interpolator, then sets f.
                    action.a = dx;
                    action.b = dy;
                    action.c = time;
                    action.e = interpolator;
                    action.f = true;
                    return;
                }
                return;
            default:
                super.h(view, action);
                return;
        }
    }
}

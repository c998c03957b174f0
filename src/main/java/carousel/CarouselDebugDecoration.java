/*
 * Draws a line along one edge of a RecyclerView for each entry in items, using one shared Paint.
 * Each call to b sets the stroke width from a dimension resource. Then, for each item, it
 * recomputes the color and asks the view's CarouselLayoutManager, through C0() and its holder q,
 * for the axis and the endpoints. The view must use a CarouselLayoutManager, because every branch
 * casts getLayoutManager() to one.
 */
package carousel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.a0_2;
import androidx.recyclerview.widget.d0_2;

import colors.ColorUtils;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CarouselDebugDecoration extends a0_2 {
    public final Paint debugPaint = new Paint();
    public final List items = Collections.unmodifiableList(new ArrayList());

    public CarouselDebugDecoration() {
        this.debugPaint.setStrokeWidth(5.0f);
        this.debugPaint.setColor(-65281);
    }

    @Override // androidx.recyclerview.widget.a0_2
    public final void b(Canvas canvas, RecyclerView recyclerView) {
        // getDimension returns pixels, so this replaces the constructor's width of 5 on every
        // call, before any line is drawn.
        this.debugPaint.setStrokeWidth(recyclerView.getResources().getDimension(2131165459));
        for (CarouselItem carouselItem : (List<CarouselItem>) this.items) {
            // Throws NullPointerException for a null entry.
            carouselItem.getClass();
            ThreadLocal tempArray = ColorUtils.tempArray;
            // Blend magenta towards blue at a fixed ratio of 0
            float inverseRatio = 1.0f - 0.0f;
            float alpha = Color.alpha(-65281) * inverseRatio;
            float blendedAlpha = Color.alpha(-16776961) * 0.0f + alpha;
            float red = Color.red(-65281) * inverseRatio;
            float blendedRed = Color.red(-16776961) * 0.0f + red;
            float green = Color.green(-65281) * inverseRatio;
            float blendedGreen = Color.green(-16776961) * 0.0f + green;
            float blue = Color.blue(-65281) * inverseRatio;
            this.debugPaint.setColor(Color.argb((int) blendedAlpha, (int) blendedRed, (int) blendedGreen, (int) (Color.blue(-16776961) * 0.0f + blue)));
            // True gives a vertical line at x = 0 and false gives a horizontal line at y = 0. In
            // both cases, strategy 0 takes one case and every other value takes the default.
            if (((CarouselLayoutManager) recyclerView.getLayoutManager()).C0()) {
                CarouselStrategyHolder startHolder = ((CarouselLayoutManager) recyclerView.getLayoutManager()).q;
                int start;
                switch (startHolder.strategy) {
                    case 0:
                        start = 0;
                        break;
                    default:
                        start = startHolder.carouselManager.G();
                        break;
                }
                CarouselStrategyHolder endHolder = ((CarouselLayoutManager) recyclerView.getLayoutManager()).q;
                int end;
                switch (endHolder.strategy) {
                    case 0:
                        end = endHolder.carouselManager.o;
                        break;
                    default:
                        {
                            d0_2 manager = endHolder.carouselManager;
                            // Example: strategy 1 with o = 1000 and D() = 40 gives a line that
                            // ends at y = 960.
                            end = manager.o - manager.D();
                            break;
                        }
                }
                canvas.drawLine(0.0f, start, 0.0f, end, this.debugPaint);
            } else {
                CarouselStrategyHolder startHolder = ((CarouselLayoutManager) recyclerView.getLayoutManager()).q;
                int start;
                switch (startHolder.strategy) {
                    case 0:
                        start = startHolder.carouselManager.E();
                        break;
                    default:
                        start = 0;
                        break;
                }
                CarouselStrategyHolder endHolder = ((CarouselLayoutManager) recyclerView.getLayoutManager()).q;
                int end;
                switch (endHolder.strategy) {
                    case 0:
                        {
                            d0_2 manager = endHolder.carouselManager;
                            // Example: strategy 0 with n = 1080 and F() = 16 ends the line at x =
                            // 1064; the start comes from E().
                            end = manager.n - manager.F();
                            break;
                        }
                    default:
                        end = endHolder.carouselManager.n;
                        break;
                }
                canvas.drawLine(start, 0.0f, end, 0.0f, this.debugPaint);
            }
        }
    }
}

/*
 * Watches a view's bounds and, whenever they change, posts a ScrollRunnable for the carousel
 * manager given at construction.
 */
package carousel;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

import tasks.ScrollRunnable;

public final class CarouselLayoutChangeListener implements View.OnLayoutChangeListener {
    public final CarouselLayoutManager carouselLayoutManager;

    public CarouselLayoutChangeListener(CarouselLayoutManager layoutManager) {
        this.carouselLayoutManager = layoutManager;
    }

    @Override
    public final void onLayoutChange(
            View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        CarouselLayoutManager carouselManager = this.carouselLayoutManager;
        // Throws NullPointerException on the first layout change if the listener was built with a
        // null manager.
        carouselManager.getClass();
        if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) return;
        // Posting defers the work to the view's message queue instead of running it inside this
        // layout callback.
        view.post(new ScrollRunnable(carouselManager, 7));
    }
}

package tasks;

import com.google.android.material.carousel.CarouselLayoutManager;

/**
 * Lays the carousel out again after its RecyclerView changed size; kind 7 is the only one created.
 */
public final class ScrollRunnable implements Runnable {
    public final CarouselLayoutManager layoutManager;
    public final int kind;

    public ScrollRunnable(CarouselLayoutManager layoutManager, int kind) {
        this.layoutManager = layoutManager;
        this.kind = kind;
    }

    @Override
    public void run() {
        // requestLayout only schedules a layout pass for a later frame; it does not lay out now.
        this.layoutManager.requestLayout();
    }
}

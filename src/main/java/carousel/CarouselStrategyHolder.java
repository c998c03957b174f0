/*
 * Pairs a CarouselLayoutManager with a strategy number that picks how offsets are computed.
 */
package carousel;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselStrategyHolder {
    public final int kind;
    public CarouselLayoutManager carouselManager;
    public int strategy;

    public CarouselStrategyHolder(int k) {
        this.kind = k;
    }

    public CarouselStrategyHolder(CarouselLayoutManager cm, int whichStrategy) {
        // kind becomes 0 when whichStrategy is 1, and 1 for any other value.
        this(whichStrategy == 1 ? 0 : 1);
        strategy = whichStrategy;
        carouselManager = cm;
    }

    /**
     * Example: strategy 1 with D0() true yields manager.n; strategy 0 always yields 0.
     */
    public final int getOffsetStart() {
        return switch (strategy) {
            case 0 -> 0;
            default -> {
                CarouselLayoutManager manager = this.carouselManager;
                yield (manager.D0() ? manager.n : 0);
            }
        };
    }
}

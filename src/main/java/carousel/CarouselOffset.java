/*
 * Holds two mutable floats; either constructor leaves both at zero.
 */
package carousel;

public final class CarouselOffset {
    public float offsetX;
    public float offsetY;

    public CarouselOffset(int _unused) {
    }

    public CarouselOffset() {
    }
}

/*
 * Holds the sizes of the four corners of a shape, and a shared zero-size corner for square
 * corners.
 */
package app.button.state;

import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerSize;

public final class CornerSet {
    public static final AbsoluteCornerSize zeroCorner;
    public final CornerSize bottomRightCorner;
    public final CornerSize bottomLeftCorner;
    public final CornerSize topRightCorner;
    public final CornerSize topLeftCorner;

    static {
        zeroCorner = new AbsoluteCornerSize(0.0f);
    }

    /**
     * The parameters come in the order top-left, bottom-left, top-right, bottom-right, which
     * differs from the field order. Callers passing sizes positionally must follow it.
     */
    public CornerSet(CornerSize topLeft, CornerSize bottomLeft, CornerSize topRight, CornerSize bottomRight) {
        this.topLeftCorner = topLeft;
        this.topRightCorner = topRight;
        this.bottomRightCorner = bottomRight;
        this.bottomLeftCorner = bottomLeft;
    }
}

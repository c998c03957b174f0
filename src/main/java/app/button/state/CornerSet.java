package app.button.state;

import app.shape.Corner;
import app.shape.FixedCornerSize;

/**
 * Holds four corners; the constructor takes them in the order top-left, bottom-left, top-right,
 * bottom-right, not clockwise.
 */
public final class CornerSet {
    public static final FixedCornerSize zeroCorner;
    public final Corner bottomRightCorner;
    public final Corner bottomLeftCorner;
    public final Corner topRightCorner;
    public final Corner topLeftCorner;

    static {
        zeroCorner = new FixedCornerSize(0.0f);
    }

    public CornerSet(Corner topLeft, Corner bottomLeft, Corner topRight, Corner bottomRight) {
        this.topLeftCorner = topLeft;
        this.topRightCorner = topRight;
        this.bottomRightCorner = bottomRight;
        this.bottomLeftCorner = bottomLeft;
    }
}

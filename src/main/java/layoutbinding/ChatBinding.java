package layoutbinding;

import core.HolidayChecker;
import shape.CornerSize;
import shape.EdgeTreatment;
import shape.ShapeAppearanceModel;

/**
 * Builder-style holder whose defaults are rounded corners of size 0 and default edges; build()
 * turns it into a ShapeAppearanceModel.
 */
public final class ChatBinding {
    /**
     * Fields are typed Object, so a wrong type assigned here only fails as ClassCastException
     * inside build().
     */
    public Object topLeftCorner;
    public Object topRightCorner;
    public Object bottomRightCorner;
    public Object bottomLeftCorner;
    public Object topLeftCornerSize;
    public Object topRightCornerSize;
    public Object bottomRightCornerSize;
    public Object bottomLeftCornerSize;
    public Object topEdge;
    public Object rightEdge;
    public Object bottomEdge;
    public Object leftEdge;

    public ChatBinding() {
        this.topLeftCorner = new shape.RoundedCornerTreatment();
        this.topRightCorner = new shape.RoundedCornerTreatment();
        this.bottomRightCorner = new shape.RoundedCornerTreatment();
        this.bottomLeftCorner = new shape.RoundedCornerTreatment();
        this.topLeftCornerSize = new shape.AbsoluteCornerSize(0.0f);
        this.topRightCornerSize = new shape.AbsoluteCornerSize(0.0f);
        this.bottomRightCornerSize = new shape.AbsoluteCornerSize(0.0f);
        this.bottomLeftCornerSize = new shape.AbsoluteCornerSize(0.0f);
        this.topEdge = new shape.EdgeTreatment();
        this.rightEdge = new shape.EdgeTreatment();
        this.bottomEdge = new shape.EdgeTreatment();
        this.leftEdge = new shape.EdgeTreatment();
    }

    public static void resetEdge(HolidayChecker treatment) {
        if (treatment instanceof shape.RoundedCornerTreatment) {
            ((shape.RoundedCornerTreatment) treatment).getClass();
        } else if (treatment instanceof shape.CutCornerTreatment) {
            ((shape.CutCornerTreatment) treatment).getClass();
        }
    }

    /**
     * The model receives these same instances, so the objects held by one builder are shared by
     * every model it builds.
     */
    public ShapeAppearanceModel build() {
        ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel(0);
        shapeAppearanceModel.topLeftCorner = (HolidayChecker) this.topLeftCorner;
        shapeAppearanceModel.topRightCorner = (HolidayChecker) this.topRightCorner;
        shapeAppearanceModel.bottomRightCorner = (HolidayChecker) this.bottomRightCorner;
        shapeAppearanceModel.bottomLeftCorner = (HolidayChecker) this.bottomLeftCorner;
        shapeAppearanceModel.topLeftCornerSize = (CornerSize) this.topLeftCornerSize;
        shapeAppearanceModel.topRightCornerSize = (CornerSize) this.topRightCornerSize;
        shapeAppearanceModel.bottomRightCornerSize = (CornerSize) this.bottomRightCornerSize;
        shapeAppearanceModel.bottomLeftCornerSize = (CornerSize) this.bottomLeftCornerSize;
        shapeAppearanceModel.topEdge = (EdgeTreatment) this.topEdge;
        shapeAppearanceModel.rightEdge = (EdgeTreatment) this.rightEdge;
        shapeAppearanceModel.bottomEdge = (EdgeTreatment) this.bottomEdge;
        shapeAppearanceModel.leftEdge = (EdgeTreatment) this.leftEdge;
        return shapeAppearanceModel;
    }

    /**
     * Leaves every field null, so build() yields a model whose corners, sizes and edges are all
     * null.
     */
    public ChatBinding(int _unused) {
    }
}

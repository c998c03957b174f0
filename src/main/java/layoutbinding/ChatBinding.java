/*
 * Collects the twelve parts of a Material shape in Object fields: four corner treatments, four
 * corner sizes and four edge treatments. build copies them into a new ShapeAppearanceModel. The
 * no-arg constructor fills each part with a rounded corner, an absolute size of zero or a default
 * edge treatment; the int constructor leaves every part null.
 */
package layoutbinding;

import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;

import shape.ShapeAppearanceModel;

public final class ChatBinding {
    /**
     * The fields are typed Object, so any value can be stored, but build casts each one to its
     * shape type and throws ClassCastException on a mismatch.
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
        this.topLeftCorner = new RoundedCornerTreatment();
        this.topRightCorner = new RoundedCornerTreatment();
        this.bottomRightCorner = new RoundedCornerTreatment();
        this.bottomLeftCorner = new RoundedCornerTreatment();
        this.topLeftCornerSize = new AbsoluteCornerSize(0.0f);
        this.topRightCornerSize = new AbsoluteCornerSize(0.0f);
        this.bottomRightCornerSize = new AbsoluteCornerSize(0.0f);
        this.bottomLeftCornerSize = new AbsoluteCornerSize(0.0f);
        this.topEdge = new EdgeTreatment();
        this.rightEdge = new EdgeTreatment();
        this.bottomEdge = new EdgeTreatment();
        this.leftEdge = new EdgeTreatment();
    }

    public static void resetEdge(CornerTreatment treatment) {
        if (treatment instanceof RoundedCornerTreatment) {
            ((RoundedCornerTreatment) treatment).getClass();
        } else if (treatment instanceof CutCornerTreatment) {
            ((CutCornerTreatment) treatment).getClass();
        }
    }

    /**
     * Each call makes a new model, but the parts are copied by reference. Any state kept in a
     * treatment or size object is therefore shared by this builder and every model built from it.
     */
    public ShapeAppearanceModel build() {
        // All twelve parts this constructor might set are overwritten below, so only the values
        // held by this builder reach the result.
        ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel(0);
        shapeAppearanceModel.topLeftCorner = (CornerTreatment) this.topLeftCorner;
        shapeAppearanceModel.topRightCorner = (CornerTreatment) this.topRightCorner;
        shapeAppearanceModel.bottomRightCorner = (CornerTreatment) this.bottomRightCorner;
        shapeAppearanceModel.bottomLeftCorner = (CornerTreatment) this.bottomLeftCorner;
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
     * Leaves all twelve fields null. build then copies those nulls into the model, since casting
     * null never fails.
     */
    public ChatBinding(int _unused) {
    }
}

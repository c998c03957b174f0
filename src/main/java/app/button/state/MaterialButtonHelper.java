/*
 * Builds a button's background as a RippleDrawable and keeps it in step with the helper's fields.
 * The ripple's content is an InsetDrawable wrapping a two-layer LayerDrawable, with the surface
 * stroke at index 0 and the main background at index 1, and its mask is a shape drawable.
 * rebuildBackground creates this stack from the current fields and installs it on the button.
 * getBackgroundDrawable and getStrokeDrawable reach back into the stack by layer index, so they
 * return null until a rebuild has run. updateShapeAppearance, updatePadding and updateTint push
 * changed values into the existing stack, and updatePadding rebuilds it unless isUpdating is set.
 */
package app.button.state;

import app.view.ViewTags;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import com.google.android.material.button.MaterialButton;

import app.color.ColorResolver;
import app.ripple.RippleColors;
import app.shape.ShapeDrawableState;
import app.shape.ShapeLayer;
import app.shape.ShapeModel;
import app.shape.ShapedDrawable;

import java.util.WeakHashMap;

public final class MaterialButtonHelper {
    public ColorStateList backgroundTintList;
    public final MaterialButton button;
    public int cornerRadius;
    public int elevation;
    public boolean isCheckable;
    public boolean isShapeFrozen;
    public boolean isUpdating;
    public boolean isVisible;
    public int strokeWidth;
    public ShapeModel shapeAppearance;
    public PorterDuff.Mode tintMode;
    public ColorStateList strokeColor;
    public ColorStateList rippleColor;
    public RippleDrawable rippleDrawable;
    public int insetTop;
    public int insetBottom;
    public int insetLeft;
    public int insetRight;

    public ShapedDrawable rippleMask;
    public boolean useRippleColor;

    public MaterialButtonHelper(MaterialButton materialButton, ShapeModel shapeModel) {
        this.isUpdating = false;
        this.isShapeFrozen = false;
        this.isVisible = true;
        this.useRippleColor = false;
        this.button = materialButton;
        this.shapeAppearance = shapeModel;
    }

    /**
     * Picks a ripple layer by count. With more than two layers it returns index 2, with exactly
     * two it returns index 1, and with no ripple or a single layer it returns null.
     */
    public final ShapeLayer getStrokeDrawable() {
        LayerDrawable layerDrawable = this.rippleDrawable;
        if (layerDrawable == null || layerDrawable.getNumberOfLayers() <= 1) {
            return null;
        }
        if (this.rippleDrawable.getNumberOfLayers() > 2) {
            return (ShapeLayer) this.rippleDrawable.getDrawable(2);
        }
        return (ShapeLayer) this.rippleDrawable.getDrawable(1);
    }

    // Inside the inset layer, index 0 holds the surface stroke and index 1 the main background.
    public final ShapedDrawable getBackgroundDrawable(boolean surface) {
        LayerDrawable layerDrawable = this.rippleDrawable;
        // Null while no ripple has been built. Otherwise layer 0 must be the InsetDrawable made by
        // rebuildBackground, or the casts fail.
        if (layerDrawable != null && layerDrawable.getNumberOfLayers() > 0) {
            return (ShapedDrawable) ((LayerDrawable) ((InsetDrawable) this.rippleDrawable.getDrawable(0)).getDrawable()).getDrawable(!surface ? 1 : 0);
        }
        return null;
    }

    /**
     * The model is stored first so later rebuilds use it. Before the first build, only the field
     * changes.
     */
    public final void updateShapeAppearance(ShapeModel shapeModel) {
        this.shapeAppearance = shapeModel;
        if (getBackgroundDrawable(false) != null) {
            getBackgroundDrawable(false).setShapeAppearanceModel(shapeModel);
        }
        if (getBackgroundDrawable(true) != null) {
            getBackgroundDrawable(true).setShapeAppearanceModel(shapeModel);
        }
        if (getStrokeDrawable() != null) {
            getStrokeDrawable().setShapeAppearanceModel(shapeModel);
        }
    }

    /**
     * Shifts the vertical padding by the change in inset, so the content keeps its place inside
     * the drawn background. For example, top padding 20 with the inset going from 6 to 10 becomes
     * 20 + 10 - 6 = 24.
     */
    public final void updatePadding(int newInsetTop, int newInsetBottom) {
        WeakHashMap weakHashMap = ViewTags.tags;
        MaterialButton materialButton = this.button;
        int paddingStart = materialButton.getPaddingStart();
        int paddingTop = materialButton.getPaddingTop();
        int paddingEnd = materialButton.getPaddingEnd();
        int paddingBottom = materialButton.getPaddingBottom();
        int oldInsetTop = this.insetTop;
        int oldInsetBottom = this.insetBottom;
        this.insetBottom = newInsetBottom;
        this.insetTop = newInsetTop;
        // While isUpdating is true, only the fields and the padding change. The installed drawable
        // keeps its old insets until the next rebuild.
        if (!this.isUpdating) {
            rebuildBackground();
        }
        materialButton.setPaddingRelative(paddingStart, (paddingTop + newInsetTop) - oldInsetTop, paddingEnd, (paddingBottom + newInsetBottom) - oldInsetBottom);
    }

    /**
     * Replaces the whole drawable stack. Drawables returned earlier by the getters are no longer
     * the ones on the button.
     */
    public final void rebuildBackground() {
        ShapedDrawable background = new ShapedDrawable(this.shapeAppearance);
        MaterialButton materialButton = this.button;
        background.initializeElevationOverlay(materialButton.getContext());
        background.setTintList(this.backgroundTintList);
        PorterDuff.Mode mode = this.tintMode;
        if (mode != null) {
            background.setTintMode(mode);
        }
        float width = this.strokeWidth;
        ColorStateList colorStateList = this.strokeColor;
        ShapeDrawableState state = background.state;
        state.strokeWidth = width;
        background.invalidateSelf();
        // The stroke color is assigned only when it is a different object. onStateChange then lets
        // the drawable re-resolve the color against its current state.
        if (state.strokeColor != colorStateList) {
            state.strokeColor = colorStateList;
            background.onStateChange(background.getState());
        }
        ShapedDrawable surface = new ShapedDrawable(this.shapeAppearance);
        // A tint of 0 makes the surface fill fully transparent, so only its stroke can show.
        surface.setTint(0);
        float surfaceWidth = this.strokeWidth;
        // The surface stroke gets a color resolved from the button's theme when useRippleColor is
        // set; otherwise it is 0, which is transparent.
        int surfaceColor = this.useRippleColor ? ColorResolver.resolveColor(materialButton, 2130968880) : 0;
        ShapeDrawableState surfaceState = surface.state;
        surfaceState.strokeWidth = surfaceWidth;
        surface.invalidateSelf();
        ColorStateList surfaceColors = ColorStateList.valueOf(surfaceColor);
        if (surfaceState.strokeColor != surfaceColors) {
            surfaceState.strokeColor = surfaceColors;
            surface.onStateChange(surface.getState());
        }
        this.rippleMask = new ShapedDrawable(this.shapeAppearance);
        // -1 is opaque 0xFFFFFFFF, so the ripple is clipped to the full shape outline.
        this.rippleMask.setTint(-1);
        // The surface is listed first, so the background draws over it. The same insets surround
        // both layers, while the mask shares their shape.
        this.rippleDrawable = new RippleDrawable(RippleColors.sanitize(this.rippleColor), new InsetDrawable(new LayerDrawable(new Drawable[]{surface, background}), this.insetLeft, this.insetTop, this.insetRight, this.insetBottom), this.rippleMask);
        materialButton.setInternalBackground(this.rippleDrawable);
        // Elevation and the button's current drawable state are applied after installation, so a
        // rebuild while pressed or checked draws in the matching state.
        ShapedDrawable backgroundDrawable = getBackgroundDrawable(false);
        if (backgroundDrawable != null) {
            backgroundDrawable.setElevation(this.elevation);
            backgroundDrawable.setState(materialButton.getDrawableState());
        }
    }

    /**
     * Re-applies only stroke width and stroke color to the existing layers; it does not touch the
     * fill tint. The surface is updated only when a background exists, and before the first
     * rebuild nothing changes.
     */
    public final void updateTint() {
        int noColor = 0;
        ShapedDrawable backgroundDrawable = getBackgroundDrawable(false);
        ShapedDrawable surfaceDrawable = getBackgroundDrawable(true);
        if (backgroundDrawable != null) {
            float width = this.strokeWidth;
            ColorStateList colorStateList = this.strokeColor;
            ShapeDrawableState state = backgroundDrawable.state;
            state.strokeWidth = width;
            backgroundDrawable.invalidateSelf();
            if (state.strokeColor != colorStateList) {
                state.strokeColor = colorStateList;
                backgroundDrawable.onStateChange(backgroundDrawable.getState());
            }
            if (surfaceDrawable != null) {
                float surfaceWidth = this.strokeWidth;
                int surfaceColor = this.useRippleColor ? ColorResolver.resolveColor(this.button, 2130968880) : noColor;
                ShapeDrawableState surfaceState = surfaceDrawable.state;
                surfaceState.strokeWidth = surfaceWidth;
                surfaceDrawable.invalidateSelf();
                ColorStateList surfaceColors = ColorStateList.valueOf(surfaceColor);
                if (surfaceState.strokeColor != surfaceColors) {
                    surfaceState.strokeColor = surfaceColors;
                    surfaceDrawable.onStateChange(surfaceDrawable.getState());
                }
            }
        }
    }
}

// Stand-in for top.defaults.drawabletoolbox.DrawableBuilder: builds a rectangle or oval shape drawable (solid colour,
// stroke, corner radii, size), rotated when degrees are given. Sizes and radii are in pixels.
package top.defaults.drawabletoolbox;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;

public class DrawableBuilder {

    private int shape = GradientDrawable.RECTANGLE;
    private Integer solidColor;
    private int strokeWidth;
    private int strokeColor;
    private int width = -1, height = -1;
    private final float[] radii = new float[8]; // top-left, top-right, bottom-right, bottom-left; x and y each
    private boolean rotate;
    private float fromDegrees, toDegrees, pivotX, pivotY;

    public DrawableBuilder rectangle() {
        shape = GradientDrawable.RECTANGLE;
        return this;
    }

    public DrawableBuilder oval() {
        shape = GradientDrawable.OVAL;
        return this;
    }

    public DrawableBuilder solidColor(int color) {
        solidColor = color;
        return this;
    }

    public DrawableBuilder strokeWidth(int width) {
        strokeWidth = width;
        return this;
    }

    /** A one-pixel stroke. */
    public DrawableBuilder hairlineBordered() {
        strokeWidth = 1;
        return this;
    }

    public DrawableBuilder strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public DrawableBuilder width(int width) {
        this.width = width;
        return this;
    }

    public DrawableBuilder height(int height) {
        this.height = height;
        return this;
    }

    public DrawableBuilder cornerRadius(int radius) {
        return cornerRadii(radius, radius, radius, radius);
    }

    public DrawableBuilder cornerRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        return topLeftRadius(topLeft).topRightRadius(topRight).bottomRightRadius(bottomRight)
                .bottomLeftRadius(bottomLeft);
    }

    public DrawableBuilder topLeftRadius(int radius) {
        radii[0] = radii[1] = radius;
        return this;
    }

    public DrawableBuilder topRightRadius(int radius) {
        radii[2] = radii[3] = radius;
        return this;
    }

    public DrawableBuilder bottomRightRadius(int radius) {
        radii[4] = radii[5] = radius;
        return this;
    }

    public DrawableBuilder bottomLeftRadius(int radius) {
        radii[6] = radii[7] = radius;
        return this;
    }

    /** Rotates the shape; with the same from and to it is simply turned by that angle. */
    public DrawableBuilder degrees(int fromDegrees, int toDegrees) {
        rotate = true;
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        return this;
    }

    /** The rotation's pivot, in pixels from the left. */
    public DrawableBuilder pivotX(float pivotX) {
        this.pivotX = pivotX;
        return this;
    }

    /** The rotation's pivot, in pixels from the top. */
    public DrawableBuilder pivotY(float pivotY) {
        this.pivotY = pivotY;
        return this;
    }

    public Drawable build() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        if (solidColor != null) drawable.setColor(solidColor);
        if (strokeWidth > 0) drawable.setStroke(strokeWidth, strokeColor);
        if (shape == GradientDrawable.RECTANGLE) drawable.setCornerRadii(radii.clone());
        drawable.setSize(width, height);
        if (!rotate) return drawable;
        RotateDrawable rotated = new RotateDrawable();
        rotated.setDrawable(drawable);
        rotated.setFromDegrees(fromDegrees);
        rotated.setToDegrees(toDegrees);
        rotated.setPivotXRelative(false);
        rotated.setPivotYRelative(false);
        rotated.setPivotX(pivotX);
        rotated.setPivotY(pivotY);
        return rotated;
    }
}

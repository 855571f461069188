// Stand-in for ShapeView's gradient background builder (library not served here): keeps the view's shape background, changing its colours.
package com.hjq.shape.builder;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ShapeDrawableBuilder {
    private static final GradientDrawable.Orientation[] ORIENTATIONS = {
            GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.BL_TR,
            GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.BR_TL,
            GradientDrawable.Orientation.RIGHT_LEFT, GradientDrawable.Orientation.TR_BL,
            GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.TL_BR};
    private final View view;
    private int[] gradientColors;
    private int angle;

    public ShapeDrawableBuilder(View view) {
        this.view = view;
    }

    public ShapeDrawableBuilder setGradientColors(int[] colors) {
        gradientColors = colors;
        return this;
    }

    public ShapeDrawableBuilder setAngle(int angle) {
        this.angle = angle;
        return this;
    }

    /**
     * Only the orientation and colours of the view's current GradientDrawable change, or those of
     * a bare new one; the library rebuilds the whole background from all its shape attributes.
     */
    public void intoBackground() {
        Drawable background = view.getBackground();
        GradientDrawable drawable = background instanceof GradientDrawable
                ? (GradientDrawable) background.mutate() : new GradientDrawable();
        drawable.setOrientation(ORIENTATIONS[((angle % 360 + 360) % 360) / 45]);
        drawable.setColors(gradientColors);
        view.setBackground(drawable);
    }
}

package com.mivanix.wp.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Button backgrounds built in code: a rounded fill in the normal colour that turns to the pressed
 * colour while pressed. Sizes are in dp.
 */
public final class ButtonDrawables {

    private ButtonDrawables() {
    }

    /** As createBackground, with a border of strokeWidth dp in the pressed colour in both states. */
    public static Drawable createStrokedBackground(int strokeWidth, int cornerRadius, int inset,
                                                   int pressedColor, int normalColor) {
        return build(dp(strokeWidth), cornerRadius, inset, pressedColor, normalColor);
    }

    /** A rounded fill (cornerRadius dp) kept inset dp from the view's edges. */
    public static Drawable createBackground(int cornerRadius, int inset, int pressedColor, int normalColor) {
        return build(0, cornerRadius, inset, pressedColor, normalColor);
    }

    private static Drawable build(int strokePx, int cornerRadius, int inset, int pressedColor, int normalColor) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                shape(pressedColor, strokePx, pressedColor, cornerRadius));
        states.addState(new int[0], shape(normalColor, strokePx, pressedColor, cornerRadius));
        return inset > 0 ? new InsetDrawable(states, dp(inset)) : states;
    }

    private static GradientDrawable shape(int fill, int strokePx, int strokeColor, int cornerRadius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fill);
        shape.setCornerRadius(dp(cornerRadius));
        if (strokePx > 0)
            shape.setStroke(strokePx, strokeColor);
        return shape;
    }

    private static int dp(int value) {
        return Math.round(value * Resources.getSystem().getDisplayMetrics().density);
    }
}

package com.mivanix.wp.api;

import android.content.Context;

/**
 * A 24dp drawable of one glyph of the close font (font/material.ttf in the assets), in the colour
 * of a colour resource: {@code new CloseIconBuilder.Builder(ctx, glyph, colorRes).build()}. It has
 * the size of an IconDrawableBuilder icon, so the two can take turns on one ImageView.
 */
public class CloseIconBuilder extends IconDrawableBuilder {

    private static final String FONT = "font/material.ttf";

    private CloseIconBuilder(Context context) {
        super(context);
    }

    public static class Builder extends IconDrawableBuilder.Builder {

        public Builder(Context context, String glyph, int colorRes) {
            super(context, glyph, colorRes);
        }

        @Override
        public CloseIconBuilder build() {
            return fill(new CloseIconBuilder(context), FONT);
        }
    }
}

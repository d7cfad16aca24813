package com.mivanix.wp.api;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.mivanix.fab_pro.FabIconDrawable;

/**
 * A 24dp drawable of one glyph of the close font (font/material.ttf in the assets), in the colour
 * of a colour resource: {@code new CloseIconBuilder.Builder(ctx, glyph, colorRes).build()}. It has
 * the size of an IconDrawableBuilder icon, so the two can take turns on one ImageView.
 */
public class CloseIconBuilder extends FabIconDrawable {

    private static final String FONT = "font/material.ttf";

    private CloseIconBuilder(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private final String glyph;
        private final int colorRes;

        public Builder(Context context, String glyph, int colorRes) {
            this.context = context;
            this.glyph = glyph;
            this.colorRes = colorRes;
        }

        public CloseIconBuilder build() {
            CloseIconBuilder icon = new CloseIconBuilder(context);
            icon.setTypeface(IconDrawableBuilder.loadFont(context, FONT));
            icon.setColor(ContextCompat.getColor(context, colorRes));
            icon.setTextSize(IconDrawableBuilder.SIZE_DP);
            icon.setText(glyph);
            return icon;
        }
    }
}

package com.mivanix.wp.api;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;

import com.mivanix.fab_pro.FabIconDrawable;

/**
 * A 24dp drawable of one glyph of the icon font (font/fontawesome-webfont.ttf in the assets), in
 * the colour of a colour resource: {@code new IconDrawableBuilder.Builder(ctx, glyph, colorRes).build()}.
 */
public class IconDrawableBuilder extends FabIconDrawable {

    private static final float SIZE_DP = 24;
    private static final String FONT = "font/fontawesome-webfont.ttf";

    IconDrawableBuilder(Context context) {
        super(context);
    }

    public static class Builder {
        final Context context;
        private final String glyph;
        private final int colorRes;

        public Builder(Context context, String glyph, int colorRes) {
            this.context = context;
            this.glyph = glyph;
            this.colorRes = colorRes;
        }

        public IconDrawableBuilder build() {
            return fill(new IconDrawableBuilder(context), FONT);
        }

        /** Gives the icon this builder's glyph and colour in the font at that asset path. */
        <T extends FabIconDrawable> T fill(T icon, String font) {
            icon.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
            icon.setColor(ContextCompat.getColor(context, colorRes));
            icon.setTextSize(SIZE_DP);
            icon.setText(glyph);
            return icon;
        }
    }
}

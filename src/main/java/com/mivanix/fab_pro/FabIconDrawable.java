/*
 * Draws one text glyph in the middle of its bounds with a single anti-aliased Paint. Each setter
 * changes that paint or the text and then calls invalidateSelf so the host redraws. setTextSize
 * turns dp into whole pixels, and that pixel value is also reported as the intrinsic width and
 * height.
 */
package com.mivanix.fab_pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Draws one glyph of an icon font centred in its bounds. The text size is given in dp and its
 * pixel value is also the drawable's intrinsic width and height.
 */
public class FabIconDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private String text = "";
    /**
     * Stays -1 until setTextSize is called, so the intrinsic width and height read as -1, which
     * means no intrinsic size.
     */
    private int size = -1;

    public FabIconDrawable(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        // With centred alignment, the x given to drawText is the middle of the glyph rather than
        // its left edge.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidateSelf();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setTextSize(float sizeInDp) {
        // Rounded to whole pixels because the value doubles as the intrinsic size: 24dp at density
        // 1.5 gives 36px.
        size = Math.round(sizeInDp * density);
        paint.setTextSize(size);
        invalidateSelf();
    }

    public void setText(String text) {
        this.text = text;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float x = bounds.exactCenterX();
        // Ascent is negative and descent positive, so subtracting their mean centres the glyph
        // vertically; with ascent -40 and descent 10 the baseline sits 15px below the centre.
        float y = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

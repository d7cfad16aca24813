/*
 * Draws one ring per page of a ViewPager in a row centred in the padded area, plus a filled circle
 * over the current page. setViewPager stores the pager and registers the listener. The listener's
 * callbacks store the page and its scroll fraction and redraw, and onDraw places the filled circle
 * at their sum. The page count is read from the pager's adapter at each measure and draw. With no
 * pager or no adapter, the view is only its padding wide and draws nothing.
 */
package com.mivanix.wp.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One small circle per page of a ViewPager, in a centred row: the pages as white rings, the
 * current page as a filled white circle that slides along while the pager scrolls.
 */
public class CirclePageIndicator extends View {

    private static final float RADIUS_DP = 4;
    private static final float GAP_DP = 8;
    private static final float STROKE_DP = 1;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These are pixel sizes, from the dp constants times the screen density; at density 2 they are
     * radius 8, gap 16 and stroke 2.
     */
    private final float radius;
    private final float gap;
    private final float stroke;

    private ViewPager viewPager;
    private int currentPage;
    private float pageOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left of the scroll and positionOffset its fraction
            // toward the next page. So 2 and 0.5 put the filled circle halfway between the third
            // and fourth rings.
            currentPage = position;
            pageOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            pageOffset = 0;
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = RADIUS_DP * density;
        gap = GAP_DP * density;
        stroke = STROKE_DP * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    /** Shows the pages of this pager (its adapter should be set) and follows its page changes. */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Starts from the pager's current page. requestLayout is needed because the measured width
        // depends on the page count.
        currentPage = pager.getCurrentItem();
        pageOffset = 0;
        pager.addOnPageChangeListener(pageListener);
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // The stroke is added once because the outer half-stroke of the first and last rings
        // extends past the row. For example, 3 pages with radius 8, gap 16 and stroke 2 give 3*16
        // + 2*16 + 2 = 82 px before padding.
        float rowWidth = count == 0 ? 0 : count * 2 * radius + (count - 1) * gap + stroke;
        int width = (int) Math.ceil(rowWidth) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius + stroke) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float step = 2 * radius + gap;
        float rowWidth = count * 2 * radius + (count - 1) * gap;
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centres the row, without its stroke, in the padded width, then moves to the centre of
        // the first ring.
        float firstX = getPaddingLeft() + (innerWidth - rowWidth) / 2 + radius;
        float y = getPaddingTop() + innerHeight / 2;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(firstX + i * step, y, radius, ringPaint);
        }
        // The min keeps the filled circle from being drawn past the last ring.
        float current = Math.min(currentPage + pageOffset, count - 1);
        canvas.drawCircle(firstX + current * step, y, radius, fillPaint);
    }
}

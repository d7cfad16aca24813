package com.mivanix.wp.CustomeViews.view.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView shown fit-centred until the user pinches. Pinching zooms between 1x and 4x about the
 * fingers, one finger pans while zoomed, and a double tap goes back to the fitted image.
 */
public class HamiTouchImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private float zoom = MIN_ZOOM;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public HamiTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom = MIN_ZOOM;
                matrix.reset();
                setScaleType(ScaleType.FIT_CENTER);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (zoom > MIN_ZOOM && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInView();
                    setImageMatrix(matrix);
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left at index 0 afterwards may not be the one tracked so far.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(index), event.getY(index));
                break;
        }
        // While zoomed or pinching, keep a parent pager from taking the gesture as a swipe.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(zoom > MIN_ZOOM || event.getPointerCount() > 1);
        }
        return true;
    }

    /** Moves the image so it fills the view where it is large enough, and centres it where not. */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        matrix.postTranslate(fix(rect.left, rect.right, width), fix(rect.top, rect.bottom, height));
    }

    private static float fix(float start, float end, float viewSize) {
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (getScaleType() != ScaleType.MATRIX) {
                // Start from the fitted placement so the image does not jump.
                matrix.set(getImageMatrix());
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(matrix);
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float target = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
            float factor = target / zoom;
            zoom = target;
            matrix.postScale(factor, factor,
                    detector.getFocusX() - getPaddingLeft(), detector.getFocusY() - getPaddingTop());
            keepInView();
            setImageMatrix(matrix);
            return true;
        }
    }
}

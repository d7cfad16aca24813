/*
 * Passes each scroll position change of the ScrollView, with the new and old offsets, to the
 * single listener set, if any.
 */
package com.mivanix.wp.CustomeViews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that reports every change of its scroll position to a listener. */
public class ScrollViewExt extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener scrollViewListener;

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The ScrollView handles the change first, so the listener sees its updated state.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null)
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
    }
}

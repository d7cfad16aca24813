package com.mivanix.wp.CustomeViews.view.HamiViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Plain frame that holds one pager page as its first child. */
public class PageContainer extends FrameLayout {

    public PageContainer(Context context) {
        super(context);
    }

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

package com.mivanix.wp.CustomeViews.view.HamiViewPager;

import android.content.Context;
import android.widget.FrameLayout;

/** Plain frame that holds one pager page as its first child. */
public class PageContainer extends FrameLayout {

    public PageContainer(Context context) {
        super(context);
    }
}

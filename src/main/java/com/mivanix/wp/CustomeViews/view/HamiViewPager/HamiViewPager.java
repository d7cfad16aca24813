package com.mivanix.wp.CustomeViews.view.HamiViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager with the Tablet page transition and a record of which view shows which position.
 */
public class HamiViewPager extends ViewPager {

    public enum TransitionEffect { Tablet }

    private static final float MAX_ROTATION = 30f;

    private final HashMap<Integer, View> views = new HashMap<Integer, View>();

    public HamiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        if (effect == TransitionEffect.Tablet) {
            setPageTransformer(false, new TabletTransformer());
        }
    }

    public void setViewForPosition(View view, int position) {
        views.put(position, view);
    }

    /** Returns the view stored for the position (the page itself, not a PageContainer around it). */
    public View findViewForPosition(int position) {
        return views.get(position);
    }

    /** Turns pages about the Y axis, hinged on the edge nearest the centre of the pager. */
    private static class TabletTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            float clamped = Math.max(-1f, Math.min(1f, position));
            page.setPivotX(clamped < 0 ? page.getWidth() : 0);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setRotationY(-MAX_ROTATION * clamped);
        }
    }
}

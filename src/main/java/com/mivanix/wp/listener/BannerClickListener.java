package com.mivanix.wp.listener;

import android.content.Context;
import android.view.View;

import com.mivanix.wp.home.BannerItem;

/** A click on a banner (or its "more" button) hands the banner's item to the callback. */
public class BannerClickListener implements View.OnClickListener {

    public interface BannerClickCallback {
        void onBannerClick(View view, BannerItem item);
    }

    private final BannerClickCallback callback;
    private final BannerItem item;

    /** The context is taken to match the callers; nothing here needs it. */
    public BannerClickListener(Context context, BannerClickCallback callback, BannerItem item) {
        this.callback = callback;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        callback.onBannerClick(view, item);
    }
}

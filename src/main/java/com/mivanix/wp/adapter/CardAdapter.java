/*
 * Shows posts through MainPostAdapter's binding with the row_card layout; only the layout differs.
 */
package com.mivanix.wp.adapter;

import android.content.Context;

import com.hamirat.wp2app6946919.R;
import com.mivanix.wp.data.Post;

import java.util.List;

/** List style 4, a card. */
public class CardAdapter extends MainPostAdapter {

    public CardAdapter(Context context, List<Post> posts) {
        super(context, R.layout.row_card, posts);
    }
}

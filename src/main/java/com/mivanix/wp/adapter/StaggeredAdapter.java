/*
 * Shows posts in the staggered cell layout; MainPostAdapter gets that layout and the list and does
 * all binding.
 */
package com.mivanix.wp.adapter;

import android.content.Context;

import com.hamirat.wp2app6946919.R;
import com.mivanix.wp.data.Post;

import java.util.List;

/** List style 7, a staggered cell. */
public class StaggeredAdapter extends MainPostAdapter {

    public StaggeredAdapter(Context context, List<Post> posts) {
        super(context, R.layout.row_staggered, posts);
    }
}

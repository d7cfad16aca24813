/*
 * Shows posts through MainPostAdapter's binding with the row_grid layout; only the layout differs.
 */
package com.mivanix.wp.adapter;

import android.content.Context;

import com.hamirat.wp2app6946919.R;
import com.mivanix.wp.data.Post;

import java.util.List;

/** List style 6, a grid cell. */
public class GridAdapter extends MainPostAdapter {

    public GridAdapter(Context context, List<Post> posts) {
        super(context, R.layout.row_grid, posts);
    }
}

package com.mivanix.wp.adapter;

import android.content.Context;

import com.hamirat.wp2app6946919.R;
import com.mivanix.wp.data.Post;

import java.util.List;

/** List style 1, a row with a thumbnail. */
public class PostListAdapter extends MainPostAdapter {

    public PostListAdapter(Context context, List<Post> posts) {
        super(context, R.layout.row_post_list, posts);
    }
}

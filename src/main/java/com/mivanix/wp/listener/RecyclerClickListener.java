package com.mivanix.wp.listener;

import android.content.Context;
import android.view.View;

import com.mivanix.wp.api.RecyclerItemTouchListener;
import com.mivanix.wp.data.Post;

import java.util.List;

/**
 * A RecyclerItemTouchListener for a list of posts: a tap on a row calls onItemClick with the
 * row's position and then onPostClick with the same position and the posts shown.
 */
public class RecyclerClickListener extends RecyclerItemTouchListener {

    public interface RecyclerClickCallback {
        void onItemClick(View item, int pos);

        void onPostClick(View item, int pos, List<Post> posts);
    }

    public RecyclerClickListener(Context context, RecyclerClickCallback callback, List<Post> posts) {
        super(context, toItemClick(callback, posts));
    }

    private static OnItemClickListener toItemClick(final RecyclerClickCallback callback, final List<Post> posts) {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                callback.onItemClick(view, position);
                callback.onPostClick(view, position, posts);
            }
        };
    }
}

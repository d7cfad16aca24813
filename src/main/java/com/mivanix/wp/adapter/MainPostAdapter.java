/*
 * Shared row binding for the list style adapters, each of which passes its own layout. The holder
 * looks up all four views once, when the row is inflated. findViewById gives null for any id the
 * layout lacks, so binding skips the excerpt, date or image where they are missing.
 */
package com.mivanix.wp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hamirat.wp2app6946919.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.image.ImageLoader;

import java.util.List;

/**
 * Rows of posts in the given row layout. It fills whichever of the views row_title, row_image,
 * row_excerpt and row_date the layout has.
 */
public class MainPostAdapter extends RecyclerView.Adapter<MainPostAdapter.Holder> {
    private Context context;
    private int layoutRes;
    private List<Post> posts;
    /**
     * One loader and one typeface, made here, serve every row.
     */
    private ImageLoader imageLoader;
    private Typeface typeface;

    public MainPostAdapter(Context context, int layoutRes, List<Post> posts) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.posts = posts;
        imageLoader = new ImageLoader(context);
        typeface = new AppSettings(context).getTypeface();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Post post = posts.get(position);
        // The title has no null check, so every layout given here must contain row_title.
        holder.title.setText(post.getTitle());
        holder.title.setTypeface(typeface);
        if (holder.excerpt != null)
            holder.excerpt.setText(post.getExcerpt());
        if (holder.date != null)
            holder.date.setText(post.getDate());
        if (holder.image != null)
            imageLoader.displayWithPlaceholder(post.getImage(), holder.image);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Static, as it needs nothing from the adapter, only the inflated view.
     */
    static class Holder extends RecyclerView.ViewHolder {
        TextView title, excerpt, date;
        ImageView image;

        Holder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.row_title);
            excerpt = (TextView) view.findViewById(R.id.row_excerpt);
            date = (TextView) view.findViewById(R.id.row_date);
            image = (ImageView) view.findViewById(R.id.row_image);
        }
    }
}

/*
 * Binds each Comment of the given list to an item_comment row, setting its author, date and text.
 * The shared typeface is applied only to the text view, once when the holder is built, and it
 * stays with the view when the view is reused for other comments.
 */
package com.mivanix.wp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hamirat.wp2app6946919.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.data.Comment;

import java.util.List;

/** The rows of a post's comments: author, date and text. */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.Holder> {
    private Context context;
    private List<Comment> comments;
    private Typeface typeface;

    public CommentAdapter(Context context, List<Comment> comments, View rootView) {
        this.context = context;
        this.comments = comments;
        typeface = new AppSettings(context).getTypeface();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Reads the caller's list directly, so a notify method must follow any change to that
        // list.
        Comment comment = comments.get(position);
        holder.author.setText(comment.getAuthor());
        holder.date.setText(comment.getDate());
        holder.content.setText(comment.getContent());
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Not static, so the holder can reach the adapter's typeface while it is being built.
     */
    class Holder extends RecyclerView.ViewHolder {
        TextView author, date, content;

        Holder(View view) {
            super(view);
            author = (TextView) view.findViewById(R.id.comment_author);
            date = (TextView) view.findViewById(R.id.comment_date);
            content = (TextView) view.findViewById(R.id.comment_content);
            content.setTypeface(typeface);
        }
    }
}

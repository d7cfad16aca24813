/*
 * Keeps the suggestion rows for a RecyclerView and rebuilds them on each filter call. Past queries
 * from SearchHistory come first, then the given items, with repeated texts dropped and only texts
 * containing the typed text kept. Rows are bound from this filtered list with the given typeface
 * and an optional colour, and a tap reports the row's adapter position to the listener.
 */
package com.mivanix.searchview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hamirat.wp2app6946919.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestion rows for SearchView: the past queries from SearchHistory, then the given items, that
 * contain the typed text (all of them when nothing is typed).
 */
public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private final Context context;
    private final List<SearchItem> items;
    private final Typeface typeface;
    private final SearchHistory history;
    /**
     * The filtered rows; positions passed to the click listener index into this list, not into
     * items.
     */
    private final List<SearchItem> shown = new ArrayList<>();
    private OnItemClickListener listener;
    private Integer textColor;

    public SuggestionAdapter(Context context, List<SearchItem> items, Typeface typeface) {
        this.context = context;
        this.items = items;
        this.typeface = typeface;
        this.history = new SearchHistory(context);
        // Fills shown at once, so the adapter has rows before any query is typed.
        filter("");
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the suggestions containing query, ignoring case; all of them for an empty query. */
    public void filter(String query) {
        // Trimmed and lower-cased in the default locale, so " Ca " becomes "ca" and matches
        // "Cats".
        String needle = query.trim().toLowerCase(Locale.getDefault());
        List<SearchItem> all = history.getItems();
        all.addAll(items);
        shown.clear();
        // Texts already kept. The check is exact and case-sensitive, so the first of two equal
        // texts wins, and a history entry hides an equal item.
        List<String> seen = new ArrayList<>();
        for (SearchItem item : all) {
            String text = item.getText();
            if (seen.contains(text)) {
                continue;
            }
            if (needle.isEmpty() || text.toLowerCase(Locale.getDefault()).contains(needle)) {
                shown.add(item);
                seen.add(text);
            }
        }
        notifyDataSetChanged();
    }

    /** Row text colour, set by SearchView's theme. */
    void setTextColor(int color) {
        textColor = color;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(shown.get(position).getText());
        holder.text.setTypeface(typeface);
        // Null until setTextColor is called, so the layout's own colour stays until then.
        if (textColor != null) {
            holder.text.setTextColor(textColor);
        }
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView text;

        ViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.textView_item_text);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes back while a data change is not yet laid out; such taps are
            // dropped.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, position);
            }
        }
    }
}

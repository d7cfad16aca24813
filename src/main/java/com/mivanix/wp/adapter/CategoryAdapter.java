/*
 * Binds category names to rows of the layout passed in, reusing a recycled row when the list
 * offers one. The layout must contain list_cat_title, since the title view is used without a null
 * check.
 */
package com.mivanix.wp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hamirat.wp2app6946919.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.data.CategoryItem;

import java.util.List;

/** A side menu's categories, one name per row of the given layout. */
public class CategoryAdapter extends ArrayAdapter<CategoryItem> {
    private int layoutRes;
    private Typeface typeface;

    public CategoryAdapter(Context context, int layoutRes, List<CategoryItem> categories) {
        super(context, layoutRes, categories);
        this.layoutRes = layoutRes;
        // The typeface is read once from AppSettings here, not for each row.
        typeface = new AppSettings(context).getTypeface();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is only rebound, never inflated again, so it keeps the typeface set
        // earlier.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        TextView title = (TextView) row.findViewById(R.id.list_cat_title);
        title.setText(getItem(position).getName());
        title.setTypeface(typeface);
        return row;
    }
}

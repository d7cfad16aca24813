/*
 * Binds menu items to rows of the given layout, reusing recycled rows. The title gets the shared
 * typeface and is aligned toward the drawer's side, and the icon is loaded from its address when
 * there is one.
 */
package com.mivanix.wp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hamirat.wp2app6946919.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.data.MenuItem2;
import com.mivanix.wp.image.ImageLoader;

import java.util.List;

/** A side menu's items: title and icon per row. The side is -1 for the left drawer, 1 for the right. */
public class PostAdapter extends ArrayAdapter<MenuItem2> {
    private int layoutRes;
    private Typeface typeface;
    private int side;
    private ImageLoader imageLoader;

    public PostAdapter(Context context, int layoutRes, List<MenuItem2> items, int side) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        // The typeface is read once here and shared by every row.
        typeface = new AppSettings(context).getTypeface();
        this.side = side;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        MenuItem2 item = getItem(position);
        TextView title = (TextView) row.findViewById(R.id.list_appost_title);
        title.setText(item.getTitle());
        title.setTypeface(typeface);
        // Any negative side aligns left, and 0 or a positive side aligns right; both are also
        // centred vertically.
        title.setGravity((side < 0 ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        ImageView icon = (ImageView) row.findViewById(R.id.list_appost_icon);
        // An empty icon address loads nothing into the icon view.
        if (item.getIconUrl().length() > 0)
            imageLoader.display(item.getIconUrl(), icon);
        return row;
    }
}

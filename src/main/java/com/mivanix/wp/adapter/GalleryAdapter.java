/*
 * Supplies a square thumbnail for each address to a Gallery, loading each one through ImageLoader
 * with a placeholder.
 */
package com.mivanix.wp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.mivanix.wp.image.ImageLoader;

import java.util.List;

/** The thumbnail strip of the gallery: one image per address. */
public class GalleryAdapter extends BaseAdapter {
    private Context context;
    private List<String> urls;
    private ImageLoader imageLoader;

    public GalleryAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since the addresses carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // A new view is made only when none is recycled. A recycled one keeps its size and crop
        // and only gets the new image.
        if (imageView == null) {
            // 72 dp converted to pixels for the screen density, for example 144 px at density 2.
            int size = (int) ImageLoader.dpToPx(context, 72);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        imageLoader.displayWithPlaceholder(urls.get(position), imageView);
        return imageView;
    }
}

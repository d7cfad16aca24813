package com.mivanix.wp.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hamirat.wp2app6946919.R;
import com.mivanix.wp.act.ActViewPost;
import com.mivanix.wp.image.AnimatedImageLoader;

import java.util.List;

/** One page of a slider: the slide's image and title; a tap opens the slide's post. */
public class SliderPageFactory extends Fragment {

    /**
     * A post slide. The scale type is AnimatedImageLoader's (4 stretches the image); the slider's
     * other titles come along and the page does not need them.
     */
    public static SliderPageFactory newInstance(int id, String title, String imageUrl, String content, int scaleType, List<String> titles) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("title", title);
        args.putString("image", imageUrl);
        args.putInt("scaleType", scaleType);
        SliderPageFactory page = new SliderPageFactory();
        page.setArguments(args);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        View view = inflater.inflate(R.layout.slider_page, container, false);
        ((TextView) view.findViewById(R.id.slider_page_title)).setText(args.getString("title"));
        ImageView image = (ImageView) view.findViewById(R.id.slider_page_image);
        AnimatedImageLoader imageLoader = new AnimatedImageLoader(getActivity());
        imageLoader.display(args.getString("image"), image, args.getInt("scaleType"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ActViewPost.class).putExtra("id", args.getInt("id"))
                        .putExtra("parentList", "notification"));
            }
        });
        return view;
    }
}

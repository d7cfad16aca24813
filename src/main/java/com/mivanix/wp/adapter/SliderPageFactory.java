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
import com.mivanix.wp.act.ActFilter;
import com.mivanix.wp.act.ActViewPost;
import com.mivanix.wp.act.Act_Webview;
import com.mivanix.wp.image.AnimatedImageLoader;

import java.util.List;

/**
 * One page of a slider: the slide's image and title. A tap does the slide's action, as a banner's:
 * 1 opens the post of that id, 2 the category, 3 the web page.
 */
public class SliderPageFactory extends Fragment {

    /**
     * A home slide. The scale type is AnimatedImageLoader's (4 stretches the image); the slider's
     * other images come along and the page does not need them.
     */
    public static SliderPageFactory newPage(String title, String imageUrl, String value, int action, int scaleType, List<String> imageUrls) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("image", imageUrl);
        args.putString("value", value);
        args.putInt("action", action);
        args.putInt("scaleType", scaleType);
        SliderPageFactory page = new SliderPageFactory();
        page.setArguments(args);
        return page;
    }

    /** A post slide: a tap opens that post. The slider's other titles come along unused. */
    public static SliderPageFactory newInstance(int id, String title, String imageUrl, String content, int scaleType, List<String> titles) {
        return newPage(title, imageUrl, String.valueOf(id), 1, scaleType, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        View view = inflater.inflate(R.layout.slider_page, container, false);
        ((TextView) view.findViewById(R.id.slider_page_title)).setText(args.getString("title"));
        ImageView image = (ImageView) view.findViewById(R.id.slider_page_image);
        AnimatedImageLoader imageLoader = new AnimatedImageLoader(getActivity());
        imageLoader.animate = false;
        imageLoader.display(args.getString("image"), image, args.getInt("scaleType"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = args.getString("value");
                if (args.getInt("action") == 1)
                    startActivity(new Intent(getActivity(), ActViewPost.class).putExtra("id", Integer.parseInt(value))
                            .putExtra("parentList", "notification"));
                else if (args.getInt("action") == 2)
                    startActivity(new Intent(getActivity(), ActFilter.class).putExtra("cat_id", Integer.parseInt(value)));
                else if (args.getInt("action") == 3)
                    startActivity(new Intent(getActivity(), Act_Webview.class).putExtra(Act_Webview.EXTRA_URL, value));
            }
        });
        return view;
    }
}

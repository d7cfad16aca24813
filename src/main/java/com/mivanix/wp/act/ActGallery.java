/*
 * Shows a full-screen, portrait image viewer. A list of image URLs and a title arrive as intent
 * extras, and that one list feeds both a swipeable HamiViewPager of zoomable pages and a Gallery
 * thumbnail strip. The activity listens to both widgets. A page change or a strip selection goes
 * through selectPage, which posts one runnable that moves both widgets to the same position so
 * they stay in step. initViews must run before setupViewPager because it is where viewPager is
 * looked up, and selectPage relies on the handler created at the end of onCreate.
 */
package com.mivanix.wp.act;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hamirat.wp2app6946919.R;
import com.mivanix.wp.CustomeViews.view.HamiViewPager.HamiViewPager;
import com.mivanix.wp.CustomeViews.view.HamiViewPager.PageContainer;
import com.mivanix.wp.CustomeViews.view.TouchView.HamiTouchImageView;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.image.ImageLoader;
import com.mivanix.wp.adapter.GalleryAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActGallery
        extends FragmentActivity
        implements ViewPager.OnPageChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Replaced in onCreate by the "images" extra. The pager adapter and the gallery adapter both
     * receive that same list object, so position N means the same image in both widgets.
     */
    private ArrayList<String> images = new ArrayList<>();
    private String title = "";
    private HamiViewPager viewPager;
    private Gallery gallery;
    private Context context;
    private Handler handler;
    private RelativeLayout backgroundLayout ;
    private TextView titleView ;
    private TextView closeButton;
    private LinearLayout containerLayout;
    private AppSettings config;
    private Typeface titleFont;
    private Typeface iconFont;
    /**
     * Shared by every pager page to load its URL into the page's zoomable view.
     */
    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.act_gallery);

        context = this;
        config = new AppSettings(context);
        imageLoader = new ImageLoader( context);

        titleFont = config.getTypeface();
        iconFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        // Both extras are read once. getExtras() must return a bundle, and the size of the
        // "images" list becomes the page count through getCount.
        images = getIntent().getStringArrayListExtra("images");
        title = getIntent().getExtras().getString("title");

        // Order matters here. initViews assigns viewPager through setupTransition and applies
        // titleFont from above, and setupViewPager then dereferences viewPager.
        initViews();
        setupViewPager();
        setupGallery();
        setupCloseButton();

        // selectPage posts through this handler, so it must exist before either widget reports a
        // selection.
        handler = new Handler();
    }

    private void setupCloseButton(){
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close glyph behaves like the system back key, so the gallery is left through
                // the normal back handling.
                onBackPressed();
            }
        });
    }

    private void setupGallery() {
        gallery.setAdapter(
                new GalleryAdapter(context,images));
        gallery.setOnItemSelectedListener(this);
    }

    private void setupViewPager() {
        viewPager.setAdapter(
                new ImagePagerAdapter(this.images));
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Looks up the pager, applies the given transition animation and puts a 30-pixel gap between
     * neighbouring pages. initViews calls it with the Tablet effect.
     */
    private void setupTransition(HamiViewPager.TransitionEffect transitionEffect) {
        viewPager = (HamiViewPager) findViewById(R.id.actgallery_view_pager);
        viewPager.setTransitionEffect(transitionEffect);
        viewPager.setPageMargin(30);
    }
    private void initViews(){
        setupTransition( HamiViewPager.TransitionEffect.Tablet);
        gallery = (Gallery)findViewById(R.id.actgallery_gallery);
        containerLayout = (LinearLayout)findViewById(R.id.linearlayout_ActGallery);
        titleView = (TextView)findViewById(R.id.textview_ActGallery_Title);
        backgroundLayout = (RelativeLayout)findViewById(R.id.actgallery_background);
        closeButton = (TextView)findViewById(R.id.textview_ActGallery_close);

        // The close button is drawn as a glyph from this icon font, with its character taken from
        // the material_close string resource, rather than as an image.
        Typeface materialFont = Typeface.createFromAsset(getAssets(), "font/material.ttf");

        titleView.setTypeface(titleFont);
        closeButton.setTypeface(materialFont);

        titleView.setText(title);
        closeButton.setText(R.string.material_close);

        titleView.setTextColor(
                getResources().getColor(R.color.black));

        closeButton.setTextColor(
                getResources().getColor(R.color.black));


        // Colours are fixed resources rather than app settings: black title and close glyph on a
        // white background, with the inner container left transparent.
        backgroundLayout.setBackgroundColor(
                getResources().getColor(R.color.white));

        containerLayout.setBackgroundColor(
                getResources().getColor(R.color.transparent));
    }

    /**
     * Funnels selections from both widgets. Each call posts a runnable that sets the strip and the
     * pager to the same index, so tapping thumbnail 3 moves the pager to page 3, and swiping to
     * page 3 highlights thumbnail 3. Posting defers the update until the current listener callback
     * has returned, so neither widget is changed from inside its own notification.
     */
    private void selectPage(final int position) {

        handler.post(new Runnable() {
            @Override
            public void run() {

                gallery.setSelection(position);
                viewPager.setCurrentItem(position);
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectPage(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        selectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds one zoomable page per URL on demand. The currentView and imageView fields hold only
     * the page created most recently, not one page per position.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        HamiTouchImageView imageView;
        View currentView;
        List<String> images;
        LayoutInflater inflater;

        public ImagePagerAdapter(List<String> images) {
            this.images = images;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A fresh layout is inflated for every requested position. Registering the view with
            // the pager under its position lets destroyItem find and remove the same view later.
            currentView = inflater.inflate(R.layout.fragment_main_zoom, null);
            imageView = (HamiTouchImageView) currentView.findViewById(R.id.imageView_zoomable);

            imageLoader.display(images.get(position), imageView);
            container.addView(currentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            viewPager.setViewForPosition(currentView, position);
            return currentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view found in the pager's own position registry rather than using the
            // object argument.
            container.removeView(viewPager.findViewForPosition(position));
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // pages may be wrapped in a container holding the real page view
            if (view instanceof PageContainer) {
                return ((PageContainer) view).getChildAt(0) == object;
            } else {
                return view == object;
            }
        }
    }
}

/*
 * Builds the app's home screen from stored settings and cached home JSON. The screen has a themed
 * custom action bar, two side drawers, a floating action menu, an optional banner ad, an
 * auto-advancing image slider and a vertical stack of home sections. onCreate runs its setup steps
 * in a fixed order, because later steps read views, fonts and lists that earlier steps create.
 * Drawer contents, FAB buttons and offline post fallbacks are read through DatabaseHelper. Section
 * rows fetch posts with PostLoader and save them into the same database, which lets a later failed
 * fetch still show posts. The slider position lives in currentPage and sliderTimer, which
 * AutoSlideTask and pageChangeListener share, and onDestroy stops the timer.
 */
package com.mivanix.wp.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hamirat.wp2app6946919.R;
import com.mivanix.fab_pro.FloatingActionButton;
import com.mivanix.fab_pro.FloatingActionMenu;
import com.mivanix.wp.CustomeViews.view.ScrollViewExt;
import com.mivanix.wp.adapter.CategoryAdapter;
import com.mivanix.wp.adapter.MainPostAdapter;
import com.mivanix.wp.adapter.PostAdapter;
import com.mivanix.wp.adapter.SliderPageFactory;
import com.mivanix.wp.adapter.SliderPagerAdapter;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.CloseIconBuilder;
import com.mivanix.wp.api.IconDrawableBuilder;
import com.mivanix.wp.api.JsonParser;
import com.mivanix.wp.api.NetworkUtils;
import com.mivanix.wp.api.UrlBuilder;
import com.mivanix.wp.api.request.PostLoader;
import com.mivanix.wp.data.CategoryItem;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.data.MenuItem2;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.data.TermRelation;
import com.mivanix.wp.home.BannerItem;
import com.mivanix.wp.home.SliderItem;
import com.mivanix.wp.image.AnimatedImageLoader;
import com.mivanix.wp.image.ImageLoader;
import com.mivanix.wp.indicator.CirclePageIndicator;
import com.mivanix.wp.listener.BannerClickListener;
import com.mivanix.wp.listener.RecyclerClickListener;
import com.mivanix.wp.util.PrefHelper;
import com.mivanix.wp.ui.ButtonDrawables;
import com.mivanix.wp.widget.GridSpacingDecoration;

import ir.adad.client.AdListener;
import ir.adad.client.Banner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActMain extends AppCompatActivity {
    private Context context;
    /**
     * Static, so every instance of this activity shares one AppSettings; onCreate replaces it
     * before initViews and the other setup steps read colours, fonts and menu types from it.
     */
    static AppSettings settings;
    /**
     * Holds the FAB position code from settings (1 to 5), not the FAB action type; hideFab and
     * showFab read it to pick the slide direction, and position 5 matches neither branch so the
     * hidden menu is never moved.
     */
    private int menuType;
    private Typeface textTypeface;
    /**
     * Loaded in initViews and applied to the drawer icon labels in setupActionBar, so initViews
     * has to run before setupActionBar.
     */
    private Typeface iconTypeface;

    /**
     * Filled by loadMenuItems only for FAB action types 1 and 2; the FAB click handler reads its
     * size only for those types, to decide whether there is anything to toggle open.
     */
    private List<MenuItem2> menuItems;
    /**
     * Filled by loadMenuItems only for FAB action type 3 with the top-level categories; the FAB
     * click handler reads it only for that type.
     */
    private List<CategoryItem> menuCategories;
    private FloatingActionMenu floatingMenu;
    private TextView leftFooterText, rightFooterText;
    private DrawerLayout drawerLayout;
    //Fields relevant to the left drawer layout
    private RelativeLayout leftDrawer;
    private ListView leftDrawerList;
    private TextView leftMenuIcon, leftMenuTitle, leftBackText;
    /**
     * Backing list for a left drawer of menu items (types 1 and 2). openPostItem compares list
     * identity with rightPosts to decide which drawer to close, so this field must keep referring
     * to the list it passes in.
     */
    private List<MenuItem2> leftPosts;
    /**
     * The category level the left drawer currently shows (type 3). Drill-down and back replace it
     * with a new list, and the first element's parent id decides whether the footer and back rows
     * appear: a parent of 0 means the top level.
     */
    private List<CategoryItem> leftCategories;
    private List<MenuItem2> rightPosts;
    private TextView aboutText;
    private PostAdapter leftPostAdapter, rightPostAdapter;
    private CategoryAdapter leftCategoryAdapter, rightCategoryAdapter;
    //Fields relevant to the right drawer layout
    private RelativeLayout rightDrawer;
    private ListView rightDrawerList;
    private TextView rightMenuIcon, rightMenuTitle, rightBackText;
    /**
     * The category level the right drawer currently shows; it is replaced and inspected the same
     * way as leftCategories.
     */
    private List<CategoryItem> rightCategories;

    //Fields for icon loading
    private IconDrawableBuilder menuIconDrawable;
    private ImageLoader iconLoader;
    /**
     * Created with the activity on the UI thread, so the delayed FAB reveal posted through it in
     * initViews runs on that thread.
     */
    private Handler handler = new Handler();

    //fields for sliders
    ViewPager bannerPager;
    CirclePageIndicator pagerIndicator;
    RelativeLayout pagerContainer;

    //fields for partitions
    List<BannerItem> homeItems = new ArrayList<>();
    LinearLayout contentLayout;

    //scrollView
    ScrollViewExt scrollView;

    //sliders fields
    Timer sliderTimer;
    /**
     * Slides parsed in loadSlider; AutoSlideTask wraps currentPage at its size.
     */
    List<SliderItem> sliderItems;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.act_main);

        context = this;
        // Created before any view setup, because initViews, setupActionBar and the drawers all
        // read colours, titles and menu types from it.
        settings = new AppSettings(context);
        textTypeface = settings.getTypeface();
        iconLoader = new ImageLoader(context);

        // Colouring the status bar needs API 21; the flag lets the window draw the bar background
        // so the primary colour shows.
        if ( Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP ){
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.parseColor(settings.getPrimaryColor()));
        }

        int leftMenuType = settings.getLeftMenuType();
        int rightMenuType = settings.getRightMenuType();
        int fabActionType=settings.getFabActionType();

        // The FAB action type goes into initViews under the parameter name menuType, where it only
        // decides whether the icon toggle animation is set up. The menuType field gets the FAB
        // position inside initViews.
        initViews(settings.getFabMenuLabel(),fabActionType);
        // Creates the four empty backing lists and default adapters. This must come before
        // setupLeftDrawer and setupRightDrawer, which add into these lists, and before any click
        // handler reads their sizes. The -1 and 1 values are side flags handed to PostAdapter.
        setupLists(-1,1);
        // Runs before the drawer setup because drawer type 6 hides leftMenuIcon, rightMenuIcon and
        // the title views, which are only looked up here.
        setupActionBar(leftMenuType, rightMenuType);

        setupLeftDrawer(leftMenuType,-1);
        setupRightDrawer(rightMenuType,1);
        // Needs floatingMenu and iconLoader, so it comes after initViews; it adds the FAB menu's
        // child buttons for action types 1 to 3.
        loadMenuItems(fabActionType);

        // Bound last because the initial footer visibility reads the category lists the drawer
        // setup just filled, and because the listeners reference views found in initViews and
        // setupActionBar.
        bindListeners(leftMenuType, rightMenuType, fabActionType);


        // Either hides the ad container or adds a banner ad view to it, depending on the banner-ad
        // setting.
        setupBannerAd();
        try {
            // Sections added before a JSONException stay on screen. The exception is only printed,
            // so startup still continues with the slider.
            loadHomeSections();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadSlider();


        //scroll up scrollview
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms after onCreate, after the home sections and slider added above have
                // been queued for layout, and returns the scroll view to the top.
                scrollView.fullScroll(View.FOCUS_UP);
            }
        }, 100);


    }

    /**
     * Gives every drawer list a non-null list and adapter even when its drawer type never fills
     * it. Click handlers and size checks can then run for any drawer type without null checks.
     */
    private void setupLists(int leftSide, int rightSide) {
        leftCategories = new ArrayList<>();
        leftCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);
        leftPosts = new ArrayList<>();
        leftPostAdapter = new PostAdapter(context, R.layout.list_appost_right, leftPosts,leftSide);
        rightCategories = new ArrayList<>();
        rightCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);
        rightPosts = new ArrayList<>();
        rightPostAdapter = new PostAdapter(context, R.layout.list_appost_right, rightPosts,rightSide);
    }

    /**
     * Action types 1 and 2 read menu 1 or menu 2 items from the database, and type 3 reads the
     * top-level categories (parent=0). Each database helper is opened and closed around a single
     * query. Any other type leaves menuItems and menuCategories null, and the FAB click handler
     * never reads them for those types.
     */
    private void loadMenuItems(int fabActionType) {
        switch (fabActionType){
            case 1:
                menuItems = new ArrayList<MenuItem2>();
                DatabaseHelper helper5 = new DatabaseHelper(context);
                helper5.open();
                menuItems.addAll(helper5.getMenuItems("menu=1", PrefHelper.getBoolean(context, "pref_screen_large",false)));
                helper5.close();
                addMenuButtons(menuItems);
                break;

            case 2:
                menuItems = new ArrayList<MenuItem2>();
                DatabaseHelper helper6 = new DatabaseHelper(context);
                helper6.open();
                menuItems.addAll(helper6.getMenuItems("menu=2", PrefHelper.getBoolean(context, "pref_screen_large",false)));
                helper6.close();
                addMenuButtons(menuItems);
                break;
            case 3:
                menuCategories = new ArrayList<CategoryItem>();
                DatabaseHelper helper7 = new DatabaseHelper(context);
                helper7.open();
                menuCategories.addAll(helper7.getCategories("parent=0"));
                helper7.close();
                addCategoryButtons(menuCategories);
                break;

        }

    }

    /**
     * Installs every interactive listener after the views and lists exist. This covers the slider
     * page listener, scroll-driven FAB hiding, drawer item clicks, back and footer rows for
     * category drawers, and the FAB click. The final parameters are captured by the anonymous
     * listeners and fixed for the activity's life.
     */
    private void bindListeners(final int leftMenuType, final int rightMenuType, final int fabActionType) {


        //register a listenr when sliders changed
        bannerPager.addOnPageChangeListener(pageChangeListener);

        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, Act_Webview.class).putExtra(Act_Webview.EXTRA_URL, "http://appbuilder.example"));
            }
        });


        // Drives FAB visibility from the scroll direction of the content scroll view.
        scrollView.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
                // Scrolling down past the very top hides the FAB; the y > 0 test keeps an
                // overscroll bounce at the top from hiding it.
                if (y > oldy && y > 0) {
                    Log.i("Place", "HIDE");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        hideFab();
                    }
                }
                // Any upward scroll shows the FAB again, even a scroll of one pixel.
                if (y < oldy) {
                    Log.i("Place", "SHOW");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        showFab();
                    }

                }

            }
        });


        // For a category drawer, the footer appears only when the shown level is below the top,
        // meaning its first entry has a non-zero parent. An empty category list hides it. Other
        // drawer types never use footer or back rows, so both are hidden.
        if (leftMenuType == 3) {
            if (leftCategories.size() == 0) {
                leftFooterText.setVisibility(View.GONE);
            } else {

                if (leftCategories.get(0).getParentId() == 0) {
                    leftFooterText.setVisibility(View.GONE);
                } else {
                    leftFooterText.setVisibility(View.VISIBLE);
                }

            }
        } else {
            leftFooterText.setVisibility(View.GONE);
            leftBackText.setVisibility(View.GONE);
        }

        if (rightMenuType == 3) {
            if (rightCategories.size() == 0) {
                rightFooterText.setVisibility(View.GONE);
            } else {

                if (rightCategories.get(0).getParentId() == 0) {
                    rightFooterText.setVisibility(View.GONE);
                } else {
                    rightFooterText.setVisibility(View.VISIBLE);
                }

            }
        } else {
            rightFooterText.setVisibility(View.GONE);
            rightBackText.setVisibility(View.GONE);
        }
        // The right drawer's meaning depends on its type: type 3 walks the category tree, and any
        // other type treats rows as menu items for openPostItem.
        rightDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                if (rightMenuType == 3) {

                    // The helper is closed after the child check and opened again for the child
                    // query below, so every open is paired with a close.
                    DatabaseHelper helper1 = new DatabaseHelper(context);
                    helper1.open();
                    boolean hasChildren = helper1.hasChildren(rightCategories.get(pos).getId());
                    helper1.close();
                    // A category with children replaces the list with its children and swaps in a
                    // new adapter, instead of mutating the old list. The back row then becomes
                    // visible so the user can climb out.
                    if (hasChildren) {

                        helper1.open();
                        rightCategories = helper1.getChildCategories(rightCategories.get(pos).getId());
                        helper1.close();
                        rightCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);
                        rightDrawerList.setAdapter(rightCategoryAdapter);
                        rightBackText.setVisibility(View.VISIBLE);

                    } else {

                        // A leaf category opens the filtered post list for its id and closes the
                        // drawer; without a connection a snackbar is shown and the drawer stays
                        // open.
                        if (rightCategories.size() > 0 && NetworkUtils.isOnline(context)) {
                            Intent myIntent = new Intent(context, ActFilter.class);
                            myIntent.putExtra("cat_id", rightCategories.get(pos).getId());
                            startActivity(myIntent);
                            drawerLayout.closeDrawer(rightDrawer);
                        } else {
                            showNoInternet();
                        }
                    }
                    // Recomputed after either branch, because a drill-down just replaced
                    // rightCategories; a non-zero parent on the first entry means a sub-level is
                    // shown.
                    if (rightCategories.get(0).getParentId() == 0) {
                        rightFooterText.setVisibility(View.GONE);
                    } else {
                        rightFooterText.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Non-category drawers hold menu items, so the tapped row is resolved by its
                    // item type.
                    openPostItem(rightPosts, pos);
                }


            }
        });
        leftDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {


                // Same tree walk as the right drawer, except that the footer visibility is
                // recomputed only after a drill-down.
                if (leftMenuType == 3) {

                    DatabaseHelper helper1 = new DatabaseHelper(context);
                    helper1.open();
                    boolean hasChildren = helper1.hasChildren(leftCategories.get(pos).getId());
                    helper1.close();
                    if (hasChildren) {

                        helper1.open();
                        leftCategories = helper1.getChildCategories(leftCategories.get(pos).getId());
                        helper1.close();
                        leftCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);
                        leftDrawerList.setAdapter(leftCategoryAdapter);
                        leftBackText.setVisibility(View.VISIBLE);

                        // Children share one parent, so the first entry's parent id tells whether
                        // this level is below the top.
                        if (leftCategories.get(0).getParentId() == 0) {
                            leftFooterText.setVisibility(View.GONE);
                        } else {
                            leftFooterText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (leftCategories.size() > 0 && NetworkUtils.isOnline(context)) {
                            Intent myIntent = new Intent(context, ActFilter.class);
                            myIntent.putExtra("cat_id", leftCategories.get(pos).getId());
                            startActivity(myIntent);
                            drawerLayout.closeDrawer(leftDrawer);

                        } else {
                            showNoInternet();
                        }
                    }

                } else {
                    openPostItem(leftPosts, pos);
                }


            }
        });
        // Climbs one level in the left category tree. The first query loads the category whose
        // children are shown, and the second lists that category's siblings. For example, if the
        // list holds children of category 12 and 12 has parent 3, the first query yields category
        // 12 and the second lists all categories under 3, 12 among them.
        leftBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatabaseHelper helper1 = new DatabaseHelper(context);
                helper1.open();
                // Uses the shown level's shared parent id to fetch that parent row, whose own
                // parent id drives the next query.
                leftCategories = helper1.getCategories("term_id=" + leftCategories.get(0).getParentId());
                leftCategories = helper1.getCategories("parent=" + leftCategories.get(0).getParentId());
                helper1.close();
                leftCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);
                leftDrawerList.setAdapter(leftCategoryAdapter);

                // After climbing, a non-zero parent means there is still a level above, so both
                // rows stay visible; at the top level both are hidden.
                if (leftCategories.get(0).getParentId() != 0) {
                    leftFooterText.setVisibility(View.VISIBLE);
                    leftBackText.setVisibility(View.VISIBLE);
                } else {
                    leftFooterText.setVisibility(View.GONE);
                    leftBackText.setVisibility(View.GONE);
                }

            }
        });
        // Mirror of the left back row for the right drawer, with the same two-query climb and
        // visibility rule.
        rightBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseHelper helper1 = new DatabaseHelper(context);
                helper1.open();
                rightCategories = helper1.getCategories("term_id=" + rightCategories.get(0).getParentId());
                rightCategories = helper1.getCategories("parent=" + rightCategories.get(0).getParentId());
                helper1.close();
                rightCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);
                rightDrawerList.setAdapter(rightCategoryAdapter);

                if (rightCategories.get(0).getParentId() != 0) {
                    rightFooterText.setVisibility(View.VISIBLE);
                    rightBackText.setVisibility(View.VISIBLE);
                } else {
                    rightFooterText.setVisibility(View.GONE);
                    rightBackText.setVisibility(View.GONE);
                }
            }

        });
        // Opens the filter for the category whose children are listed. For a list of children of
        // category 12 it opens category 12 itself, so the user can see every post of the parent
        // level.
        rightFooterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightCategories.size() > 0 && NetworkUtils.isOnline(context)) {
                    Intent myIntent = new Intent(context, ActFilter.class);
                    myIntent.putExtra("cat_id", rightCategories.get(0).getParentId());
                    startActivity(myIntent);
                    drawerLayout.closeDrawer(rightDrawer);
                } else {
                    showNoInternet();
                }
            }
        });
        // Left-drawer twin of the right footer: it opens the parent category of the shown level
        // and closes the left drawer.
        leftFooterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftCategories.size() > 0 && NetworkUtils.isOnline(context)) {
                    Intent myIntent = new Intent(context, ActFilter.class);
                    myIntent.putExtra("cat_id", leftCategories.get(0).getParentId());
                    startActivity(myIntent);
                    drawerLayout.closeDrawer(leftDrawer);
                } else {
                    showNoInternet();
                }
            }
        });
        // The FAB's main button behaves by action type. Types 1 to 3 toggle the child menu only
        // when it has buttons, 4 opens search when online, 5 closes the app, 6 does nothing and 7
        // shares the app.
        floatingMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (floatingMenu.isOpened()) {
                }

                // An empty menu never opens, so tapping a FAB with no configured items leaves it
                // closed.
                if (fabActionType == 1 || fabActionType == 2) {
                    if (menuItems.size() > 0) {
                        floatingMenu.toggle(true);
                    }
                }
                if (fabActionType == 3) {
                    if (menuCategories.size() > 0) {
                        floatingMenu.toggle(true);
                    }
                }

                // Search needs a connection; offline, the snackbar replaces the navigation.
                if (fabActionType == 4) {
                    if (NetworkUtils.isOnline(context)) {
                        startActivity(new Intent(context, ActSearch.class));
                    } else {
                        showNoInternet();
                    }
                } else if (fabActionType == 5) {

                    closeApp();
                }else if(fabActionType == 6){

                }else if(fabActionType == 7){
                    shareApp();
                }


            }
        });
        // Registering even an empty click listener marks the menu view itself as clickable.
        floatingMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


    }

    /**
     * Resolves a menu item by its type code. Types 0 to 2 open the post screen with the item as
     * JSON, 3 loads the value as a URL in the web view, 4 dials the value, 5 opens an SMS to it, 6
     * opens search, 7 shares the app, 8 closes the app and 9 opens the category whose id is the
     * value. Other types do nothing. It is used both by the drawers and by the FAB child buttons.
     */
    private void openPostItem(List<MenuItem2> dataList, int pos) {
        int type = dataList.get(pos).getType();
        boolean isOnline = NetworkUtils.isOnline(context);
        String value = dataList.get(pos).getValue();

        // Post items carry their own JSON and comment count, so the post screen can render before
        // loading anything else.
        if (type <= 2) {
            Intent i = new Intent(context, ActViewPost.class);
            i.putExtra("id", dataList.get(pos).getId());
            i.putExtra("ext_json_post", MenuItem2.toJson(dataList.get(pos)).toString());
            i.putExtra("parentList", "appPost");
            i.putExtra("commentCount", dataList.get(pos).getCommentCount());
            startActivity(i);
            // Chooses the drawer by list identity: rightPosts closes the right drawer, and any
            // other list, including the FAB menu's items, closes the left one.
            drawerLayout.closeDrawer(dataList == rightPosts ? rightDrawer : leftDrawer);
        } else if (type == 3) {
            if (isOnline) {
                Intent mIntent = new Intent(getBaseContext(), Act_Webview.class);
                mIntent.putExtra(Act_Webview.EXTRA_URL, value);
                startActivity(mIntent);
            } else {
                showNoInternet();
            }
        } else if (type == 4) {
            // Builds a tel: URI from the raw value, so the dialer opens pre-filled and the user
            // still has to place the call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", value, null)));
        } else if (type == 5) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", value, null)));
        } else if (type == 6) {
            if (isOnline) {
                startActivity(new Intent(context, ActSearch.class));
            } else {
                showNoInternet();
            }
        } else if (type == 7) {
            shareApp();
        } else if (type == 8) {
            closeApp();
        } else if (type == 9) {
            if (NetworkUtils.isOnline(context)) {
                Intent myIntent = new Intent(context, ActFilter.class);
                // The value is trimmed before parsing, so " 42 " becomes category 42; a value that
                // is not a whole number makes parseInt throw NumberFormatException.
                myIntent.putExtra("cat_id", Integer.parseInt(value.trim()));
                startActivity(myIntent);
            } else {
                showNoInternet();
            }

        }


    }


    /**
     * Slides the FAB off the edge it sits on. Top positions (3 and 4) move up by the menu's
     * height, and bottom positions (1 and 2) move down. With a 168 px menu, a top FAB goes to
     * translationY -168.
     */
    private void hideFab() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (menuType == 3 || menuType == 4) {
                floatingMenu.animate().translationY(-floatingMenu.getHeight()).setInterpolator(new AccelerateInterpolator(2));
            } else if (menuType == 1 || menuType == 2) {
                floatingMenu.animate().translationY(floatingMenu.getHeight()).setInterpolator(new AccelerateInterpolator(2));
            }
        }
    }

    /**
     * Animates the FAB back to translationY 0 from either direction; the decelerate curve pairs
     * with the accelerating hide.
     */
    private void showFab() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (menuType == 3 || menuType == 4) {
                floatingMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
            } else if (menuType == 1 || menuType == 2) {
                floatingMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
            }
        }
    }

    /**
     * Positions the FAB menu in its FrameLayout parent. Corners 1 and 2 sit at the bottom and open
     * upward, and corners 3 and 4 sit at the top and open downward. Labels go on the side facing
     * the screen centre, so left corners show labels on the right. Position 5 hides the menu and
     * leaves its layout untouched.
     */
    private void configureMenu(int menuType) {
        FrameLayout.LayoutParams params;
        switch (menuType) {
            case 1:// left
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                floatingMenu.setLayoutParams(params);
                floatingMenu.setLabelPosition(FloatingActionMenu.LABELS_ON_RIGHT);
                floatingMenu.setOpenDirection(FloatingActionMenu.OPEN_UP);
                break;
            case 2:
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                floatingMenu.setLayoutParams(params);
                floatingMenu.setLabelPosition(FloatingActionMenu.LABELS_ON_LEFT);
                floatingMenu.setOpenDirection(FloatingActionMenu.OPEN_UP);
                break;
            case 3:
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.TOP | Gravity.LEFT;
                floatingMenu.setLayoutParams(params);
                floatingMenu.setLabelPosition(FloatingActionMenu.LABELS_ON_RIGHT);
                floatingMenu.setOpenDirection(FloatingActionMenu.OPEN_DOWN);
                break;
            case 4:
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                floatingMenu.setLayoutParams(params);
                floatingMenu.setLabelPosition(FloatingActionMenu.LABELS_ON_LEFT);
                floatingMenu.setOpenDirection(FloatingActionMenu.OPEN_DOWN);
                break;
            case 5:
                floatingMenu.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Anchors a short snackbar to the drawer layout and applies the app's text typeface to the
     * snackbar's own message view, which carries the library's snackbar_text id.
     */
    private void showNoInternet() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_drawer_layout), getResources().getString(R.string.internet_error), Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTypeface(textTypeface);
        snackbar.show();
    }

    /**
     * Adds one mini child button per menu item, in list order. An item with an icon URL gets the
     * loaded image on a transparent background. An item without one gets a built-in icon by type,
     * in a light or dark variant, drawn in the menu's own colours. Each button's click handler
     * resolves its item through openPostItem.
     */
    private void addMenuButtons(final List<MenuItem2> dataList) {
        // A dark pressed colour gets the light icon set, and a light one gets the dark icons, so
        // built-in icons stay readable on the button.
        boolean isDark = isDarkColor(floatingMenu.getMenuButtonColorPressed());
        for (int i = 0; i < dataList.size(); i++) {
            final FloatingActionButton menuItem = new FloatingActionButton(context);
            int itemType = dataList.get(i).getType();
            String itemIcon = dataList.get(i).getIconUrl();

            // Remote icons draw their own background, so every button colour is set to transparent
            // and the button spacing is set to 10.
            if (!itemIcon.equals("")) {
                iconLoader.display(itemIcon, menuItem);
                menuItem.setBackgroundColor(getResources().getColor(R.color.transparent));
                menuItem.setColorPressed(getResources().getColor(R.color.transparent));
                menuItem.setColorNormal(getResources().getColor(R.color.transparent));
                menuItem.setShowShadow(true);
                floatingMenu.setButtonSpacing(10);


                // The shadow test only runs when the loader already has the bitmap; otherwise the
                // button keeps its shadow.
                if (iconLoader.getBitmap(itemIcon) != null) {
                    Bitmap bitmap = iconLoader.getBitmap(itemIcon);

                    // Samples four pixels 17 px in from each corner. For a 96 x 96 bitmap these
                    // are (79,79), (17,79), (79,17) and (17,17). An ARGB value of 0 is fully
                    // transparent, so a non-zero sample means the image reaches into its corners.
                    int bottomRight = bitmap.getPixel(bitmap.getWidth() - 17, bitmap.getHeight() - 17);
                    int bottomLeft = bitmap.getPixel(17, bitmap.getHeight() - 17);
                    int topRight = bitmap.getPixel(bitmap.getWidth() - 17, 17);
                    int topLeft = bitmap.getPixel(17, 17);

                    // If any corner sample is not transparent, the image fills its square and the
                    // extra drop shadow is turned off.
                    if (!(bottomRight == 0) || !(topLeft == 0) || !(bottomLeft == 0) || !(topRight == 0)) {
                        menuItem.setShowShadow(false);
                    }
                }


            } else {
                // Each type code has a matching built-in glyph: 0 to 2 posts, 3 link, 4 phone, 5
                // SMS, 6 search, 7 share, 8 power. Type 9 and any unknown type get no image.
                if (itemType < 3) {

                    if (isDark) {
                        menuItem.setImageResource(R.drawable.ic_file_image);
                    } else {
                        menuItem.setImageResource(R.drawable.ic_file_image_dark);
                    }
                } else if (itemType == 3) {
                    if (isDark) {
                        menuItem.setImageResource(R.drawable.ic_link);
                    } else {
                        menuItem.setImageResource(R.drawable.ic_link_dark);
                    }
                } else if (itemType == 4) {
                    if (isDark) {
                        menuItem.setImageResource(R.drawable.ic_phone);
                    } else {
                        menuItem.setImageResource(R.drawable.ic_phone_dark);
                    }
                } else if (itemType == 5) {
                    if (isDark) {
                        menuItem.setImageResource(R.drawable.ic_comment_outline);
                    } else {
                        menuItem.setImageResource(R.drawable.ic_comment_outline_dark);
                    }
                } else if (itemType == 6) {
                    if (isDark) {
                        menuItem.setImageResource(R.drawable.ic_magnify);
                    } else {
                        menuItem.setImageResource(R.drawable.ic_magnify_dark);
                    }
                } else if (itemType == 7) {
                    if (isDark) {
                        menuItem.setImageResource(R.drawable.ic_share_variant);
                    } else {
                        menuItem.setImageResource(R.drawable.ic_share_variant_dark);
                    }

                } else if (itemType == 8) {
                    if (isDark) {
                        menuItem.setImageResource(R.drawable.ic_power);
                    } else {
                        menuItem.setImageResource(R.drawable.ic_power_dark);
                    }

                }

            }

            // Only buttons without a remote icon take the FAB's normal and pressed colours, so
            // remote images keep the transparent background set above.
            if (itemIcon.equals("")) {
                menuItem.setColorPressed(floatingMenu.getMenuButtonColorPressed());
                menuItem.setColorNormal(floatingMenu.getMenuButtonColorNormal());
            }
            menuItem.setButtonSize(FloatingActionButton.SIZE_MINI);
            menuItem.setLabelText(dataList.get(i).getTitle());
            floatingMenu.addMenuButton(menuItem);
            // A copy of the loop index is captured for the listener, because a lambda or inner
            // class cannot use the changing loop variable.
            final int position = i;
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPostItem(dataList, position);

                }
            });
        }
        // Styling is applied once after all child buttons exist, so it reaches every button added
        // here.
        settings.applyMenuStyle(floatingMenu);
    }

    /**
     * Adds one mini button per category with a shared category glyph. A tap opens the filtered
     * post list for that category, or shows the offline snackbar.
     */
    private void addCategoryButtons(final List<CategoryItem> dataList) {
        for (int i = 0; i < dataList.size(); i++) {
            final FloatingActionButton menuItem = new FloatingActionButton(context);
            menuItem.setButtonSize(FloatingActionButton.SIZE_MINI);
            menuItem.setImageResource(R.drawable.ic_buffer);
            menuItem.setLabelText(dataList.get(i).getName());
            floatingMenu.addMenuButton(menuItem);
            // The button carries its CategoryItem as a tag, so the shared listener body reads the
            // item from the tapped view instead of capturing an index.
            menuItem.setTag(dataList.get(i));
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CategoryItem item = (CategoryItem) v.getTag();
                    if (NetworkUtils.isOnline(context)) {
                        Intent MyIntent = new Intent(context, ActFilter.class);

                        MyIntent.putExtra("cat_id", item.getId());
                        startActivity(MyIntent);
                    } else {
                        showNoInternet();
                    }
                }
            });
        }
    }

    /**
     * Replaces the FAB's default icon toggle with a two-step animation. The icon shrinks to 20% in
     * 50 ms and then grows back in 150 ms, and the drawable is swapped at the smallest point.
     */
    private void setupMenuIconAnimation() {
        final CloseIconBuilder closeIcon = new CloseIconBuilder.Builder(context, getResources().getString(R.string.material_close), R.color.white).build();

        AnimatorSet iconSet = new AnimatorSet();
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(floatingMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(floatingMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(floatingMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(floatingMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleDownX.setDuration(50);
        scaleDownY.setDuration(50);

        scaleUpX.setDuration(150);
        scaleUpY.setDuration(150);

        scaleUpX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The drawable depends on isOpened() at the moment the scale-up starts: it shows
                // the configured icon when the check is true and the close icon when it is false.
                floatingMenu.getMenuIconView().setImageDrawable(floatingMenu.isOpened() ? menuIconDrawable : closeIcon);
            }
        });

        iconSet.play(scaleDownX).with(scaleDownY);
        // after(scaleDownX) starts the scale-up only once the 50 ms shrink ends, so the swap
        // happens while the icon is smallest.
        iconSet.play(scaleUpX).with(scaleUpY).after(scaleDownX);
        // The overshoot interpolator applies to every animator in the set, so the grow step
        // briefly passes full size before settling.
        iconSet.setInterpolator(new OvershootInterpolator(2));

        floatingMenu.setIconToggleAnimatorSet(iconSet);
    }

    /**
     * Finds and styles the main views, sets up the FAB and initialises both drawers' header views.
     * The menuType parameter is the FAB action type, used only for the animation check; the
     * menuType field is set separately from the FAB position.
     */
    private void initViews(String actionTitle, int menuType) {

        scrollView = (ScrollViewExt) findViewById(R.id.act_main_content_scroll);

        contentLayout = (LinearLayout) findViewById(R.id.act_main_content_lnmain);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        pagerContainer = (RelativeLayout) findViewById(R.id.act_main_content_rl_pager);
        ViewGroup.LayoutParams params = pagerContainer.getLayoutParams();
        // Sizes the slider container to half the screen width, which gives a 2:1 slide. On a 1080
        // px wide screen the container gets 540 px.
        params.height = getHalfScreenWidth();
        bannerPager = (ViewPager) findViewById(R.id.act_main_content_pager);
        pagerIndicator = (CirclePageIndicator) findViewById(R.id.indicator);


        aboutText = (TextView) findViewById(R.id.act_main_abute_txt);
        aboutText.setTextColor(Color.parseColor(settings.getPrimaryColor()));
        aboutText.setTypeface(Typeface.createFromAsset(getAssets(), "font/fedservicebold.ttf"));
        aboutText.setText("APPBUILDER");


        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        Typeface materialTypeface = Typeface.createFromAsset(getAssets(), "font/material.ttf");
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        floatingMenu = (FloatingActionMenu) findViewById(R.id.fab_search);
        floatingMenu.setMenuButtonColorNormal(Color.parseColor(settings.getFabColor()));
        floatingMenu.setMenuButtonColorPressed(Color.parseColor(settings.getFabColor()));
        floatingMenu.setClosedOnTouchOutside(true);
        // The configured FAB icon is stored as a unicode escape; decodeUnicodeEscape turns it into
        // the glyph that IconDrawableBuilder draws in white.
        menuIconDrawable = new IconDrawableBuilder.Builder(context, decodeUnicodeEscape(settings.getFabIcon()), R.color.white).build();
        floatingMenu.getMenuIconView().setImageDrawable(menuIconDrawable);
        // Action types 1 to 3 open a child menu, so only they (and any lower value) get the
        // open/close icon animation. Types 4 and up keep a static icon.
        if (menuType < 4) {
            setupMenuIconAnimation();
        }

        floatingMenu.setMenuButtonLabelText(actionTitle);
        // The main button starts hidden without animation and is revealed with animation 400 ms
        // later through the UI-thread handler.
        floatingMenu.hideMenuButton(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                floatingMenu.showMenuButton(true);
            }
        }, 400);
        // Read here, after the menu exists, so configureMenu can place it and hideFab and showFab
        // know its edge.
        this.menuType = settings.getFabPosition();
        configureMenu(this.menuType);

        //Initialize left and right drawers
        leftDrawer = (RelativeLayout) findViewById(R.id.relativeLayout_left);
        // Both drawers start with the back and footer rows hidden. The back row is drawn as a
        // glyph from the material icon font at size 35, and bindListeners later decides whether it
        // appears.
        leftDrawerList = (ListView) findViewById(R.id.drawer_list_left);
        leftBackText = (TextView) findViewById(R.id.textView_list_back_left);
        leftBackText.setTextSize(35);
        leftBackText.setTypeface(materialTypeface);
        leftBackText.setText(getString(R.string.material_right));
        leftBackText.setVisibility(View.GONE);
        leftFooterText = (TextView) findViewById(R.id.textView_list_footer_left);
        leftFooterText.setTypeface(textTypeface);
        leftFooterText.setVisibility(View.GONE);

        rightDrawer = (RelativeLayout) findViewById(R.id.relativeLayout_right);
        rightDrawerList = (ListView) findViewById(R.id.drawer_list_right);
        rightBackText = (TextView) findViewById(R.id.textView_back_list_right);
        rightBackText.setTextSize(35);
        rightBackText.setTypeface(materialTypeface);
        rightBackText.setText(getString(R.string.material_right));
        rightBackText.setVisibility(View.GONE);
        rightFooterText = (TextView) findViewById(R.id.textView_list_footer_right);
        rightFooterText.setTypeface(textTypeface);
        rightFooterText.setVisibility(View.GONE);

        //Check if about me button should be visible or no
        if (PrefHelper.getBoolean(context, "pref_screen_large",false)) {
            // With the large-screen preference set, the about text is shown; otherwise the content
            // layout's padding is cleared.
            aboutText.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Replaces the action bar's title and home views with a custom layout holding the app title
     * and the two drawer buttons, coloured from settings. It binds each drawer button's click to
     * that drawer's type.
     */
    private void setupActionBar(final int leftMenuType, final int rightMenuType) {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Inflated with no parent because the action bar supplies its own. The Toolbar's content
        // insets are then zeroed so the custom view reaches both edges.
        @SuppressLint("InflateParams") View mCustomView = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        //set action bar
        actionBar.setCustomView(mCustomView);
        ((Toolbar) mCustomView.getParent()).setContentInsetsAbsolute(0, 0);


        TextView actionTitle = (TextView) mCustomView.findViewById(R.id.textView_title_actionbar);
        actionTitle.setText(settings.getAppTitle());
        actionTitle.setTypeface(textTypeface);
        actionTitle.setTextSize(15);
        rightMenuIcon = (TextView) mCustomView.findViewById(R.id.textview_menu_right_icon);
        rightMenuTitle = (TextView) mCustomView.findViewById(R.id.textView_menu_right_title);
        leftMenuIcon = (TextView) mCustomView.findViewById(R.id.textview_menu_left_icon);
        leftMenuTitle = (TextView) mCustomView.findViewById(R.id.textView_menu_left_title);
        actionTitle.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        rightMenuIcon.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        rightMenuTitle.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        leftMenuIcon.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        leftMenuTitle.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        leftMenuIcon.setTypeface(iconTypeface);
        rightMenuIcon.setTypeface(iconTypeface);
        leftMenuTitle.setTypeface(textTypeface);
        rightMenuTitle.setTypeface(textTypeface);
        rightMenuTitle.setText(settings.getRightMenuTitle());
        leftMenuTitle.setText(settings.getLeftMenuTitle());
        leftMenuIcon.setText(decodeUnicodeEscape(settings.getLeftMenuIcon()));
        rightMenuIcon.setText(decodeUnicodeEscape(settings.getRightMenuIcon()));
        LinearLayout leftIcon = (LinearLayout) mCustomView.findViewById(R.id.linearLayout_left_icon);
        LinearLayout rightIcon = (LinearLayout) mCustomView.findViewById(R.id.linearLayout_right_icon);
        mCustomView.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getPrimaryColor())));
        drawerLayout.setBackgroundColor(Color.parseColor(settings.getBackgroundColor()));

        // The left button's action depends on the left menu type. An empty list for types 1 to 3
        // only locks the drawer shut, type 4 opens search when online, 5 closes the app, 6 does
        // nothing and 7 shares. The other values open or close the drawer.
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A drawer with nothing to show is locked closed again rather than opened, so an
                // empty drawer never slides in.
                if (leftPosts.size() == 0 && (leftMenuType == 1 || leftMenuType == 2)) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                } else if (leftCategories.size() == 0 && leftMenuType == 3) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                } else if (leftMenuType == 4) {
                    if (NetworkUtils.isOnline(context)) {
                        startActivity(new Intent(context, ActSearch.class));
                    } else {
                        showNoInternet();
                    }
                } else if (leftMenuType == 5) {
                    closeApp();
                } else if (leftMenuType == 6) {

                } else if (leftMenuType == 7) {
                    shareApp();
                } else {

                    // Only types 1 to 3 have drawer content. If the right drawer is open it is
                    // swapped for the left one; otherwise the left drawer toggles.
                    if (leftMenuType > 0 && leftMenuType < 4) {
                        // check opening drawer layout
                        if (drawerLayout.isDrawerOpen(rightDrawer)) {
                            drawerLayout.closeDrawer(rightDrawer);
                            drawerLayout.openDrawer(leftDrawer);

                        } else if (!drawerLayout.isDrawerOpen(leftDrawer)) {
                            drawerLayout.openDrawer(leftDrawer);
                        } else if (drawerLayout.isDrawerOpen(leftDrawer)) {
                            drawerLayout.closeDrawer(leftDrawer);
                        }

                    }

                }

            }
        });
        // Mirror of the left button for the right drawer, with the roles of the two drawers
        // swapped.
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightPosts.size() == 0 && (rightMenuType == 1 || rightMenuType == 2)) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                } else if (rightCategories.size() == 0 && rightMenuType == 3) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                } else if (rightMenuType == 4) {
                    if (NetworkUtils.isOnline(context)) {
                        startActivity(new Intent(context, ActSearch.class));
                    } else {
                        showNoInternet();
                    }
                } else if (rightMenuType == 5) {
                    closeApp();
                } else if (rightMenuType == 6) {

                } else if (rightMenuType == 7) {
                    shareApp();
                } else {
                    if (rightMenuType > 0 && rightMenuType < 4) {
                        if (drawerLayout.isDrawerOpen(leftDrawer)) {
                            drawerLayout.closeDrawer(leftDrawer);
                            drawerLayout.openDrawer(rightDrawer);
                        } else if (!drawerLayout.isDrawerOpen(rightDrawer)) {
                            drawerLayout.openDrawer(rightDrawer);
                        } else if (drawerLayout.isDrawerOpen(rightDrawer)) {
                            drawerLayout.closeDrawer(rightDrawer);
                        }
                    }

                }
            }
        });

    }

    /**
     * Shares the installed APK file itself. The path comes from the application's sourceDir and is
     * sent as a file URI stream with a wildcard MIME type. The chooser title joins the share,
     * app-name and by strings with spaces.
     */
    private void shareApp() {
        String appName = getResources().getString(R.string.app_name);
        String share = getResources().getString(R.string.share);
        String by = getResources().getString(R.string.by);
        String apkPath = getApplicationContext().getApplicationInfo().sourceDir;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(apkPath)));
        startActivity(Intent.createChooser(intent, share + " " + appName + " " + by));
    }

    private String decodeUnicodeEscape(String icon) {
        if (icon.length() > 4) {
            icon = "\\u" + icon.substring(icon.length() - 4);
        }
        String text = "";
        // Index 0 of the split is the text before the first "u", so the loop skips it; several
        // escapes in a row become several characters.
        String[] arr = icon.split(" ")[0].replace("\\", "").split("u");
        for (int i = 1; i < arr.length; i++) {
            text += (char) Integer.parseInt(arr[i], 16);
        }
        return text;
    }

    /**
     * Fills the left drawer by type. Types 1 and 2 load menu 1 or menu 2 items, and type 3 loads
     * the top-level categories. Types 4, 5 and 7 lock the drawer shut, because their button acts
     * directly instead of opening it, and type 6 also hides the button and the drawer. Any filled
     * list that turns out empty locks the drawer too.
     */
    private void setupLeftDrawer(int leftMenuType, int side) {

        switch (leftMenuType) {
            case 1:
                DatabaseHelper helper = new DatabaseHelper(context);
                helper.open();
                leftPosts.addAll(helper.getMenuItems("menu=1", PrefHelper.getBoolean(context, "pref_screen_large",false)));
                helper.close();
                // Replaces the adapter from setupLists with one using the left-side row layout,
                // while keeping the same leftPosts list that was just filled.
                leftPostAdapter = new PostAdapter(context, R.layout.list_appost_left, leftPosts,side);
                leftDrawerList.setAdapter(leftPostAdapter);
                if (leftPosts.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                }
                break;

            case 2:
                DatabaseHelper helper2 = new DatabaseHelper(context);
                helper2.open();
                leftPosts.addAll(helper2.getMenuItems("menu=2", PrefHelper.getBoolean(context, "pref_screen_large",false)));
                helper2.close();
                leftPostAdapter = new PostAdapter(context, R.layout.list_appost_left, leftPosts,side);
                leftDrawerList.setAdapter(leftPostAdapter);
                if (leftPosts.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                }
                break;

            case 3:
                DatabaseHelper helper3 = new DatabaseHelper(context);
                helper3.open();
                leftCategories.addAll(helper3.getCategories("parent=0"));
                helper3.close();
                leftCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);
                leftDrawerList.setAdapter(leftCategoryAdapter);
                if (leftCategories.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                }
                break;

            case 4:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                break;
            case 5:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                break;

            // Type 6 makes the left button invisible and not merely inert, so the action-bar slot
            // stays empty.
            case 6:
                leftMenuIcon.setVisibility(View.INVISIBLE);
                leftMenuTitle.setVisibility(View.INVISIBLE);
                leftDrawer.setVisibility(View.INVISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);

                break;

            case 7:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                break;

        }

    }

    /**
     * Mirror of setupLeftDrawer for the right side, using the right-side row layout for menu
     * items.
     */
    private void setupRightDrawer(int rightMenuType, int side) {


        switch (rightMenuType) {
            case 1:
                DatabaseHelper helper = new DatabaseHelper(context);
                helper.open();
                rightPosts.addAll(helper.getMenuItems("menu=1", PrefHelper.getBoolean(context, "pref_screen_large",false)));
                helper.close();
                rightPostAdapter = new PostAdapter(context, R.layout.list_appost_right, rightPosts,side);
                rightDrawerList.setAdapter(rightPostAdapter);
                if (rightPosts.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                }
                break;

            case 2:
                DatabaseHelper helper2 = new DatabaseHelper(context);
                helper2.open();
                rightPosts.addAll(helper2.getMenuItems("menu=2", PrefHelper.getBoolean(context, "pref_screen_large",false)));
                helper2.close();
                rightPostAdapter = new PostAdapter(context, R.layout.list_appost_right, rightPosts,side);
                rightDrawerList.setAdapter(rightPostAdapter);
                if (rightPosts.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                }
                break;

            case 3:
                DatabaseHelper helper3 = new DatabaseHelper(context);
                helper3.open();
                rightCategories.addAll(helper3.getCategories("parent=0"));
                helper3.close();
                rightCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);
                rightDrawerList.setAdapter(rightCategoryAdapter);
                if (rightCategories.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                }
                break;

            case 4:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                break;

            case 5:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                break;

            case 6:
                rightMenuIcon.setVisibility(View.INVISIBLE);
                rightMenuTitle.setVisibility(View.INVISIBLE);
                rightDrawer.setVisibility(View.INVISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);

                break;

            case 7:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                break;

        }

    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, left before right; only with both closed does it leave
        // the screen.
        if (drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.closeDrawer(leftDrawer);
        } else if (drawerLayout.isDrawerOpen(rightDrawer)) {
            drawerLayout.closeDrawer(rightDrawer);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * From API 16, finishAffinity also finishes the activities below this one that share its
     * affinity, so the whole app stack closes; older versions only finish this screen.
     */
    private void closeApp() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }

    }

    /**
     * Uses the luma weights 0.299, 0.587 and 0.114 on the 0 to 255 channels and inverts the
     * result. White gives 0 and counts as light. Pure red gives 1 - 76.245/255 ≈ 0.70 and counts
     * as dark. The cutoff is 0.5, and exactly 0.5 counts as dark.
     */
    public boolean isDarkColor(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.5) {
            return false; // It's a light color
        } else {
            return true; // It's a dark color
        }
    }

    /**
     * When banner ads are off, the container is removed from the layout entirely; otherwise a
     * banner view is added to it with a listener that only reacts to load failures.
     */
    private void setupBannerAd() {
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.act_main_rl_banner_ad_view);


        if (!settings.isBannerAdEnabled()) {
            adContainer.setVisibility(View.GONE);
        } else {
            Banner banner = new Banner(this);
            banner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad() {
                    // Updates the alert view through runOnUiThread, so the text change happens on
                    // the UI thread whichever thread delivers the failure callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView txtAlert = (TextView) findViewById(R.id.act_main_txt_banner_alert);
                            txtAlert.setText("مشکل در نمایش تبلیغ\nتبلیغات تعریف و یا تایید نشده است");
                        }
                    });
                }

                @Override
                public void onRemoveAdsRequested() {

                }

                @Override
                public void onMessageReceive(JSONObject jsonObject) {

                }
            });
            adContainer.addView(banner);
        }
    }


    /**
     * Builds the slider from the cached home JSON. No slides hides the whole slider area, one
     * slide shows it without indicator or auto-advance, and two or more start the 4-second auto
     * slide. Any exception during parsing or setup also hides the area.
     */
    private void loadSlider() {
        List<String> imageUrl = new ArrayList<>();
        try {
            // The same cached home JSON feeds loadHomeSections; here only its slider entries are
            // read.
            sliderItems = SliderItem.fromJson(PrefHelper.getString(context, PrefHelper.KEY_HOME, ""), PrefHelper.getBoolean(context, "pref_screen_large",false));
            if(sliderItems.size()==0){
                pagerContainer.setVisibility(View.GONE);
            }else {
                for (SliderItem item : sliderItems) {
                    imageUrl.add(item.getImageUrl());
                }
                SliderPagerAdapter adapter = new SliderPagerAdapter(getSupportFragmentManager());
                for (SliderItem item : sliderItems) {
                    // Every page receives the full list of slide image URLs besides its own
                    // fields, and the value 4.
                    adapter.addFragment(SliderPageFactory.newPage(item.getTitle(), item.getImageUrl(), item.getValue(), item.getAction(), 4, imageUrl));
                }
                bannerPager.setAdapter(adapter);
                pagerIndicator.setViewPager(bannerPager);

                // With a single slide there is nothing to cycle, so the indicator is hidden and no
                // timer starts.
                if (sliderItems.size() < 2) {
                    pagerIndicator.setVisibility(View.INVISIBLE);
                } else {
                    startSlider(4);
                }

                if (sliderItems.size() == 0) {
                    bannerPager.setVisibility(View.GONE);
                }

            }

        } catch (Exception ex) {
            // A parse or setup failure hides the slider area instead of showing a partial pager,
            // and the error is logged.
            pagerContainer.setVisibility(View.GONE);
            Log.i("Place", "Error:" + ex.toString());
        }
    }

    /**
     * Adds one view block per home section in JSON order. Type 1 adds a single image banner, 2 a
     * horizontal post row, 3 a post grid and 4 a four-image banner block. Other types are skipped.
     */
    private void loadHomeSections() throws JSONException {

        homeItems = BannerItem.fromJson(PrefHelper.getString(context, PrefHelper.KEY_HOME, ""), PrefHelper.getBoolean(context, "pref_screen_large",false));
        for (BannerItem item : homeItems) {
            // Types are compared as trimmed strings, so " 2" and "2" both match, while "02"
            // matches none of the four.
            if (item.getType().trim().equals(String.valueOf(1))) {
                addImageBanner(item);
            } else if (item.getType().trim().equals(String.valueOf(2))) {
                addPostRow(item);
            } else if (item.getType().trim().equals(String.valueOf(3))) {
                addPostGrid(item);
            } else if (item.getType().trim().equals(String.valueOf(4))) {
                addBannerRow(JsonParser.parseBannerItems(item.getValue()));
            }
        }

    }


    /**
     * Integer half of the display width in pixels: 1080 gives 540, and an odd 1081 also gives 540.
     */
    public int getHalfScreenWidth() {
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels / 2;
    }

    public int getScreenWidth() {
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Adds a full-width image banner with an optional caption. A tap opens a post (action 1), a
     * category (action 2) or a URL (action 3) from the banner's value, and shows a toast when
     * offline.
     */
    public void addImageBanner(final BannerItem item) {
        View mimgview = getLayoutInflater().inflate(R.layout.inflate_imageview, contentLayout, false);
        // Forces the inflated banner's root to full width and content height, whatever the layout
        // file declares.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ((RelativeLayout) mimgview.findViewById(R.id.inflate_imageview_ln)).setLayoutParams(params);

        ImageView img = (ImageView) mimgview.findViewById(R.id.inflate_imageview_img);
        TextView txt1 = (TextView) mimgview.findViewById(R.id.inflate_imageview_txt);
        txt1.setTypeface(textTypeface);
        txt1.setText(item.getTitle());
        // A blank or whitespace-only title hides the caption instead of leaving an empty strip.
        if (item.getTitle().trim().equals("")) {
            txt1.setVisibility(View.GONE);
        } else {
            txt1.setVisibility(View.VISIBLE);
        }
        // Animation is turned off before display, so the image appears without the loader's
        // animation.
        AnimatedImageLoader imgloader = new AnimatedImageLoader(context);
        imgloader.animate = false;
        imgloader.display(item.getImageUrl(),img,4);
        img.setOnClickListener(new BannerClickListener(context, new BannerClickListener.BannerClickCallback() {
            @Override
            public void onBannerClick(View view, BannerItem item) {
                // Offline taps show a toast and do nothing else. Actions 1 and 2 parse the value
                // as a whole number, while action 3 uses it as a URL as is.
                if (!NetworkUtils.isOnline(context))
                    Toast.makeText(ActMain.this, getResources().getString(R.string.offline_mode), Toast.LENGTH_SHORT).show();
                else {
                    if (item.getAction() == 1) {
                        Intent intent = new Intent(context, ActViewPost.class);
                        intent.putExtra("id", Integer.parseInt(item.getValue()));
                        intent.putExtra("parentList", "notification");
                        startActivity(intent);
                    } else if (item.getAction() == 2) {
                        Intent myIntent = new Intent(context, ActFilter.class);
                        myIntent.putExtra("cat_id", Integer.parseInt(item.getValue()));
                        startActivity(myIntent);
                    } else if (item.getAction() == 3) {
                        Intent mIntent = new Intent(context, Act_Webview.class);
                        mIntent.putExtra(Act_Webview.EXTRA_URL, item.getValue());
                        startActivity(mIntent);
                    }
                }

            }
        }, item));
        contentLayout.addView(mimgview);
    }

    /**
     * Builds a square block of four banner images, with height equal to the screen width. Each
     * image has its own caption and click handler. The list needs at least four items, because
     * indexes 0 to 3 are read directly, and any further items are ignored.
     */
    public void addBannerRow(List<BannerItem> items) {
        View mbanerView = getLayoutInflater().inflate(R.layout.inflate_baner_main, contentLayout, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Height equals the full screen width, so on a 1080 px screen the block is 1080 px tall
        // and roughly square.
        params.height = getScreenWidth();
        ((LinearLayout) mbanerView.findViewById(R.id.inflate_baner_main_lnmain)).setLayoutParams(params);

        TextView txt1 = (TextView) mbanerView.findViewById(R.id.inflate_baner_main_txt1);
        txt1.setTypeface(textTypeface);
        txt1.setText(items.get(0).getTitle());
        if (items.get(0).getTitle().trim().equals("")) {
            txt1.setVisibility(View.GONE);
        } else {
            txt1.setVisibility(View.VISIBLE);
        }
        ImageView img1 = (ImageView) mbanerView.findViewById(R.id.inflate_baner_main_img1);
        AnimatedImageLoader imgloader = new AnimatedImageLoader(context);
        imgloader.animate = false;
        imgloader.display(items.get(0).getImageUrl(),img1,1);
        // Same navigation as the single banner; the item passed to BannerClickListener is the one
        // the callback receives.
        img1.setOnClickListener(new BannerClickListener(context, new BannerClickListener.BannerClickCallback() {
            @Override
            public void onBannerClick(View view, BannerItem item) {
                if (!NetworkUtils.isOnline(context))
                    Toast.makeText(ActMain.this, getResources().getString(R.string.offline_mode), Toast.LENGTH_SHORT).show();
                else {
                    if (item.getAction() == 1) {
                        Intent intent = new Intent(context, ActViewPost.class);
                        intent.putExtra("id", Integer.parseInt(item.getValue()));
                        intent.putExtra("parentList", "notification");
                        startActivity(intent);
                    } else if (item.getAction() == 2) {
                        Intent myIntent = new Intent(context, ActFilter.class);
                        myIntent.putExtra("cat_id", Integer.parseInt(item.getValue()));
                        startActivity(myIntent);
                    } else if (item.getAction() == 3) {
                        Intent mIntent = new Intent(context, Act_Webview.class);
                        mIntent.putExtra(Act_Webview.EXTRA_URL, item.getValue());
                        startActivity(mIntent);
                    }
                }

            }
        }, items.get(0)));
        TextView txt2 = (TextView) mbanerView.findViewById(R.id.inflate_baner_main_txt2);
        txt2.setTypeface(textTypeface);
        txt2.setText(items.get(1).getTitle());
        if (items.get(1).getTitle().trim().equals("")) {
            txt2.setVisibility(View.GONE);
        } else {
            txt2.setVisibility(View.VISIBLE);
        }
        ImageView img2 = (ImageView) mbanerView.findViewById(R.id.inflate_baner_main_img2);
        AnimatedImageLoader imgloader2 = new AnimatedImageLoader(context);
        imgloader2.animate = false;
        imgloader2.display(items.get(1).getImageUrl(),img2,1);
        img2.setOnClickListener(new BannerClickListener(context, new BannerClickListener.BannerClickCallback() {
            @Override
            public void onBannerClick(View view, BannerItem item) {
                if (!NetworkUtils.isOnline(context))
                    Toast.makeText(ActMain.this, getResources().getString(R.string.offline_mode), Toast.LENGTH_SHORT).show();
                else {
                    if (item.getAction() == 1) {
                        Intent intent = new Intent(context, ActViewPost.class);
                        intent.putExtra("id", Integer.parseInt(item.getValue()));
                        intent.putExtra("parentList", "notification");
                        startActivity(intent);
                    } else if (item.getAction() == 2) {
                        Intent myIntent = new Intent(context, ActFilter.class);
                        myIntent.putExtra("cat_id", Integer.parseInt(item.getValue()));
                        startActivity(myIntent);
                    } else if (item.getAction() == 3) {
                        Intent mIntent = new Intent(context, Act_Webview.class);
                        mIntent.putExtra(Act_Webview.EXTRA_URL, item.getValue());
                        startActivity(mIntent);
                    }
                }

            }
        }, items.get(1)));
        TextView txt3 = (TextView) mbanerView.findViewById(R.id.inflate_baner_main_txt3);
        txt3.setTypeface(textTypeface);
        txt3.setText(items.get(2).getTitle());
        if (items.get(2).getTitle().trim().equals("")) {
            txt3.setVisibility(View.GONE);
        } else {
            txt3.setVisibility(View.VISIBLE);
        }
        ImageView img3 = (ImageView) mbanerView.findViewById(R.id.inflate_baner_main_img3);
        AnimatedImageLoader imgloader3 = new AnimatedImageLoader(context);
        imgloader3.animate = false;
        imgloader3.display(items.get(2).getImageUrl(),img3,1);
        img3.setOnClickListener(new BannerClickListener(context, new BannerClickListener.BannerClickCallback() {
            @Override
            public void onBannerClick(View view, BannerItem item) {
                if (!NetworkUtils.isOnline(context))
                    Toast.makeText(ActMain.this, getResources().getString(R.string.offline_mode), Toast.LENGTH_SHORT).show();
                else {
                    if (item.getAction() == 1) {
                        Intent intent = new Intent(context, ActViewPost.class);
                        intent.putExtra("id", Integer.parseInt(item.getValue()));
                        intent.putExtra("parentList", "notification");
                        startActivity(intent);
                    } else if (item.getAction() == 2) {
                        Intent myIntent = new Intent(context, ActFilter.class);
                        myIntent.putExtra("cat_id", Integer.parseInt(item.getValue()));
                        startActivity(myIntent);
                    } else if (item.getAction() == 3) {
                        Intent mIntent = new Intent(context, Act_Webview.class);
                        mIntent.putExtra(Act_Webview.EXTRA_URL, item.getValue());
                        startActivity(mIntent);
                    }
                }

            }
        }, items.get(2)));
        TextView txt4 = (TextView) mbanerView.findViewById(R.id.inflate_baner_main_txt4);
        txt4.setTypeface(textTypeface);
        txt4.setText(items.get(3).getTitle());
        if (items.get(3).getTitle().trim().equals("")) {
            txt4.setVisibility(View.GONE);
        } else {
            txt4.setVisibility(View.VISIBLE);
        }
        ImageView img4 = (ImageView) mbanerView.findViewById(R.id.inflate_baner_main_img4);
        AnimatedImageLoader imgloader4 = new AnimatedImageLoader(context);
        imgloader4.animate = false;
        imgloader4.display(items.get(3).getImageUrl(),img4,1);
        img4.setOnClickListener(new BannerClickListener(context, new BannerClickListener.BannerClickCallback() {
            @Override
            public void onBannerClick(View view, BannerItem item) {
                if (!NetworkUtils.isOnline(context))
                    Toast.makeText(ActMain.this, getResources().getString(R.string.offline_mode), Toast.LENGTH_SHORT).show();
                else {
                    if (item.getAction() == 1) {
                        Intent intent = new Intent(context, ActViewPost.class);
                        intent.putExtra("id", Integer.parseInt(item.getValue()));
                        intent.putExtra("parentList", "notification");
                        startActivity(intent);
                    } else if (item.getAction() == 2) {
                        Intent myIntent = new Intent(context, ActFilter.class);
                        myIntent.putExtra("cat_id", Integer.parseInt(item.getValue()));
                        startActivity(myIntent);
                    } else if (item.getAction() == 3) {
                        Intent mIntent = new Intent(context, Act_Webview.class);
                        mIntent.putExtra(Act_Webview.EXTRA_URL, item.getValue());
                        startActivity(mIntent);
                    }
                }

            }
        }, items.get(3)));
        contentLayout.addView(mbanerView);
    }

    /**
     * Adds a titled horizontal row of posts for one category. A header with a more button is added
     * first, then a recycler with a progress bar, and then PostLoader fetches the posts. Success
     * shows and saves the fetched posts; failure falls back to posts stored for that category and
     * its subcategories.
     */
    public void addPostRow(final BannerItem item) {
        View mlinerview = getLayoutInflater().inflate(R.layout.inflate_liner, contentLayout, false);
        Button btn = (Button) mlinerview.findViewById(R.id.inflate_liner_btnmore);
        btn.setText("بیشتر");
        btn.setTypeface(textTypeface);
        btn.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        // Subtracting 10 from the ARGB int lowers the lowest bytes. For example, 0xFF2196F3
        // becomes 0xFF2196E9, a slightly darker blue, which serves as the stroked button's second
        // colour.
        btn.setBackgroundDrawable(ButtonDrawables.createStrokedBackground(2, 2, 1, Color.parseColor(settings.getPrimaryColor()) - 10, Color.parseColor(settings.getPrimaryColor())));

        TextView txt = (TextView) mlinerview.findViewById(R.id.inflate_liner_txt);
        txt.setText(String.valueOf(item.getTitle()));
        txt.setTextColor(Color.parseColor(settings.getPrimaryColor()));
        txt.setTypeface(textTypeface);
        // The more button opens the full filtered list for the section's category id, parsed from
        // the section value.
        btn.setOnClickListener(new BannerClickListener(context, new BannerClickListener.BannerClickCallback() {
            @Override
            public void onBannerClick(View view, BannerItem item) {
                Intent myIntent = new Intent(context, ActFilter.class);
                myIntent.putExtra("cat_id", Integer.parseInt(item.getValue()));
                startActivity(myIntent);
            }
        }, item));
        contentLayout.addView(mlinerview);
        View rowview = getLayoutInflater().inflate(R.layout.inflate_recyclerview, null);
        RecyclerView rowrecyclerView = (RecyclerView) rowview.findViewById(R.id.inflate_recyclerview_reclist);
        rowrecyclerView.addItemDecoration(new GridSpacingDecoration(0, 2, 0, 0));
        rowrecyclerView.setFocusable(false);
        ProgressBar pbar = (ProgressBar) rowview.findViewById(R.id.inflate_recyclerview_pview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rowrecyclerView.setLayoutManager(linearLayoutManager);
        final MainPostAdapter rowadapter = new MainPostAdapter(context, R.layout.cell_adp_main_post, new ArrayList<Post>());
        rowrecyclerView.setAdapter(rowadapter);
        contentLayout.addView(rowview);
        // The request URL is built from the section value as the category, and the loader receives
        // the adapter, recycler and progress bar to hand back in its callbacks.
        PostLoader myPostLoader = new PostLoader(context, UrlBuilder.getPostsUrl(10, 0, item.getValue()),
                rowadapter, rowrecyclerView, pbar);
        // The listener is set before load() so that neither callback can be missed.
        myPostLoader.listener = new PostLoader.PostLoadListener() {
            @Override
            public void onLoaded(String content, int code, MainPostAdapter mainPostAdapter,
                          final RecyclerView postRecyclerview, ProgressBar ppBar) {
                ppBar.setVisibility(View.GONE);
                List<Post> posts = new ArrayList<Post>();
                try {
                    // A parse failure leaves posts empty, so the row ends up with no items and an
                    // empty list goes to savePosts.
                    posts = JsonParser.parsePosts(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DatabaseHelper helper = new DatabaseHelper(context);
                helper.open();
                // Saving the fetched posts lets a later failed load in onFailed read them back
                // from the local database.
                helper.savePosts(posts);
                helper.close();
                // A fresh adapter over the parsed posts replaces the empty one set before loading.
                MainPostAdapter rowadapter = new MainPostAdapter(context, R.layout.cell_adp_main_post, posts);
                postRecyclerview.setAdapter(rowadapter);
                // Clicks open the tapped post with its JSON and comment count, tagged with the
                // mainPost parent list.
                postRecyclerview.addOnItemTouchListener(new RecyclerClickListener(context, new RecyclerClickListener.RecyclerClickCallback() {
                    @Override
                    public void onItemClick(View item, int pos) {

                    }

                    @Override
                    public void onPostClick(View item, int pos, List<Post> posts) {
                        Intent i = new Intent(context, ActViewPost.class);
                        i.putExtra("id", posts.get(pos).getId());
                        i.putExtra("ext_json_post", Post.toJson(posts.get(pos)).toString());
                        i.putExtra("parentList", "mainPost");
                        i.putExtra("commentCount", posts.get(pos).getCommentCount());

                        startActivity(i);

                    }
                }, posts));
            }

            @Override
            public void onFailed(Exception e, int code, MainPostAdapter mainPostAdapter, RecyclerView postRecyclerview
                    , ProgressBar ppBar) {
                ppBar.setVisibility(View.GONE);
                List<Post> posts = new ArrayList<Post>();
                List<CategoryItem> cats = new ArrayList<CategoryItem>();
                // Offline fallback: collects the section's category with all its subcategories
                // into an id list. Subcategories 5 and 7 of section "3" give "5,7,3".
                cats = DatabaseHelper.getSubCategories(Integer.parseInt(item.getValue()), context);
                String strCats = "";
                for (CategoryItem cat : cats) {
                    strCats += String.valueOf(cat.getId()) + ",";
                }
                strCats += item.getValue();
                DatabaseHelper helper = new DatabaseHelper(context);
                helper.open();
                List<TermRelation> terms = helper.getTermRelations("term_taxonomy_id in (" + strCats + ")");
                // Reads posts for at most the first six term relations found; fewer relations mean
                // fewer lookups.
                for (int i = 0; i < 6; i++) {
                    if (i < terms.size()) {
                        posts.addAll(helper.getPosts("post_id = " + terms.get(i).getPostId()));
                    }
                }
                helper.close();

                MainPostAdapter rowadapter = new MainPostAdapter(context, R.layout.cell_adp_main_post, posts);
                postRecyclerview.setAdapter(rowadapter);

                postRecyclerview.addOnItemTouchListener(new RecyclerClickListener(context, new RecyclerClickListener.RecyclerClickCallback() {
                    @Override
                    public void onItemClick(View item, int pos) {

                    }

                    @Override
                    public void onPostClick(View item, int pos, List<Post> posts) {
                        Intent i = new Intent(context, ActViewPost.class);
                        i.putExtra("id", posts.get(pos).getId());
                        i.putExtra("ext_json_post", Post.toJson(posts.get(pos)).toString());
                        i.putExtra("parentList", "mainPost");
                        i.putExtra("commentCount", posts.get(pos).getCommentCount());
                        startActivity(i);

                    }
                }, posts));
            }
        };
        myPostLoader.load();
    }

    /**
     * Same as addPostRow but lays the posts out as a non-scrolling grid whose height is grown to
     * hold every row, with a filled-style more button.
     */
    public void addPostGrid(final BannerItem item) {
        View mlinerview = getLayoutInflater().inflate(R.layout.inflate_liner, contentLayout, false);
        Button btn = (Button) mlinerview.findViewById(R.id.inflate_liner_btnmore);
        btn.setText("بیشتر");
        btn.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        btn.setTypeface(textTypeface);
        btn.setBackgroundDrawable(ButtonDrawables.createBackground(2, 1, Color.parseColor(settings.getPrimaryColor()) - 10, Color.parseColor(settings.getPrimaryColor())));

        TextView txt = (TextView) mlinerview.findViewById(R.id.inflate_liner_txt);
        txt.setText(String.valueOf(item.getTitle()));
        txt.setTextColor(Color.parseColor(settings.getPrimaryColor()));
        txt.setTypeface(textTypeface);
        btn.setOnClickListener(new BannerClickListener(context, new BannerClickListener.BannerClickCallback() {
            @Override
            public void onBannerClick(View view, BannerItem item) {
                Intent myIntent = new Intent(context, ActFilter.class);
                myIntent.putExtra("cat_id", Integer.parseInt(item.getValue()));
                startActivity(myIntent);
            }
        }, item));
        contentLayout.addView(mlinerview);
        View rowview = getLayoutInflater().inflate(R.layout.inflate_recyclerview, null);
        RecyclerView rowrecyclerView = (RecyclerView) rowview.findViewById(R.id.inflate_recyclerview_reclist);
        rowrecyclerView.addItemDecoration(new GridSpacingDecoration(1, 1, 1, 1));
        rowrecyclerView.setFocusable(false);
        // Nested scrolling is off, so the grid never scrolls on its own and the outer scroll view
        // moves the whole page.
        rowrecyclerView.setNestedScrollingEnabled(false);
        ProgressBar pbar = (ProgressBar) rowview.findViewById(R.id.inflate_recyclerview_pview);
        final MainPostAdapter rowadapter = new MainPostAdapter(context, R.layout.cell_adp_main_post2, new ArrayList<Post>());
        // Column count comes from getGridColumns: 3 on large screens and 2 otherwise.
        rowrecyclerView.setLayoutManager(new GridLayoutManager(this, getGridColumns()));
        rowrecyclerView.setAdapter(rowadapter);
        contentLayout.addView(rowview);
        PostLoader myPostLoader = new PostLoader(context, UrlBuilder.getPostsUrl(10, 0, item.getValue()),
                rowadapter, rowrecyclerView, pbar);
        myPostLoader.listener = new PostLoader.PostLoadListener() {
            @Override
            public void onLoaded(String content, int code, MainPostAdapter mainPostAdapter, RecyclerView postRecyclerview, ProgressBar ppBar) {
                ppBar.setVisibility(View.GONE);
                List<Post> posts = new ArrayList<Post>();
                try {
                    posts = JsonParser.parsePosts(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DatabaseHelper helper = new DatabaseHelper(context);
                helper.open();
                helper.savePosts(posts);
                helper.close();
                // The grid layout manager is set again before the height is computed, so the row
                // count below uses the same column count.
                MainPostAdapter rowadapter = new MainPostAdapter(ActMain.this, R.layout.cell_adp_main_post2, posts);
                postRecyclerview.setLayoutManager(new GridLayoutManager(ActMain.this, getGridColumns()));
                // grow the list height to fit every row of the grid
                double rows = Math.ceil((float) posts.size() / getGridColumns());
                // The height from the layout acts as one row's height. With 7 posts and 3 columns,
                // rows = ceil(7 / 3.0) = 3, so a 300 px height becomes 900 px. No posts gives 0
                // rows and a zero height.
                int cellHeight = postRecyclerview.getLayoutParams().height;
                postRecyclerview.getLayoutParams().height = (int) (cellHeight * rows);
                postRecyclerview.setAdapter(rowadapter);
                postRecyclerview.addOnItemTouchListener(new RecyclerClickListener(context, new RecyclerClickListener.RecyclerClickCallback() {
                    @Override
                    public void onItemClick(View item, int pos) {
                    }

                    @Override
                    public void onPostClick(View item, int pos, List<Post> posts) {
                        Intent i = new Intent(context, ActViewPost.class);
                        i.putExtra("id", posts.get(pos).getId());
                        i.putExtra("ext_json_post", Post.toJson(posts.get(pos)).toString());
                        i.putExtra("parentList", "mainPost");
                        i.putExtra("commentCount", posts.get(pos).getCommentCount());
                        startActivity(i);
                    }
                }, posts));
            }

            @Override
            public void onFailed(Exception e, int code, MainPostAdapter mainPostAdapter,
                          RecyclerView postRecyclerview, ProgressBar ppBar) {
                ppBar.setVisibility(View.GONE);
                List<Post> posts = new ArrayList<Post>();
                // Same offline fallback as the post row: the category and its subcategories, then
                // at most six term relations.
                List<CategoryItem> cats = DatabaseHelper.getSubCategories(Integer.parseInt(item.getValue()), context);
                String strCats = "";
                for (CategoryItem cat : cats) {
                    strCats += String.valueOf(cat.getId()) + ",";
                }
                strCats += item.getValue();
                DatabaseHelper helper = new DatabaseHelper(context);
                helper.open();
                List<TermRelation> terms = helper.getTermRelations("term_taxonomy_id in (" + strCats + ")");
                for (int i = 0; i < 6; i++) {
                    if (i < terms.size()) {
                        posts.addAll(helper.getPosts("post_id = " + terms.get(i).getPostId()));
                    }
                }
                helper.close();
                MainPostAdapter rowadapter = new MainPostAdapter(ActMain.this, R.layout.cell_adp_main_post2, posts);
                postRecyclerview.setLayoutManager(new GridLayoutManager(ActMain.this, getGridColumns()));
                // The row count is recomputed for the fallback posts, so the grid height matches
                // how many stored posts were found.
                double rows = Math.ceil((float) posts.size() / getGridColumns());
                int cellHeight = postRecyclerview.getLayoutParams().height;
                postRecyclerview.getLayoutParams().height = (int) (cellHeight * rows);
                postRecyclerview.setAdapter(rowadapter);
                postRecyclerview.addOnItemTouchListener(new RecyclerClickListener(context, new RecyclerClickListener.RecyclerClickCallback() {
                    @Override
                    public void onItemClick(View item, int pos) {
                    }

                    @Override
                    public void onPostClick(View item, int pos, List<Post> posts) {
                        Intent i = new Intent(context, ActViewPost.class);
                        i.putExtra("id", posts.get(pos).getId());
                        i.putExtra("ext_json_post", Post.toJson(posts.get(pos)).toString());
                        i.putExtra("parentList", "mainPost");
                        i.putExtra("commentCount", posts.get(pos).getCommentCount());
                        startActivity(i);
                    }
                }, posts));
            }
        };
        myPostLoader.load();
    }

    /**
     * Returns 2 columns for every screen size class except large, which gets 3. Xlarge and
     * undefined sizes also fall back to 2.
     */
    public int getGridColumns() {
        int col = 2;

        // The mask keeps only the size bits of screenLayout and drops the long and direction flags
        // stored in the same int.
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                col = 3;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                break;
            default:
                break;
        }


        return col;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops AutoSlideTask from posting page changes after the activity is
        // destroyed.
        if (sliderTimer != null) {
            sliderTimer.cancel();
        }
    }

    /**
     * Restarts auto-advance with the first tick at once and later ticks every time seconds; 4
     * gives a 4000 ms period. Any earlier timer is cancelled first, so only one timer ever drives
     * the pager.
     */
    public void startSlider(int time) {
            /*After setting the adapter use the timer */
        if (sliderTimer != null) {
            sliderTimer.cancel();
        }
        sliderTimer = new Timer();
        sliderTimer.schedule(new AutoSlideTask(),
                0,
                time * 1000);
    }

    /**
     * The next page the timer will show; AutoSlideTask and pageChangeListener both write it, and
     * both run on the UI thread.
     */
    int currentPage = 0;

    /**
     * One tick of the auto slide, run on the timer's background thread; it posts the page change
     * to the UI thread, because ViewPager has to be changed there.
     */
    class AutoSlideTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Wraps around after the last slide. With 3 slides the pages go 0, 1, 2, and
                    // then 3 resets to 0.
                    if (currentPage >= sliderItems.size()) {
                        currentPage = 0;
                    }
                    // Shows currentPage and then moves it one ahead, ready for the next tick.
                    bannerPager.setCurrentItem(currentPage++);
                }
            });


        }
    }

    // restarts the auto slide from the page the user selected
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Only page selection matters here; scroll progress and scroll state are ignored.
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Syncs currentPage to the page now shown, whether the user or the timer selected it.
            // The restart has zero delay, so the task fires at once on this same page and advances
            // currentPage past it. The next move then comes a full 4 seconds later.
            currentPage = position;

            startSlider(4);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

}

/*
 * Runs the main portrait screen of a post reader: an auto-advancing image slider, a post list
 * fetched page by page, two side drawers and a floating action menu, all configured from
 * AppSettings and a local database. onCreate runs the setup steps in a fixed order (views, drawer
 * lists, action bar, drawer contents, menu buttons, post layout, listeners, banner), then builds
 * the slider. Fetched posts go through JsonParser into the shared posts list that the active
 * adapter wraps, and are saved to the database so failures can fall back to stored posts. The
 * static pagingLocked flag gates page loads between the scroll listener and the background save
 * thread. Numeric type codes from settings choose each drawer's content, each menu button's action
 * and the list layout.
 */
package com.mivanix.wp.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hamirat.wp2app6946919.R;
import com.mivanix.fab_pro.FloatingActionButton;
import com.mivanix.fab_pro.FloatingActionMenu;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.CloseIconBuilder;
import com.mivanix.wp.api.IconDrawableBuilder;
import com.mivanix.wp.api.NetworkUtils;
import com.mivanix.wp.api.RecyclerItemTouchListener;
import com.mivanix.wp.api.UrlBuilder;
import com.mivanix.wp.api.JsonParser;
import com.mivanix.wp.api.request.HttpTask;
import com.mivanix.wp.image.ImageLoader;
import com.mivanix.wp.adapter.CategoryAdapter;
import com.mivanix.wp.adapter.PostAdapter;
import com.mivanix.wp.adapter.SliderPagerAdapter;
import com.mivanix.wp.adapter.TextAdapter;
import com.mivanix.wp.adapter.GridAdapter;
import com.mivanix.wp.adapter.NewsAdapter;
import com.mivanix.wp.adapter.PostListAdapter;
import com.mivanix.wp.adapter.StaggeredAdapter;
import com.mivanix.wp.adapter.CardAdapter;
import com.mivanix.wp.adapter.CompactAdapter;
import com.mivanix.wp.adapter.ImageAdapter;
import com.mivanix.wp.adapter.SliderPageFactory;
import com.mivanix.wp.home.SliderItem;
import com.mivanix.wp.data.MenuItem2;
import com.mivanix.wp.data.CategoryItem;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.widget.GridSpacingDecoration;
import com.mivanix.wp.util.PrefHelper;
import com.mivanix.wp.indicator.CirclePageIndicator;

import ir.adad.client.AdListener;
import ir.adad.client.Banner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is held in fields so the many anonymous listeners can read and replace lists,
 * adapters and views after onCreate. Listeners reassign lists such as leftCategories, so an
 * adapter must be rebuilt whenever its list reference changes.
 */
public class ActMain2 extends AppCompatActivity {


    /**
     * Page size sent with each request. The offset is always the current size of posts, so with 30
     * per page the second request asks for offset 30 and the third for offset 60.
     */
    private static int postsPerPage = 30;
    /**
     * Blocks new page loads while one is in flight or after a failure. It starts locked, so the
     * scroll listener cannot fire before the first page is saved. Only the save thread in
     * loadPosts clears it, and only for a non-empty page, so an empty page leaves paging shut.
     * Being static, the value outlives this activity instance.
     */
    private static boolean pagingLocked = true;
    /**
     * Static settings reader created in onCreate; every colour, font and type code on this screen
     * is read through it.
     */
    static AppSettings settings;
    private DrawerLayout drawerLayout;
    private Typeface typeface, iconTypeface;
    private RecyclerView postRecycler;
    private NestedScrollView scrollContainer;

    //recycler
    private StaggeredGridLayoutManager staggeredManager;
    private LinearLayoutManager linearManager;
    private GridLayoutManager gridManager;
    //adapter
    private PostListAdapter postListAdapter;
    /**
     * setupPostLayout creates only the adapter matching layoutType and leaves the others null,
     * which is why refreshPosts must be given the same type.
     */
    private ImageAdapter imageAdapter;
    private CompactAdapter compactAdapter;
    private NewsAdapter newsAdapter;
    private CardAdapter cardAdapter;
    private StaggeredAdapter staggeredAdapter;
    private TextAdapter textAdapter;
    private GridAdapter gridAdapter;

    /**
     * Indefinite loading bar shown by loadPosts and dismissed by its callbacks; each load replaces
     * the reference.
     */
    private Snackbar loadingSnackbar;
    private FloatingActionMenu fabMenu;
    private ListView leftList, rightList;
    private RelativeLayout rightDrawer;
    private RelativeLayout leftDrawer;
    private TextView leftBackText, rightBackText;
    private TextView leftIconText, leftTitleText, rightTitleText, rightIconText, leftFooter, rightFooter;
    /**
     * In category mode the listeners swap in a new CategoryAdapter whenever the category list is
     * replaced, because the old adapter still wraps the old list.
     */
    private CategoryAdapter leftCategoryAdapter, rightCategoryAdapter;
    /**
     * topCategories is filled only when the floating menu type is 3; otherwise it stays null and
     * the menu click handler never reads it.
     */
    private List<CategoryItem> leftCategories, rightCategories, topCategories;
    private PostAdapter rightPostAdapter, leftPostAdapter;
    /**
     * menuPosts is created only for floating menu types 1 and 2, the only types for which the
     * click handler reads it.
     */
    private List<MenuItem2> rightPosts, leftPosts, menuPosts;

    /**
     * layoutType is read once in onCreate from the list style and picks both the layout manager
     * and the adapter; fabPosition (1 to 5) picks the menu's corner and its hide direction.
     */
    private int layoutType, fabPosition;
    /**
     * Kept so the icon-toggle animation can put the menu icon back after showing the close icon.
     */
    private IconDrawableBuilder menuIcon;
    /**
     * Loads remote icons for the floating menu buttons; addFabButtons samples bitmaps it already
     * holds.
     */
    private ImageLoader iconLoader;

    //Slider
    RelativeLayout pagerContainer;
    ViewPager viewPager;
    CirclePageIndicator pageIndicator;
    /**
     * Slides parsed from the stored slider JSON; SlideTask uses their count to wrap the page
     * counter.
     */
    List<SliderItem> sliderPosts;
    LinearLayout contentLayout;

    TextView aboutText;

    ProgressBar progressBar;
    /**
     * Auto-slide timer, replaced by each startAutoSlide and cancelled in onDestroy so its
     * background thread stops with the activity.
     */
    Timer timer;
    private Handler handler;
    private Context context;
    /**
     * Shared list behind the active post adapter. Pages are appended here, and the adapter sees
     * them through notifyDataSetChanged. loadOfflinePosts replaces the reference, so it must also
     * rebuild the adapter.
     */
    private List<Post> posts = new ArrayList<Post>();
    /**
     * Holds only the latest page so the background thread saves just that page; it is cleared at
     * the start of each successful response.
     */
    private List<Post> cachedPosts = new ArrayList<Post>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait only; the slider height is set once from the screen width in initViews.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.act_main2);

        context = this;

        // Main-thread handler that initViews uses to reveal the menu button after a delay, so it
        // must exist before initViews runs.
        handler = new Handler();
        // Loaded before every setup step, since initViews and the later steps read colours and
        // type codes from it.
        settings = new AppSettings(context);
        typeface = settings.getTypeface();
        iconLoader = new ImageLoader(context);

        // A coloured status bar needs API 21; older devices keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(settings.getPrimaryColor()));
        }

        final int leftMenuType = settings.getLeftMenuType();
        final int rightMenuType = settings.getRightMenuType();
        final int fabMenuType = settings.getFabActionType();
        final String fabMenuLabel = settings.getFabMenuLabel();
        // Parsed as an integer; a non-numeric style string throws here and the activity does not
        // start.
        layoutType = Integer.parseInt(settings.getListStyle());

        // Order matters. initViews finds the views the later steps use. initAdapters creates the
        // drawer lists that the drawer setup fills, and setupActionBar assigns the header texts
        // that drawer type 6 hides. setupPostLayout installs the adapter before setupListeners
        // starts the first load, whose callback refreshes that adapter.
        initViews(fabMenuLabel, fabMenuType);
        // The side values -1 and 1 are passed unchanged to the left and right PostAdapters.
        initAdapters(-1, 1);
        setupActionBar(leftMenuType, rightMenuType);
        setupLeftDrawer(leftMenuType, -1);
        setupRightDrawer(rightMenuType, 1);
        setupMenu(fabMenuType);
        setupPostLayout();
        // Also reads the category lists that the drawer setup just filled to decide footer
        // visibility, so it must follow that setup.
        setupListeners(leftMenuType, rightMenuType, fabMenuType);
        setupBannerAd();

        // loadSliderPosts catches its own errors and hides the pager, so this outer catch only
        // guards the declared exception.
        try {
            loadSliderPosts();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Scrolls back to the top 100 ms later, once layout has had time to run, so the screen
        // opens on the slider.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollContainer.fullScroll(View.FOCUS_UP);
            }
        }, 100);

    }


    /**
     * Builds the slider from the JSON string cached in preferences, passing the large-screen flag
     * to the parser. With no slides the whole pager container is hidden. With one slide the
     * indicator is hidden and no timer runs, and with two or more the timer advances every 4
     * seconds. Any exception, including malformed JSON, hides the container and is logged rather
     * than thrown.
     */
    private void loadSliderPosts() throws JSONException {
        List<String> names = new ArrayList<>();


        try {
            sliderPosts = SliderItem.parseList(PrefHelper.getString(context, PrefHelper.KEY_SLIDER, ""),
                    PrefHelper.getBoolean(context, "pref_screen_large", false));

            if (sliderPosts.size() == 0) {
                pagerContainer.setVisibility(View.GONE);
            } else {
                // Titles are collected first because every page fragment receives the full title
                // list along with its own id, title, image and content.
                for (SliderItem sliderItem : sliderPosts) {
                    names.add(sliderItem.getTitle());
                }
                SliderPagerAdapter adapter = new SliderPagerAdapter(getSupportFragmentManager());
                for (SliderItem sliderItem : sliderPosts) {
                    adapter.addFragment(SliderPageFactory.newInstance(sliderItem.getId(),
                            sliderItem.getTitle(), sliderItem.getImageUrl(), sliderItem.getContent(), 4, names));
                }
                viewPager.setAdapter(adapter);
                pageIndicator.setViewPager(viewPager);

                if (sliderPosts.size() < 2) {
                    pageIndicator.setVisibility(View.INVISIBLE);
                } else {
                    startAutoSlide(4);
                }
                if (sliderPosts.size() == 0) {
                    viewPager.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            pagerContainer.setVisibility(View.GONE);
            Log.i("Place", "Error:" + e.toString());
        }


    }

    /**
     * Creates the empty backing lists and default adapters for both drawers. The lists must exist
     * before the drawer setup adds to them and before listeners read their sizes. For post menus,
     * setupLeftDrawer later swaps in an adapter that uses the left-hand row layout over the same
     * list.
     */
    private void initAdapters(int leftSide, int rightSide) {

        leftCategories = new ArrayList<>();
        leftCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);

        leftPosts = new ArrayList<>();
        leftPostAdapter = new PostAdapter(context, R.layout.list_appost_right, leftPosts, leftSide);

        rightCategories = new ArrayList<>();
        rightCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);

        rightPosts = new ArrayList<>();
        rightPostAdapter = new PostAdapter(context, R.layout.list_appost_right, rightPosts, rightSide);
    }

    /**
     * Fills the floating menu from the database. Types 1 and 2 add one button per menu item,
     * selected by menu=1 or menu=2. Type 3 adds one button per top-level category (parent=0), and
     * any other type adds nothing. The helper is opened and closed around each query.
     */
    private void setupMenu(int menuType) {
        DatabaseHelper dbHelper;
        switch (menuType) {
            case 1:
                menuPosts = new ArrayList<>();
                dbHelper = new DatabaseHelper(context);
                dbHelper.open();
                menuPosts.addAll(dbHelper.getMenuItems("menu=1", PrefHelper.getBoolean(context, "pref_screen_large", false)));
                dbHelper.close();
                addFabButtons(menuPosts);

                break;
            case 2:
                menuPosts = new ArrayList<>();
                dbHelper = new DatabaseHelper(context);
                dbHelper.open();
                menuPosts.addAll(dbHelper.getMenuItems("menu=2", PrefHelper.getBoolean(context, "pref_screen_large", false)));
                dbHelper.close();
                addFabButtons(menuPosts);

                break;
            case 3:

                topCategories = new ArrayList<>();
                dbHelper = new DatabaseHelper(context);
                dbHelper.open();
                topCategories.addAll(dbHelper.getCategories("parent=0"));
                dbHelper.close();
                addCategoryButtons(topCategories);
                break;
            default:
                break;
        }
    }

    /**
     * Wires every interactive view and starts the first page load. It must run after the drawers
     * are filled, because footer visibility comes from the first category shown.
     */
    private void setupListeners(final int leftMenuType, final int rightMenuType, final int fabMenuType) {

        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActMain2.this, Act_Webview.class).putExtra(Act_Webview.EXTRA_URL, "http://sitemaker.example"));

            }
        });

        // Each page change resets the counter and restarts the auto-slide timer, so a manual swipe
        // also postpones the next automatic move.
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Only the first page, at offset 0, is requested here; later pages come from the scroll
        // listener.
        if (posts.size() == 0) {
            loadPosts(UrlBuilder.buildPostsUrl(postsPerPage, posts.size()));
        }

        // A category drawer shows its footer only when the listed categories are children of
        // another category, judged by the first item's parent id. An empty list or a top-level
        // list (parent id 0) hides the footer. Other drawer types never use the footer or the back
        // control.
        if (leftMenuType == 3) {
            if (leftCategories.size() == 0) {
                leftFooter.setVisibility(View.GONE);
            } else if (leftCategories.get(0).getParentId() == 0) {
                leftFooter.setVisibility(View.GONE);
            } else {
                leftFooter.setVisibility(View.VISIBLE);
            }
        } else {
            leftFooter.setVisibility(View.GONE);
            leftBackText.setVisibility(View.GONE);
        }

        if (rightMenuType == 3) {
            if (rightCategories.size() == 0) {
                rightFooter.setVisibility(View.GONE);
            } else if (rightCategories.get(0).getParentId() == 0) {
                rightFooter.setVisibility(View.GONE);
            } else {
                rightFooter.setVisibility(View.VISIBLE);
            }
        } else {
            rightFooter.setVisibility(View.GONE);
            rightBackText.setVisibility(View.GONE);
        }

        rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Category mode drills down. A category with children replaces the list with those
                // children and shows the back control. A category without children opens the
                // filter screen for that category when online. Post mode hands the tapped item to
                // openPost.
                if (rightMenuType == 3) {
                    DatabaseHelper dbHelper = new DatabaseHelper(context);
                    dbHelper.open();
                    boolean hasChildren = dbHelper.hasChildren(rightCategories.get(position).getId());
                    dbHelper.close();

                    // The adapter is rebuilt because the field now points to a new list that the
                    // old adapter does not wrap.
                    if (hasChildren) {
                        dbHelper.open();
                        rightCategories = dbHelper.getChildCategories(rightCategories.get(position).getId());
                        dbHelper.close();
                        rightCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);
                        rightList.setAdapter(rightCategoryAdapter);
                        rightBackText.setVisibility(View.VISIBLE);
                    } else {
                        if (rightCategories.size() > 0) {

                            if (NetworkUtils.isOnline(context)) {
                                Intent intent = new Intent(context, ActFilter.class);
                                intent.putExtra("cat_id", rightCategories.get(position).getId());
                                startActivity(intent);

                                drawerLayout.closeDrawer(rightDrawer);
                            } else {
                                showNoInternet();
                            }
                        } else {
                            showNoInternet();
                        }
                    }
                    // Re-evaluated after either branch, so the footer matches the level now shown.
                    if (rightCategories.get(0).getParentId() == 0) {
                        rightFooter.setVisibility(View.GONE);
                    } else {
                        rightFooter.setVisibility(View.VISIBLE);
                    }
                } else {
                    openPost(rightPosts, position);
                }
            }
        });

        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (leftMenuType == 3) {
                    DatabaseHelper dbHelper = new DatabaseHelper(context);
                    dbHelper.open();
                    boolean hasChildren = dbHelper.hasChildren(leftCategories.get(position).getId());
                    dbHelper.close();

                    if (hasChildren) {
                        dbHelper.open();
                        leftCategories = dbHelper.getChildCategories(leftCategories.get(position).getId());
                        dbHelper.close();
                        leftCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);
                        leftList.setAdapter(leftCategoryAdapter);
                        leftBackText.setVisibility(View.VISIBLE);
                        // The footer follows the parent of the newly shown level: hidden for
                        // top-level categories, shown for children.
                        if (leftCategories.get(0).getParentId() == 0) {
                            leftFooter.setVisibility(View.GONE);
                        } else {
                            leftFooter.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (leftCategories.size() > 0) {

                            if (NetworkUtils.isOnline(context)) {
                                Intent intent = new Intent(context, ActFilter.class);
                                intent.putExtra("cat_id", leftCategories.get(position).getId());
                                startActivity(intent);

                                drawerLayout.closeDrawer(leftDrawer);
                            } else {
                                showNoInternet();
                            }
                        } else {
                            showNoInternet();
                        }
                    }
                } else {
                    openPost(leftPosts, position);
                }
            }
        });

        // Goes up one level with two queries. The first fetches the category whose id equals the
        // current items' parent. The second fetches every category that shares that category's
        // parent. Example: items under category 12, whose parent is 3, give term_id=12 and then
        // parent=3, which lists 12 and its siblings.
        leftBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseHelper dbHelper = new DatabaseHelper(context);
                dbHelper.open();
                leftCategories = dbHelper.getCategories("term_id=" + leftCategories.get(0).getParentId());
                leftCategories = dbHelper.getCategories("parent=" + leftCategories.get(0).getParentId());
                dbHelper.close();
                leftCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);
                leftList.setAdapter(leftCategoryAdapter);

                // The back control and footer stay visible until the top level (parent 0) is
                // reached.
                if (leftCategories.get(0).getParentId() != 0) {
                    leftFooter.setVisibility(View.VISIBLE);
                    leftBackText.setVisibility(View.VISIBLE);
                } else {
                    leftFooter.setVisibility(View.GONE);
                    leftBackText.setVisibility(View.GONE);
                }
            }
        });

        // Same two-step climb as the left back control, applied to the right drawer's list.
        rightBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseHelper dbHelper = new DatabaseHelper(context);
                dbHelper.open();
                rightCategories = dbHelper.getCategories("term_id=" + rightCategories.get(0).getParentId());
                rightCategories = dbHelper.getCategories("parent=" + rightCategories.get(0).getParentId());
                dbHelper.close();
                rightCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);
                rightList.setAdapter(rightCategoryAdapter);

                if (rightCategories.get(0).getParentId() != 0) {
                    rightFooter.setVisibility(View.VISIBLE);
                    rightBackText.setVisibility(View.VISIBLE);
                } else {
                    rightFooter.setVisibility(View.GONE);
                    rightBackText.setVisibility(View.GONE);
                }
            }
        });

        // Opens the filter screen for the category whose children are listed, taken from the first
        // item's parent id.
        rightFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightCategories.size() > 0) {

                    if (NetworkUtils.isOnline(context)) {
                        Intent intent = new Intent(context, ActFilter.class);
                        intent.putExtra("cat_id", rightCategories.get(0).getParentId());
                        startActivity(intent);

                        drawerLayout.closeDrawer(rightDrawer);
                    } else {
                        showNoInternet();
                    }
                } else {
                    showNoInternet();
                }
            }
        });

        leftFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftCategories.size() > 0) {

                    if (NetworkUtils.isOnline(context)) {
                        Intent intent = new Intent(context, ActFilter.class);
                        intent.putExtra("cat_id", leftCategories.get(0).getParentId());
                        startActivity(intent);

                        drawerLayout.closeDrawer(leftDrawer);
                    } else {
                        showNoInternet();
                    }
                } else {
                    showNoInternet();
                }
            }
        });

        // Drives paging when the page bottom is reached, and hides or shows the menu button by
        // scroll direction.
        scrollContainer.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Lets the scroll container keep intercepting touches that start on the post list,
                // whose own nested scrolling is off.
                findViewById(R.id.recyclerview_main_post).getParent()
                        .requestDisallowInterceptTouchEvent(false);

                // The bottom is reached when the last child's bottom equals the visible height
                // plus the scroll offset. A child ending at 3000 px in a 1200 px view scrolled to
                // 1800 gives 0. Only exact equality triggers a load.
                if (scrollContainer.getChildAt(scrollContainer.getChildCount() - 1).getBottom()
                        - (scrollContainer.getHeight() + scrollContainer.getScrollY()) == 0) {
                    //If ScrollContainer has  reached bottom

                    if (!pagingLocked) {
                        // Locked before the request, so repeated scroll events at the bottom
                        // cannot start a second request for the same offset.
                        pagingLocked = true;
                        loadPosts(UrlBuilder.buildPostsUrl(postsPerPage, posts.size()));
                    }
                }

                //Scrolling down hides the menu
                if (scrollY > oldScrollY && scrollY > 0) {
                    // A downward scroll past the top hides the menu; any upward scroll shows it
                    // again.
                    Log.i("Place", "HIDE");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                        hideFab();
                }

                //Scrolling up shows it again
                if (scrollY < oldScrollY) {
                    Log.i("Place", "SHOW");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                        showFab();
                }
            }
        });

        // Tapping a post opens the full post, passing its id, its JSON form and its comment count.
        // Positions index the shared posts list directly, so they match only while the adapter
        // shows that list in order.
        postRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(context, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, ActViewPost.class);
                intent.putExtra("id", posts.get(position).getId());
                intent.putExtra("ext_json_post", Post.toJson(posts.get(position)).toString());
                intent.putExtra("parentList", "mainPost");
                intent.putExtra("commentCount", posts.get(position).getCommentCount());
                startActivity(intent);
            }
        }));

        // Types 1 to 3 open the menu only when it has buttons. Type 4 opens search (online only),
        // 5 exits, 7 shares and 6 does nothing.
        fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fabMenu.isOpened()) {

                }


                if (fabMenuType == 1 || fabMenuType == 2) {
                    if (menuPosts.size() > 0) {
                        fabMenu.toggle(true);
                    }
                }
                if (fabMenuType == 3) {
                    if (topCategories.size() > 0) {
                        fabMenu.toggle(true);
                    }
                }
                if (fabMenuType == 4) {
                    if (NetworkUtils.isOnline(context)) {
                        Intent intent = new Intent(context, ActSearch.class);
                        startActivity(intent);
                    } else {
                        showNoInternet();
                    }

                } else if (fabMenuType == 5) {
                    exitApp();
                } else if (fabMenuType == 6) {
                } else if (fabMenuType == 7) {
                    shareApp();
                }
            }
        });

        fabMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


    }


    /**
     * Runs the action coded by a menu item's type, using the item's value as the payload. Types 1
     * and 2 open the item as a post, 3 opens the value as a URL in the web view, 4 opens the
     * dialer with it as a number and 5 an SMS composer. Type 6 opens search, 7 shares, 8 exits,
     * and 9 opens the filter screen for the category id in the value. Types outside 1 to 9 do
     * nothing. Both drawers and the floating menu buttons call this.
     */
    private void openPost(List<MenuItem2> posts, int position) {
        int menuType = posts.get(position).getType();
        boolean isOnline = NetworkUtils.isOnline(context);
        String link = posts.get(position).getValue();
        if (menuType <= 2) {
            // ACT POST
            Intent intent = new Intent(context, ActViewPost.class);
            intent.putExtra("id", posts.get(position).getId());
            intent.putExtra("ext_json_post", MenuItem2.toJson(posts.get(position)).toString());
            intent.putExtra("parentList", "appPost");
            intent.putExtra("commentCount", posts.get(position).getCommentCount());
            startActivity(intent);
            // Compares list identity: rightPosts closes the right drawer, and any other list,
            // including the floating menu's, closes the left one.
            drawerLayout.closeDrawer(posts == rightPosts ? rightDrawer : leftDrawer);
        } else if (menuType == 3) {
            //LINK
            if (isOnline) {
                Intent intent = new Intent(getBaseContext(), Act_Webview.class);
                intent.putExtra(Act_Webview.EXTRA_URL, link);
                startActivity(intent);
            } else {
                showNoInternet();
            }


        } else if (menuType == 4) {
            //CALL
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", link, null)));
        } else if (menuType == 5) {
            // SMS
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", link, null)));
        } else if (menuType == 6) {
            //SEARCH
            if (isOnline) {
                Intent intent = new Intent(context, ActSearch.class);
                startActivity(intent);
            } else {
                showNoInternet();
            }
        } else if (menuType == 7) {
            //SHARE
            shareApp();
        } else if (menuType == 8) {
            //EXIT APP
            exitApp();
        } else if (menuType == 9) {
            //CATEGORY
            if (NetworkUtils.isOnline(context)) {
                Intent intent = new Intent(context, ActFilter.class);
                // The value is trimmed and parsed as an integer; a non-numeric value throws
                // NumberFormatException.
                intent.putExtra("cat_id", Integer.parseInt(link.trim()));
                startActivity(intent);
            } else {
                showNoInternet();
            }
        }


    }

    /**
     * Slides the menu off its edge by its own height. The top corners (3 and 4) move it up and the
     * bottom corners (1 and 2) move it down, so a 100 px menu ends at -100 or 100. Position 5 does
     * not move, since that menu is invisible.
     */
    private void hideFab() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (fabPosition == 3 || fabPosition == 4) {
                fabMenu.animate().translationY(-fabMenu.getHeight()).setInterpolator(new AccelerateInterpolator(2));
            } else if (fabPosition == 1 || fabPosition == 2) {
                fabMenu.animate().translationY(fabMenu.getHeight()).setInterpolator(new AccelerateInterpolator(2));
            }
        }
    }

    /**
     * Returns the menu to translationY 0 with a decelerating curve, undoing hideFab for the same
     * positions.
     */
    private void showFab() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (fabPosition == 3 || fabPosition == 4) {
                fabMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
            } else if (fabPosition == 1 || fabPosition == 2) {
                fabMenu.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
            }
        }

    }

    /**
     * Pins the menu to a corner by gravity and sets the label side and open direction to match.
     * Labels go on the side away from the nearer screen edge, and bottom menus open upward while
     * top menus open downward. Position 5 only hides the menu and leaves its layout untouched;
     * values outside 1 to 5 change nothing.
     */
    private void setupFabPosition(int position) {
        // Fills the parent so the gravity places the menu within the whole frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        switch (position) {
            case 1:
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 2:
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case 3:
                params.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 4:
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 5:
                fabMenu.setVisibility(View.INVISIBLE);
                break;
        }

        switch (position) {
            case 1:
                fabMenu.setLayoutParams(params);
                fabMenu.setLabelPosition(FloatingActionMenu.LABELS_ON_RIGHT);
                fabMenu.setOpenDirection(FloatingActionMenu.OPEN_UP);
                break;
            case 2:
                fabMenu.setLayoutParams(params);
                fabMenu.setLabelPosition(FloatingActionMenu.LABELS_ON_LEFT);
                fabMenu.setOpenDirection(FloatingActionMenu.OPEN_UP);
                break;
            case 3:
                fabMenu.setLayoutParams(params);
                fabMenu.setLabelPosition(FloatingActionMenu.LABELS_ON_RIGHT);
                fabMenu.setOpenDirection(FloatingActionMenu.OPEN_DOWN);
                break;
            case 4:
                fabMenu.setLayoutParams(params);
                fabMenu.setLabelPosition(FloatingActionMenu.LABELS_ON_LEFT);
                fabMenu.setOpenDirection(FloatingActionMenu.OPEN_DOWN);
                break;
            case 5:
                break;
        }
    }


    /**
     * Fetches one page of posts from the given URL. On success the page is appended to posts and
     * shown. A background thread then saves it to the database, reopens paging if the page had
     * items, and dismisses the loading bar. A parse failure or a network error falls back to
     * stored posts, and the error path also rebuilds the list and keeps paging locked.
     */
    private void loadPosts(String postUrl) {

        loadingSnackbar = Snackbar.make(findViewById(R.id.main_drawer_layout), getResources().getString(R.string.loading), Snackbar.LENGTH_INDEFINITE);
        // The snackbar takes over from the progress bar as the loading indicator.
        progressBar.setVisibility(View.GONE);
        ((TextView) loadingSnackbar.getView()
                .findViewById(R.id.snackbar_text)).setTypeface(typeface);
        loadingSnackbar.show();


        HttpTask task = new HttpTask(context, postUrl);
        task.setCallback(new HttpTask.ResponseCallback() {
            @Override
            public void onSuccess(String response, int code) {
                try {
                    // Clearing here does not disturb the save thread, because paging stays locked
                    // until that thread has finished saving the previous page.
                    cachedPosts.clear();
                    cachedPosts.addAll(JsonParser.parsePosts(response));
                    posts.addAll(cachedPosts);
                    // The first refresh shows the new page at once, before the database write.
                    refreshPosts(Integer.parseInt(settings.getListStyle()));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DatabaseHelper dbHelper = new DatabaseHelper(context);
                            dbHelper.open();
                            dbHelper.savePosts(cachedPosts);
                            dbHelper.close();

                            if (cachedPosts.size() != 0) {
                                // An empty page keeps paging locked, so loading stops after the
                                // last page.
                                pagingLocked = false;
                            }
                            loadingSnackbar.dismiss();

                            // Adapters must be notified on the main thread, hence the hop back
                            // after the write.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshPosts(Integer.parseInt(settings.getListStyle()));
                                }
                            });
                        }
                    }).start();
                } catch (Exception e) {
                    showNoInternet();
                    e.printStackTrace();
                    loadingSnackbar.dismiss();
                }
            }

            @Override
            public void onError(Exception e, int code) {
                // On a network or HTTP failure, stored posts are shown instead, and paging stays
                // locked so scrolling does not retry.
                loadingSnackbar.dismiss();
                showNoInternet();
                loadOfflinePosts();
                pagingLocked = true;
            }
        });
        task.execute();
    }

    /**
     * Shows a short error message, then replaces the contents of posts with the stored posts that
     * getPosts returns for an empty selection. The list object itself is kept, so the current
     * adapter only needs a refresh.
     */
    private void showNoInternet() {

        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_drawer_layout), getResources().getString(R.string.internet_error), Snackbar.LENGTH_SHORT);
        ((TextView) snackbar.getView()
                .findViewById(R.id.snackbar_text)).setTypeface(typeface);
        snackbar.show();

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseHelper.open();
        List<Post> storedPosts = databaseHelper.getPosts("");
        databaseHelper.close();
        posts.clear();
        posts.addAll(storedPosts);
        refreshPosts(Integer.parseInt(settings.getListStyle()));
    }

    /**
     * Replaces posts with a new list of stored posts. The adapters wrap the old list, so
     * setupPostLayout is called to build a new adapter around the new one. With nothing stored,
     * the list and menu are hidden and the background is set to the light card colour.
     */
    private void loadOfflinePosts() {
        posts = new ArrayList<>();
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseHelper.open();
        posts.addAll(databaseHelper.getPosts(""));
        databaseHelper.close();

        setupPostLayout();
        if (posts.size() == 0) {
            postRecycler.setVisibility(View.INVISIBLE);
            fabMenu.setVisibility(View.INVISIBLE);
            drawerLayout.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
        } else {
            fabMenu.setVisibility(View.VISIBLE);
            postRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one mini button per menu item, labelled with its title and bound to openPost with its
     * index. Items with an icon URL show that remote image on a transparent button. Other items
     * get a built-in icon chosen by type, in a light or dark variant that contrasts with the
     * menu's pressed colour. The menu style is applied after all buttons are added.
     */
    private void addFabButtons(List<MenuItem2> menuItems) {
        // A dark pressed colour selects the plain icons, a light one the _dark variants.
        boolean isDark = isDarkColor(fabMenu.getMenuButtonColorPressed());

        for (int i = 0; i < menuItems.size(); i++) {
            FloatingActionButton fab = new FloatingActionButton(context);
            int menuType = menuItems.get(i).getType();
            final String iconUrl = menuItems.get(i).getIconUrl();
            if (!iconUrl.equals("")) {

                iconLoader.display(iconUrl, fab);

                fab.setBackgroundColor(getResources().getColor(R.color.transparent));
                fab.setColorPressed(getResources().getColor(R.color.transparent));
                fab.setColorNormal(getResources().getColor(R.color.transparent));
                fab.setShowShadow(true);
                fabMenu.setButtonSpacing(10);

                // Only a bitmap the loader already holds can be sampled; otherwise the shadow
                // stays on.
                if (iconLoader.getBitmap(iconUrl) != null) {

                    Bitmap bmp = iconLoader.getBitmap(iconUrl);

                    // Samples four points 17 px in from each corner, which requires icons larger
                    // than 17 px in each direction. If any sample is not fully transparent, the
                    // image reaches into its corners, so the drawn shadow is turned off.
                    int colorBottomRight = bmp.getPixel(bmp.getWidth() - 17, bmp.getHeight() - 17);
                    int colorBottomLeft = bmp.getPixel(17, bmp.getHeight() - 17);
                    int colorTopRight = bmp.getPixel(bmp.getWidth() - 17, 17);
                    int colorTopLeft = bmp.getPixel(17, 17);

                    if (!((colorTopLeft == 0) && (colorBottomLeft == 0) && (colorTopRight == 0) && (colorBottomRight == 0))) {
                        fab.setShowShadow(false);
                    }
                }


            } else {

                // Types 1 and 2 share the file icon; types above 8 get no image.
                if (menuType < 3) {
                    if (isDark) {
                        fab.setImageResource(R.drawable.ic_file_image);
                    } else {
                        fab.setImageResource(R.drawable.ic_file_image_dark);
                    }
                } else if (menuType == 3) {
                    if (isDark) {
                        fab.setImageResource(R.drawable.ic_link);
                    } else {
                        fab.setImageResource(R.drawable.ic_link_dark);
                    }
                } else if (menuType == 4) {
                    if (isDark) {
                        fab.setImageResource(R.drawable.ic_phone);
                    } else {
                        fab.setImageResource(R.drawable.ic_phone_dark);
                    }
                } else if (menuType == 5) {
                    if (isDark) {
                        fab.setImageResource(R.drawable.ic_comment_outline);
                    } else {
                        fab.setImageResource(R.drawable.ic_comment_outline_dark);
                    }
                } else if (menuType == 6) {
                    if (isDark) {
                        fab.setImageResource(R.drawable.ic_magnify);
                    } else {
                        fab.setImageResource(R.drawable.ic_magnify_dark);
                    }
                } else if (menuType == 7) {
                    if (isDark) {
                        fab.setImageResource(R.drawable.ic_share_variant);
                    } else {
                        fab.setImageResource(R.drawable.ic_share_variant_dark);
                    }
                } else if (menuType == 8) {
                    if (isDark) {
                        fab.setImageResource(R.drawable.ic_power);
                    } else {
                        fab.setImageResource(R.drawable.ic_power_dark);
                    }
                }
            }

            // Only built-in icons take the menu's colours; remote icons keep the transparent
            // colours set above.
            if (iconUrl.equals("")) {
                fab.setColorPressed(fabMenu.getMenuButtonColorPressed());
                fab.setColorNormal(fabMenu.getMenuButtonColorNormal());
            }
            fab.setButtonSize(FloatingActionButton.SIZE_MINI);
            fab.setLabelText(menuItems.get(i).getTitle());
            fabMenu.addMenuButton(fab);

            // The index is captured so each listener opens its own item.
            final int position = i;
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPost(menuItems, position);
                }
            });
        }

        settings.applyMenuStyle(fabMenu);
    }

    /**
     * Adds one mini button per top-level category. The category is stored as the view tag, and the
     * click listener reads it back to open the filter screen when online.
     */
    private void addCategoryButtons(List<CategoryItem> categoryItems) {
        for (int i = 0; i < categoryItems.size(); i++) {
            FloatingActionButton fab = new FloatingActionButton(context);
            fab.setButtonSize(FloatingActionButton.SIZE_MINI);
            fab.setImageResource(R.drawable.ic_buffer);
            fab.setLabelText(categoryItems.get(i).getName());
            fabMenu.addMenuButton(fab);
            fab.setTag(categoryItems.get(i));
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CategoryItem categoryItem = (CategoryItem) v.getTag();
                    if (NetworkUtils.isOnline(context)) {
                        Intent intent = new Intent(context, ActFilter.class);
                        intent.putExtra("cat_id", categoryItem.getId());
                        startActivity(intent);
                    } else {
                        showNoInternet();
                    }
                }
            });
        }
    }

    /**
     * Installs the menu's icon-toggle animation. The icon shrinks to 20% in 50 ms, then grows back
     * in 150 ms with overshoot. The icon is swapped when growing starts, chosen by whether the
     * menu is open at that moment, so the change happens while the icon is small. It is used only
     * for menu types below 4.
     */
    private void animateFabIcon() {
        CloseIconBuilder closeIcon = new CloseIconBuilder.Builder(context, getResources().getString(R.string.material_close),
                R.color.white).build();
        AnimatorSet menuFabSet = new AnimatorSet();
        ObjectAnimator shrinkX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator shrinkY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);
        ObjectAnimator growX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator growY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);
        shrinkX.setDuration(50);
        shrinkY.setDuration(50);
        growX.setDuration(150);
        growY.setDuration(150);
        growX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (fabMenu.isOpened()) {
                    fabMenu.getMenuIconView().setImageDrawable(menuIcon);
                } else {
                    fabMenu.getMenuIconView().setImageDrawable(closeIcon);
                }
            }
        });
        menuFabSet.play(shrinkX).with(shrinkY);
        // The grow pair is chained after the shrink, so the two phases run back to back.
        menuFabSet.play(growX).with(growY).after(shrinkX);
        menuFabSet.setInterpolator(new OvershootInterpolator(2));
        fabMenu.setIconToggleAnimatorSet(menuFabSet);
    }

    /**
     * Finds and styles the views the later setup steps use, sizes the slider, and sets up the
     * floating menu and its corner. It also hides both drawers' back and footer controls until a
     * category level needs them.
     */
    private void initViews(String fabMenuLabel, int fabMenuType) {
        //postRecycler
        postRecycler = (RecyclerView) findViewById(R.id.recyclerview_main_post);
        // With nested scrolling off and focus refused, the outer NestedScrollView scrolls the
        // whole page and the list does not claim focus on start.
        postRecycler.setHasFixedSize(true);
        postRecycler.addItemDecoration(new GridSpacingDecoration(5, 5, 5, 5));
        postRecycler.setNestedScrollingEnabled(false);
        postRecycler.setFocusable(false);

        contentLayout = (LinearLayout) findViewById(R.id.act_main_content_lnmain);

        aboutText = (TextView) findViewById(R.id.act_main_abute_txt);
        aboutText.setTextColor(Color.parseColor(settings.getPrimaryColor()));
        aboutText.setTypeface(Typeface.createFromAsset(getAssets(), "font/fedservicebold.ttf"));
        aboutText.setText("SITEMAKER");

        // The large-screen flag shows the about text; otherwise the content only gets 5 px of
        // bottom padding.
        if (PrefHelper.getBoolean(context, "pref_screen_large", false)) {
            aboutText.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setPadding(0, 0, 0, 5);
        }


        progressBar = (ProgressBar) findViewById(R.id.pbar_post);


        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        Typeface materialTypeface = Typeface.createFromAsset(getAssets(), "font/material.ttf");

        scrollContainer = (NestedScrollView) findViewById(R.id.act_main_content_nestedScroll);
        pagerContainer = (RelativeLayout) findViewById(R.id.act_main_content_rl_pager);
        // The slider height is half the screen width, giving a 2:1 page; a screen 1080 px wide
        // yields 540 px.
        pagerContainer.getLayoutParams().height = getHalfScreenWidth();
        viewPager = (ViewPager) findViewById(R.id.act_main_content_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);


        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);


        fabMenu = (FloatingActionMenu) findViewById(R.id.fab_search);
        // The same colour is used for both the normal and the pressed state.
        fabMenu.setMenuButtonColorNormal(Color.parseColor(settings.getFabColor()));
        fabMenu.setMenuButtonColorPressed(Color.parseColor(settings.getFabColor()));
        fabMenu.setClosedOnTouchOutside(true);

        // The configured icon code is turned into a character by decodeUnicode before the icon
        // drawable is built.
        menuIcon = new IconDrawableBuilder.Builder(context, decodeUnicode(settings.getFabIcon()), R.color.white)
                .build();
        fabMenu.getMenuIconView().setImageDrawable(menuIcon);

        if (fabMenuType < 4) {
            animateFabIcon();
        }

        fabMenu.setMenuButtonLabelText(fabMenuLabel);
        // The button is hidden at once and shown with animation 400 ms later, so it animates in
        // shortly after the screen starts.
        fabMenu.hideMenuButton(false);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fabMenu.showMenuButton(true);
            }
        }, 400);

        // fabPosition must be set here, before scroll events can call hideFab or showFab.
        fabPosition = settings.getFabPosition();
        setupFabPosition(fabPosition);

        leftDrawer = (RelativeLayout) findViewById(R.id.relativeLayout_left);
        leftList = (ListView) findViewById(R.id.drawer_list_left);

        leftBackText = (TextView) findViewById(R.id.textView_list_back_left);
        leftBackText.setTextSize(35);
        leftBackText.setTypeface(materialTypeface);
        leftBackText.setText(getString(R.string.material_right));
        leftBackText.setVisibility(View.GONE);

        leftFooter = (TextView) findViewById(R.id.textView_list_footer_left);
        leftFooter.setTypeface(typeface);
        leftFooter.setVisibility(View.GONE);

        rightDrawer = (RelativeLayout) findViewById(R.id.relativeLayout_right);
        rightList = (ListView) findViewById(R.id.drawer_list_right);

        rightBackText = (TextView) findViewById(R.id.textView_back_list_right);
        rightBackText.setTextSize(35);
        rightBackText.setTypeface(materialTypeface);
        rightBackText.setText(getString(R.string.material_right));
        rightBackText.setVisibility(View.GONE);

        rightFooter = (TextView) findViewById(R.id.textView_list_footer_right);
        rightFooter.setTypeface(typeface);
        rightFooter.setVisibility(View.GONE);


    }

    /**
     * Replaces the action bar content with a custom view holding the title and the two menu icons,
     * coloured and set in fonts from settings. Each icon's click runs the action for its drawer
     * type, and types 1 to 3 toggle that drawer, closing the other one first.
     */
    private void setupActionBar(final int leftMenuType, final int rightMenuType) {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View view = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        actionBar.setCustomView(view);

        // The custom view's parent is the Toolbar; zero insets let the view span its full width.
        Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        TextView title = (TextView) view.findViewById(R.id.textView_title_actionbar);
        title.setText(settings.getAppTitle());
        title.setTypeface(typeface);
        title.setTextSize(15);
        rightIconText = (TextView) view.findViewById(R.id.textview_menu_right_icon);
        rightTitleText = (TextView) view.findViewById(R.id.textView_menu_right_title);
        leftIconText = (TextView) view.findViewById(R.id.textview_menu_left_icon);
        leftTitleText = (TextView) view.findViewById(R.id.textView_menu_left_title);

        title.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        rightIconText.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        rightTitleText.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        leftIconText.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        leftTitleText.setTextColor(Color.parseColor(settings.getActionBarTextColor()));

        leftIconText.setTypeface(iconTypeface);
        rightIconText.setTypeface(iconTypeface);
        leftTitleText.setTypeface(typeface);
        rightTitleText.setTypeface(typeface);

        rightTitleText.setText(settings.getRightMenuTitle());
        leftTitleText.setText(settings.getLeftMenuTitle());

        leftIconText.setText(decodeUnicode(settings.getLeftMenuIcon()));
        rightIconText.setText(decodeUnicode(settings.getRightMenuIcon()));

        LinearLayout leftIconLayout = (LinearLayout) view.findViewById(R.id.linearLayout_left_icon);
        LinearLayout rightIconLayout = (LinearLayout) view.findViewById(R.id.linearLayout_right_icon);

        view.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getPrimaryColor())));

        drawerLayout.setBackgroundColor(Color.parseColor(settings.getBackgroundColor()));

        leftIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the icon of an empty post or category drawer locks that drawer closed
                // instead of opening it.
                if ((leftPosts.size() == 0) && ((leftMenuType == 1) || (leftMenuType == 2))) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                } else if ((leftCategories.size() == 0) && (leftMenuType == 3)) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                } else {
                    if (leftMenuType == 4) {
                        // SEARCH
                        if (NetworkUtils.isOnline(context)) {
                            Intent intent = new Intent(context, ActSearch.class);
                            startActivity(intent);
                        } else {
                            showNoInternet();
                        }
                    } else if (leftMenuType == 5) {
                        // exit
                        exitApp();
                    } else if (leftMenuType == 6) {

                    } else if (leftMenuType == 7) {
                        // share
                        shareApp();
                    } else if ((leftMenuType > 0) && (leftMenuType < 4)) {
                        // Switching sides closes the right drawer before opening the left, so only
                        // one drawer is open at a time.
                        if (drawerLayout.isDrawerOpen(rightDrawer)) {
                            drawerLayout.closeDrawer(rightDrawer);
                            drawerLayout.openDrawer(leftDrawer);
                        } else {

                            if (!drawerLayout.isDrawerOpen(leftDrawer)) {
                                drawerLayout.openDrawer(leftDrawer);
                            } else {
                                if (drawerLayout.isDrawerOpen(leftDrawer)) {
                                    drawerLayout.closeDrawer(leftDrawer);
                                }
                            }
                        }
                    }
                }
            }
        });

        rightIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((rightPosts.size() == 0) && ((rightMenuType == 1) || (rightMenuType == 2))) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                } else if ((rightCategories.size() == 0) && (rightMenuType == 3)) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                } else {
                    if (rightMenuType == 4) {
                        // SEARCH
                        if (NetworkUtils.isOnline(context)) {
                            Intent intent = new Intent(context, ActSearch.class);
                            startActivity(intent);
                        } else {
                            showNoInternet();
                        }

                    } else if (rightMenuType == 5) {
                        // exit
                        exitApp();
                    } else if (rightMenuType == 6) {

                    } else if (rightMenuType == 7) {
                        // share
                        shareApp();
                    } else if (rightMenuType > 0 && rightMenuType < 4) {
                        if (drawerLayout.isDrawerOpen(leftDrawer)) {
                            drawerLayout.closeDrawer(leftDrawer);
                            drawerLayout.openDrawer(rightDrawer);
                        } else {
                            if (!drawerLayout.isDrawerOpen(rightDrawer)) {
                                drawerLayout.openDrawer(rightDrawer);
                            } else {
                                if (drawerLayout.isDrawerOpen(rightDrawer)) {
                                    drawerLayout.closeDrawer(rightDrawer);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Shares the installed APK through a chooser, using a file URI to the app's source path and a
     * wildcard MIME type.
     */
    private void shareApp() {
        String apkPath = getApplicationContext().getApplicationInfo().sourceDir;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(apkPath)));
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share) + ' ' + getResources().getString(R.string.app_name) + ' ' + getResources().getString(R.string.by)));
    }

    private String decodeUnicode(String string) {
        if (string.length() > 4) {
            string = "\\u" + string.substring(string.length() - 4);
        }

        String[] parts = string.split(" ")[0].replace("\\", "").split("u");
        String data = "";
        for (int i = 1; i < parts.length; i++) {
            data += String.valueOf((char) Integer.parseInt(parts[i], 16));
        }
        return data;
    }

    /**
     * Fills the left drawer by type. Types 1 and 2 load menu items (menu=1 or menu=2) with the
     * left-hand row layout, and 3 loads top-level categories. Types 4, 5 and 7 lock the drawer
     * closed, since their icon runs an action instead. Type 6 also hides the header icon, title
     * and drawer. Any list that comes back empty locks the drawer closed.
     */
    private void setupLeftDrawer(int leftType, int side) {
        DatabaseHelper dbHelper;
        switch (leftType) {
            case 1:
                dbHelper = new DatabaseHelper(context);
                dbHelper.open();
                leftPosts.addAll(dbHelper.getMenuItems("menu=1", PrefHelper.getBoolean(context, "pref_screen_large", false)));
                dbHelper.close();
                leftPostAdapter = new PostAdapter(context, R.layout.list_appost_left, leftPosts, side);
                leftList.setAdapter(leftPostAdapter);
                if (leftPosts.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                }
                break;
            case 2:
                dbHelper = new DatabaseHelper(context);
                dbHelper.open();
                leftPosts.addAll(dbHelper.getMenuItems("menu=2", PrefHelper.getBoolean(context, "pref_screen_large", false)));
                dbHelper.close();
                leftPostAdapter = new PostAdapter(context, R.layout.list_appost_left, leftPosts, side);
                leftList.setAdapter(leftPostAdapter);
                if (leftPosts.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                }
                break;
            case 3:
                dbHelper = new DatabaseHelper(context);
                dbHelper.open();
                leftCategories.addAll(dbHelper.getCategories("parent=0"));
                dbHelper.close();
                leftCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, leftCategories);
                leftList.setAdapter(leftCategoryAdapter);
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
            case 6:
                leftIconText.setVisibility(View.INVISIBLE);
                leftTitleText.setVisibility(View.INVISIBLE);
                leftDrawer.setVisibility(View.INVISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                break;
            case 7:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
                break;
        }
    }

    /**
     * Mirror of setupLeftDrawer for the right side, using the right-hand row layout.
     */
    private void setupRightDrawer(int rightType, int side) {
        DatabaseHelper dbHelper;
        switch (rightType) {
            case 1:
                dbHelper = new DatabaseHelper(context);
                dbHelper.open();
                rightPosts.addAll(dbHelper.getMenuItems("menu=1", PrefHelper.getBoolean(context, "pref_screen_large", false)));
                dbHelper.close();
                rightPostAdapter = new PostAdapter(context, R.layout.list_appost_right, rightPosts, side);
                rightList.setAdapter(rightPostAdapter);
                if (rightPosts.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                }
                break;
            case 2:
                dbHelper = new DatabaseHelper(context);
                dbHelper.open();
                rightPosts.addAll(dbHelper.getMenuItems("menu=2", PrefHelper.getBoolean(context, "pref_screen_large", false)));
                dbHelper.close();
                rightPostAdapter = new PostAdapter(context, R.layout.list_appost_right, rightPosts, side);
                rightList.setAdapter(rightPostAdapter);
                if (rightPosts.size() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                }
                break;
            case 3:
                dbHelper = new DatabaseHelper(context);
                dbHelper.open();
                rightCategories.addAll(dbHelper.getCategories("parent=0"));
                dbHelper.close();
                rightCategoryAdapter = new CategoryAdapter(context, R.layout.list_cat, rightCategories);
                rightList.setAdapter(rightCategoryAdapter);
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
                rightIconText.setVisibility(View.INVISIBLE);
                rightTitleText.setVisibility(View.INVISIBLE);
                rightDrawer.setVisibility(View.INVISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                break;
            case 7:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer);
                break;
        }
    }

    /**
     * Back closes an open drawer first, checking the left one before the right; only with both
     * closed does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.closeDrawer(leftDrawer);
        } else if (drawerLayout.isDrawerOpen(rightDrawer)) {
            drawerLayout.closeDrawer(rightDrawer);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the layout manager and adapter for layoutType. Type 6 is a two-column grid and 7 a
     * two-column staggered grid. Types 1 to 5 and 8 are vertical lists, each with its own row
     * adapter. Every adapter wraps the current posts list, and a value outside 1 to 8 leaves the
     * list without an adapter.
     */
    private void setupPostLayout() {
        switch (layoutType) {
            case 1:
                linearManager = new LinearLayoutManager(context);
                linearManager.setOrientation(LinearLayoutManager.VERTICAL);
                postRecycler.setLayoutManager(linearManager);
                postListAdapter = new PostListAdapter(context, posts);
                postRecycler.setAdapter(postListAdapter);
                break;
            case 2:
                //card
                linearManager = new LinearLayoutManager(context);
                linearManager.setOrientation(LinearLayoutManager.VERTICAL);
                postRecycler.setLayoutManager(linearManager);
                compactAdapter = new CompactAdapter(context, posts);
                postRecycler.setAdapter(compactAdapter);
                break;

            case 3:
                linearManager = new LinearLayoutManager(context);
                linearManager.setOrientation(LinearLayoutManager.VERTICAL);
                postRecycler.setLayoutManager(linearManager);
                imageAdapter = new ImageAdapter(context, posts);
                postRecycler.setAdapter(imageAdapter);
                break;
            case 4:
                //box
                linearManager = new LinearLayoutManager(context);
                linearManager.setOrientation(LinearLayoutManager.VERTICAL);
                postRecycler.setLayoutManager(linearManager);
                cardAdapter = new CardAdapter(context, posts);
                postRecycler.setAdapter(cardAdapter);
                break;
            case 5:
                //tile
                linearManager = new LinearLayoutManager(context);
                linearManager.setOrientation(LinearLayoutManager.VERTICAL);
                postRecycler.setLayoutManager(linearManager);
                newsAdapter = new NewsAdapter(context, posts);
                postRecycler.setAdapter(newsAdapter);

                break;

            case 6:
                gridManager = new GridLayoutManager(context, 2);
                postRecycler.setLayoutManager(gridManager);
                gridAdapter = new GridAdapter(context, posts);
                postRecycler.setAdapter(gridAdapter);
                break;

            case 7:
                staggeredManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                postRecycler.setLayoutManager(staggeredManager);
                staggeredAdapter = new StaggeredAdapter(context, posts);
                postRecycler.setAdapter(staggeredAdapter);
                break;
            case 8:
                linearManager = new LinearLayoutManager(context);
                linearManager.setOrientation(LinearLayoutManager.VERTICAL);
                postRecycler.setLayoutManager(linearManager);
                textAdapter = new TextAdapter(context, posts);
                postRecycler.setAdapter(textAdapter);
                break;
        }
    }

    /**
     * Notifies the adapter built for the given type. The type must match the one setupPostLayout
     * used, since the other adapter fields are null.
     */
    private void refreshPosts(int layoutType) {
        switch (layoutType) {
            case 1:
                postListAdapter.notifyDataSetChanged();
                break;
            case 2:
                compactAdapter.notifyDataSetChanged();
                break;
            case 3:
                imageAdapter.notifyDataSetChanged();
                break;
            case 4:
                cardAdapter.notifyDataSetChanged();
                break;
            case 5:
                newsAdapter.notifyDataSetChanged();
                break;
            case 6:
                gridAdapter.notifyDataSetChanged();
                break;
            case 7:
                staggeredAdapter.notifyDataSetChanged();
                break;
            case 8:
                textAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * From API 16, closes this activity and those below it that share its affinity; older devices
     * only finish this screen.
     */
    private void exitApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }
    }

    /**
     * Computes darkness as one minus weighted brightness (0.299 red, 0.587 green, 0.114 blue, over
     * 255); 0.5 or more counts as dark. White gives 0 and is light, while pure red gives 1 - 0.299
     * = 0.701 and is dark.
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
     * Adds a banner ad to its holder when settings enable it, otherwise collapses the holder.
     */
    private void setupBannerAd() {
        RelativeLayout banner_holder = (RelativeLayout) findViewById(R.id.act_main_rl_banner_ad_view);
        if (!settings.isBannerAdEnabled()) {
            banner_holder.setVisibility(View.GONE);
        } else {
            Banner banner = new Banner(this);

            banner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad() {
                    // The message text is set through runOnUiThread, so it runs on the main thread
                    // whichever thread the failure callback arrives on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView txt_alert = (TextView) findViewById(R.id.act_main_txt_banner_alert);
                            txt_alert.setText("مشکل در نمایش تبلیغ\n" + "تبلیغات تعریف و یا تایید نشده است");
                        }
                    });


                }

                @Override
                public void onMessageReceive(JSONObject jsonObject) {

                }

                @Override
                public void onRemoveAdsRequested() {

                }
            });


            banner_holder.addView(banner);
        }

    }

    /**
     * Integer division rounds down: a screen 1081 px wide gives 540.
     */
    public int getHalfScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        return (screenWidth / 2);
    }

    /**
     * Keeps the auto-slide counter in step with the page shown and restarts the timer on each
     * selection.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            startAutoSlide(4);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }


        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * Index of the next page that SlideTask will select; the task selects it and then increments
     * it.
     */
    int currentPage = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled here so the timer thread stops posting to a destroyed screen.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Replaces any running timer with one that fires at once and then every time seconds, so 4
     * gives a 4000 ms period. Cancelling first keeps only one timer alive.
     */
    public void startAutoSlide(final int time) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new SlideTask(), 0, time * 1000);
    }

    /**
     * Timer threads cannot touch views, so each tick moves to the main thread. The counter wraps
     * to 0 once it reaches the slide count, so with 3 slides the pages go 0, 1, 2, 0. After a
     * selection restarts the timer, its immediate tick re-selects the page already shown and
     * advances the counter, so the next visible change comes one full period later.
     */
    class SlideTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentPage >= sliderPosts.size()) {
                        currentPage = 0;
                    }
                    viewPager.setCurrentItem(currentPage++);
                }
            });
        }
    }

}

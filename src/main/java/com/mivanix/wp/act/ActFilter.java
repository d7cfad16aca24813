/*
 * Lists the posts of one category, given by the "cat_id" extra, in one of eight layouts chosen by
 * the list-style setting. onCreate looks up the category name for the title, sets up views and
 * listeners, picks the layout manager and adapter, then calls loadPosts; later pages are requested
 * by the scroll listener. loadPosts fetches a page for the category and its descendants as stored
 * in the database, appends it to the posts list that every adapter is built on, and saves that
 * list on a background thread. When the request fails, the list is rebuilt from the local database
 * instead. Tapping a post opens ActViewPost with that post's data.
 */
package com.mivanix.wp.act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hamirat.wp2app6946919.R;
import com.mivanix.fab_pro.FabIconDrawable;
import com.mivanix.wp.adapter.CardAdapter;
import com.mivanix.wp.adapter.CompactAdapter;
import com.mivanix.wp.adapter.GridAdapter;
import com.mivanix.wp.adapter.ImageAdapter;
import com.mivanix.wp.adapter.NewsAdapter;
import com.mivanix.wp.adapter.PostListAdapter;
import com.mivanix.wp.adapter.StaggeredAdapter;
import com.mivanix.wp.adapter.TextAdapter;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.JsonParser;
import com.mivanix.wp.api.RecyclerItemTouchListener;
import com.mivanix.wp.api.UrlBuilder;
import com.mivanix.wp.api.request.HttpTask;
import com.mivanix.wp.data.CategoryItem;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.data.TermRelation;
import com.mivanix.wp.util.PrefHelper;
import com.mivanix.wp.widget.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class ActFilter extends AppCompatActivity {

    private RecyclerView postList;
    private Context context;
    /**
     * Size of a full page. The scroll listener compares lastLoadedCount with this value to decide
     * whether another page may exist.
     */
    private static int pageSize = 30;
    private List<Post> posts = new ArrayList<>();
    /**
     * Static, so the flag is shared by every ActFilter instance. It is set before a
     * scroll-triggered load and cleared in both callbacks.
     */
    private static Boolean isLoading = false;
    private PostListAdapter postListAdapter;
    private ImageAdapter imageAdapter;
    private CompactAdapter compactAdapter;
    private NewsAdapter newsAdapter;
    private CardAdapter cardAdapter;
    private GridAdapter gridAdapter;
    private StaggeredAdapter staggeredAdapter;
    private TextAdapter textAdapter;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private Typeface typeface;
    /**
     * Size of the last page parsed successfully. It stays 0 until the first page arrives and is
     * not changed when parsing fails.
     */
    private int lastLoadedCount = 0;
    int categoryId;
    private int layoutStyle;
    private Snackbar loadingSnackbar;
    private AppSettings settings;
    private ImageView emptyImage;
    private TextView aboutText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.act_filter);

        context = this;
        settings = new AppSettings(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.parseColor(settings.getPrimaryColor()));
        }
        typeface = settings.getTypeface();

        categoryId = getIntent().getExtras().getInt("cat_id");
        String catName = "";
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseHelper.open();
        // If no category row matches, the exception is swallowed and the title stays empty.
        try {
            catName = databaseHelper.getCategories("term_id=" + categoryId).get(0).getName();
        } catch (Exception e) {


        }
        databaseHelper.close();
        initViews(catName);
        initListeners();

        // The setting must parse as an integer, or parseInt throws. Values 1 to 8 select a layout;
        // any other value leaves the list without a layout manager or adapter.
        layoutStyle = Integer.parseInt(settings.getListStyle());
        setupLayoutManager();

        // This must follow setupLayoutManager, because the success callback notifies the adapter
        // that setupLayoutManager created.
        loadPosts(categoryId);
    }

    private void initListeners() {
        postList.addOnItemTouchListener(new RecyclerItemTouchListener(context, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                Intent intent = new Intent(context, ActViewPost.class);
                // The position indexes posts directly, so it relies on the adapter showing the
                // list in its stored order.
                intent.putExtra("id", posts.get(pos).getId());
                intent.putExtra("ext_json_post", Post.toJson(posts.get(pos)).toString());
                intent.putExtra("parentList", "mainPost");
                intent.putExtra("commentCount", posts.get(pos).getCommentCount());


                startActivity(intent);
            }
        }));

        postList.setOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Load the next page once scrolling stops and the last page was full
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // A full page of 30 allows the next request, while a shorter page, e.g. 12,
                    // marks the end. Because lastLoadedCount starts at 0, nothing loads from
                    // scrolling before the first page arrives.
                    if (pageSize - lastLoadedCount == 0) {
                        if (!isLoading) {
                            isLoading = true;
                            loadPosts(categoryId);
                        }
                    }

                }

            }

        });
        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, Act_Webview.class).putExtra(Act_Webview.EXTRA_URL, "http://sitemaker.example"));
            }
        });
    }

    private void initViews(String title) {
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.actFilter_drawer_layout);
        mainLayout.setBackgroundColor(Color.parseColor(settings.getBackgroundColor()));
        postList = (RecyclerView) findViewById(R.id.recyclerview_act_filter);
        postList.setHasFixedSize(true);
        int offset = 5;
        postList.addItemDecoration(new GridSpacingDecoration(offset, offset, offset, offset));
        emptyImage = (ImageView) findViewById(R.id.empty_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_act_f);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor(settings.getActionBarTextColor()));
        toolbar.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title_act_f);
        toolbarTitle.setText(title);
        toolbarTitle.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        toolbarTitle.setTypeface(typeface);
        aboutText = (TextView) findViewById(R.id.act_main_abute_txt);
        aboutText.setTextColor(Color.parseColor(settings.getPrimaryColor()));
        aboutText.setTypeface(Typeface.createFromAsset(getAssets(), "font/fedservicebold.ttf"));
        aboutText.setText("SITEMAKER");
        // When the preference is set, the text under the list is shown. Otherwise the list gets
        // only 5 pixels of bottom padding.
        boolean showAboutText = PrefHelper.getBoolean(context, "pref_screen_large", false);
        if (showAboutText) {
            aboutText.setVisibility(View.VISIBLE);
        } else {
            postList.setPadding(0, 0, 0, 5);
        }
    }

    private void loadPosts(final int cat_id) {
        // Shown until the success callback dismisses it. The error path does not dismiss it
        // directly; it shows the offline snackbar instead.
        loadingSnackbar = Snackbar.make(findViewById(R.id.actFilter_drawer_layout), R.string.loading, Snackbar.LENGTH_INDEFINITE);
        View group = loadingSnackbar.getView();
        TextView textView = (TextView) group.findViewById(R.id.snackbar_text);
        textView.setTypeface(typeface);
        loadingSnackbar.show();
        String categoryIds = buildCategoryIds(cat_id);


        // The offset is the number of posts already held, so pages follow each other: 0, 30, 60
        // and so on.
        HttpTask httpTask = new HttpTask(context, UrlBuilder.getPostsUrl(pageSize, posts.size(), categoryIds));
        httpTask.setCallback(new HttpTask.ResponseCallback() {
            @Override
            public void onSuccess(String result, int code) {

                //refresh adapter
                List<Post> page = new ArrayList<>();
                try {
                    // If parsing throws, posts and lastLoadedCount stay as they were, but the save
                    // below still runs with the unchanged list.
                    page = JsonParser.parsePosts(result);
                    posts.addAll(page);
                    // Re-reads the setting instead of using layoutStyle. The two must agree, or
                    // the adapter being notified was never created.
                    refreshAdapter(Integer.parseInt(settings.getListStyle()));
                    lastLoadedCount = page.size();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Saving runs on its own thread with a copy of the whole list, so the list can show
                // and change before the write finishes.
                final List<Post> postsToSave = new ArrayList<>(posts);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DatabaseHelper databaseHelper = new DatabaseHelper(context);
                        databaseHelper.open();
                        databaseHelper.savePosts(postsToSave);
                        databaseHelper.close();
                    }
                }).start();

                isLoading = false;
                loadingSnackbar.dismiss();
                // The empty image replaces the list only when no posts at all are held, not when a
                // later page comes back empty.
                if (posts.size() == 0) {

                    postList.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                } else {
                    postList.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception exception, int code) {
                isLoading = false;
                // Clears every post, including pages already loaded online, so the list shows only
                // what the database holds for these categories.
                posts.removeAll(posts);

                //offline mode
                List<CategoryItem> ids = DatabaseHelper.getSubCategories(cat_id, context);
                String categoryIds = "";
                for (CategoryItem item : ids) {
                    categoryIds += String.valueOf(item.getId()) + ",";

                }
                // This produces the ids from getSubCategories followed by cat_id itself, e.g.
                // "4,9,2", so the IN list is never empty.
                categoryIds += String.valueOf(cat_id);

                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                databaseHelper.open();
                // Term relations link posts to categories. Each relation whose category is in the
                // list gives a post id.
                List<TermRelation> termRelationList = databaseHelper.getTermRelations("term_taxonomy_id in (" + categoryIds + ")");
                List<Integer> addedIds = new ArrayList<>();
                for (int i = 0; i < termRelationList.size(); i++) {
                    // One query runs per post; a post linked to several of these categories is
                    // added once.
                    if (addedIds.contains(termRelationList.get(i).getPostId()))
                        continue;
                    addedIds.add(termRelationList.get(i).getPostId());
                    posts.addAll(databaseHelper.getPosts("post_id = " + termRelationList.get(i).getPostId()));
                }
                databaseHelper.close();


                // After an offline rebuild, lastLoadedCount keeps its previous value, so whether
                // scrolling triggers another request depends on the last successful page.
                refreshAdapter(Integer.parseInt(settings.getListStyle()));
                showOfflineSnackbar();

            }
        });

        httpTask.execute();
    }

    /**
     * Example: category 2 with stored children 4 and 9, neither of which has children, gives
     * "4,9,2,4,9". Each child appears twice because the recursive call adds the child's own term
     * again.
     */
    private String buildCategoryIds(int cat_id) {
        List<Integer> catIds = new ArrayList<>();
        List<CategoryItem> items = collectCategoryTerms(cat_id, context);
        for (int i = 0; i < items.size(); i++) {
            catIds.add(items.get(i).getId());
        }
        return joinIds(catIds);
    }

    /**
     * Returns the direct children, then the term itself, then the same result for each child in
     * turn. The recursion ends at categories with no children, and the database is closed before
     * recursing.
     */
    private List<CategoryItem> collectCategoryTerms(int parentId, Context context) {
        List<CategoryItem> collected = new ArrayList<>();
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseHelper.open();
        List<CategoryItem> children = databaseHelper.getCategories("parent=" + parentId);
        List<CategoryItem> parentTerms = databaseHelper.getCategories("term_id=" + parentId);
        databaseHelper.close();
        collected.addAll(children);
        collected.addAll(parentTerms);
        for (CategoryItem child : children) {
            collected.addAll(collectCategoryTerms(child.getId(), context));
        }

        return collected;
    }

    /**
     * Example: [4, 9, 2] becomes "4,9,2", with no trailing comma. An empty list gives an empty
     * string.
     */
    private String joinIds(List<Integer> ids) {
        String joined = "";
        for (int i = 0; i < ids.size(); i++) {
            joined += String.valueOf(ids.get(i));
            if (i != ids.size() - 1)
                joined += ",";
        }
        return joined;
    }

    /**
     * Every style gives the list one layout manager and one adapter. All adapters wrap the same
     * posts list, so later addAll calls and notifications reach whichever one is active.
     */
    private void setupLayoutManager() {
        switch (layoutStyle) {
            case 1:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                postList.setLayoutManager(linearLayoutManager);
                postListAdapter = new PostListAdapter(context, posts);
                postList.setAdapter(postListAdapter);
                break;
            case 2:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                postList.setLayoutManager(linearLayoutManager);
                compactAdapter = new CompactAdapter(context, posts);
                postList.setAdapter(compactAdapter);

                break;
            case 3:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                postList.setLayoutManager(linearLayoutManager);
                imageAdapter = new ImageAdapter(context, posts);
                postList.setAdapter(imageAdapter);
                break;
            case 4:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                postList.setLayoutManager(linearLayoutManager);
                cardAdapter = new CardAdapter(context, posts);
                postList.setAdapter(cardAdapter);
                break;
            case 5:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                postList.setLayoutManager(linearLayoutManager);
                newsAdapter = new NewsAdapter(context, posts);
                postList.setAdapter(newsAdapter);
                break;
            //grid
            case 6:
                // Two equal columns.
                gridLayoutManager = new GridLayoutManager(context, 2);
                postList.setLayoutManager(gridLayoutManager);
                gridAdapter = new GridAdapter(context, posts);
                postList.setAdapter(gridAdapter);
                break;
            case 7:
                // Two vertical columns whose items may have different heights.
                staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                postList.setLayoutManager(staggeredLayoutManager);
                staggeredAdapter = new StaggeredAdapter(context, posts);
                postList.setAdapter(staggeredAdapter);
                break;
            case 8:
                linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                postList.setLayoutManager(linearLayoutManager);
                textAdapter = new TextAdapter(context, posts);
                postList.setAdapter(textAdapter);

            default:
                break;
        }

    }

    /**
     * Only the adapter that setupLayoutManager made for the same style exists. For values outside
     * 1 to 8 nothing is notified.
     */
    private void refreshAdapter(int style) {
        switch (style) {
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


            default:
                break;
        }


    }


    private void showOfflineSnackbar() {
        // Restyles the snackbar's text view with the app typeface before showing it.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.actFilter_drawer_layout), getResources().getString(R.string.offline_mode), Snackbar.LENGTH_LONG);
        View group = snackbar.getView();
        TextView textView = (TextView) group.findViewById(R.id.snackbar_text);
        textView.setTypeface(typeface);
        snackbar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_back, menu);
        //Inflate Right Button in toolbar
        Typeface rightTypeface = Typeface.createFromAsset(getAssets(), "font/material.ttf");
        // Draws a string from the icon font as the first menu item's icon, in the action bar text
        // color.
        FabIconDrawable rightMenu = new FabIconDrawable(context);
        rightMenu.setTypeface(rightTypeface);
        rightMenu.setColor(Color.parseColor(settings.getActionBarTextColor()));
        rightMenu.setTextSize(25.0f);
        rightMenu.setText(getResources().getString(R.string.material_right));
        menu.getItem(0).setIcon(rightMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The back item finishes through onBackPressed, and the event is still passed to super
        // afterwards.
        if (id == R.id.action_back) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}

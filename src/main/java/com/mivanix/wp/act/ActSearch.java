/*
 * Runs a post search. A query typed into the custom SearchView, tapped in its suggestion list or
 * returned by speech recognition ends in searchPosts. That method rejects terms under three
 * characters, clears the shown list and sends an HttpTask to the search URL. A successful response
 * is parsed into posts, written to the local database cache and shown by rebinding the
 * RecyclerView. The layoutStyle number from AppSettings picks both the layout manager and the
 * adapter, so the two switch statements must agree. Tapping a result opens ActViewPost with that
 * post's data in extras.
 */
package com.mivanix.wp.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hamirat.wp2app6946919.R;
import com.mivanix.searchview.SearchItem;
import com.mivanix.searchview.SearchView;
import com.mivanix.searchview.SearchHistory;
import com.mivanix.searchview.SuggestionAdapter;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.JsonParser;
import com.mivanix.wp.api.RecyclerItemTouchListener;
import com.mivanix.wp.api.UrlBuilder;
import com.mivanix.wp.api.request.HttpTask;
import com.mivanix.wp.adapter.GridAdapter;
import com.mivanix.wp.adapter.StaggeredAdapter;
import com.mivanix.wp.adapter.CardAdapter;
import com.mivanix.wp.adapter.CompactAdapter;
import com.mivanix.wp.adapter.ImageAdapter;
import com.mivanix.wp.adapter.NewsAdapter;
import com.mivanix.wp.adapter.PostListAdapter;
import com.mivanix.wp.adapter.TextAdapter;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.widget.GridSpacingDecoration;
import com.mivanix.wp.util.PrefHelper;

import java.util.ArrayList;
import java.util.List;

public class ActSearch extends AppCompatActivity {

    private SearchView searchView;
    private Context context;
    /**
     * Replaced with a new list at the start of each search and again on success. Adapters and the
     * click handler always read whatever list this field holds at the time.
     */
    private List<Post> posts;
    private SearchHistory searchHistory;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Typeface font, searchFont;
    /**
     * Parsed from the list-style setting. Values 1 to 8 select a layout manager and adapter, and
     * any other value leaves the RecyclerView with neither.
     */
    int layoutStyle;
    TextView brandText ;
    private AppSettings config;
    private int statusBarColor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.act_search_);

        context = this;
        config = new AppSettings(context);
        searchFont = config.getTypeface();
        // Color.parseColor throws IllegalArgumentException if the configured primary colour string
        // is not a valid colour. The status bar is only tinted on API 21 and above, where
        // setStatusBarColor exists and needs the system-bar-background flag set first.
        statusBarColor = Color.parseColor(config.getPrimaryColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }

        // Integer.parseInt throws NumberFormatException on a non-numeric style setting, which
        // stops onCreate before any view is set up.
        layoutStyle = Integer.parseInt(config.getListStyle());
        font = config.getTypeface();

        // initViews must run first because it finds the RecyclerView and creates the first empty
        // posts list. The layout manager is set before any search can bind an adapter, and
        // setupItemClick reads posts only when a row is tapped.
        initViews();
        setupEmpty();
        setupLayoutManager();
        setupSearchView();
        setupItemClick();
    }

    /**
     * The touch listener is attached once. Because it resolves rows by position against the
     * current posts field, it keeps working across searches that replace the adapter.
     */
    private void setupItemClick(){
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(
                context, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {

                Intent intent = new Intent(context, ActViewPost.class);
                // position indexes the current posts field. setupAdapter rebinds whenever posts is
                // replaced, so the tapped row and the list entry are the same post. Besides the id
                // and comment count, the whole post is passed as JSON under ext_json_post, and
                // parentList is fixed to "mainPost".
                intent.putExtra("id", posts.get(position).getId());
                intent.putExtra("ext_json_post", Post.toJson(posts.get(position)).toString());
                intent.putExtra("parentList", "mainPost");
                intent.putExtra("commentCount", posts.get(position).getCommentCount());
                startActivity(intent);

            }
        }));
    }

    public void setupEmpty(){
    }

    private void searchPosts(String text) {

        // Queries shorter than three characters only show a toast and send no request: "ab" is
        // rejected, while "abc" is searched.
        if(text.length() < 3){
            Toast.makeText(this,"عبارت کوتاه است",Toast.LENGTH_SHORT).show();
        }else{

            // Binding an empty list before the request clears the previous results from the screen
            // while the new search runs.
            posts = new ArrayList<>();
            setupAdapter();
            progressBar.setVisibility(ProgressBar.VISIBLE);

            HttpTask httpTask = new HttpTask(context, UrlBuilder.getSearchUrl(text));
            httpTask.setCallback(new HttpTask.ResponseCallback() {
                @Override
                public void onSuccess(String response, int code) {

                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                    // A new list is created on success, so results never mix with those of an
                    // earlier search. The adapter bound before the request keeps the empty list
                    // until setupAdapter runs again below.
                    posts = new ArrayList<>();

                    try {

                        // parsePosts may throw on an unexpected body, and that case is reported
                        // through the same network-error snackbar as a failed request. An empty
                        // result shows a toast but still goes through caching and rebinding.
                        posts.addAll(JsonParser.parsePosts(response));
                        if(posts.size() == 0){
                            Toast.makeText(ActSearch.this , "چیزی یافت نشد!" ,Toast.LENGTH_SHORT).show();
                        }

                        // save post in cache
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // runOnUiThread runs this block at once if it is already on the
                                // main thread, and otherwise queues it there. The block reads the
                                // posts field when it runs, and it opens and closes its own
                                // DatabaseHelper around the single save.
                                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                                databaseHelper.open();
                                databaseHelper.savePosts(posts);
                                databaseHelper.close();
                            }
                        });

                        // Rebinding wraps the freshly filled list in a new adapter of the
                        // configured style.
                        setupAdapter();
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                        showNetworkError();
                    }
                }

                @Override
                public void onError(Exception e, int code) {
                    // On a failed request the spinner is hidden and the snackbar is shown, and the
                    // empty list bound before the request stays on screen.
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                    showNetworkError();
                }
            });
            httpTask.execute();
        }
    }

    private void initViews() {

        progressBar = (ProgressBar) findViewById(R.id.progress_search);
        progressBar.setVisibility(ProgressBar.INVISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_search);
        // A fixed size tells the RecyclerView that adapter changes do not alter its own
        // dimensions, so it skips re-measuring itself on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration(5,5,5,5));
        // Starts as an empty list so posts is never null before the first search.
        posts = new ArrayList<>();

        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayout_search);
        // The page background comes from the configured colour string, and parseColor throws on an
        // invalid value just as the status bar colour does.
        relativeLayout.setBackgroundColor(Color.parseColor(config.getBackgroundColor()));

        brandText = (TextView) findViewById(R.id.act_main_abute_txt);
        brandText.setTextColor(Color.parseColor(config.getPrimaryColor()));
        brandText.setTypeface(Typeface.createFromAsset(getAssets(), "font/fedservicebold.ttf"));
        brandText.setText("WEBBUILDER");

        // The brand label is shown only when pref_screen_large is stored as true. Otherwise it
        // keeps its layout visibility, and the list instead gets 5 pixels of bottom padding.
        if(PrefHelper.getBoolean(context, "pref_screen_large", false)){
            brandText.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setPadding(0,0,0,5);
        }

        brandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the in-app web view on a fixed address passed under EXTRA_URL.
                startActivity(new Intent(context , Act_Webview.class).putExtra( Act_Webview.EXTRA_URL , "http://webbuilder.example"));
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4000 is handled as a speech-recognition result. Only the first returned
        // transcription is used, and only when it is non-empty, to fill the search field.
        if (requestCode == 4000) {
            if (resultCode == Activity.RESULT_OK) {
                List<String> results = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS);
                if (results != null && results.size() > 0) {
                    String query = results.get(0);
                    if (!TextUtils.isEmpty(query)) {
                        searchView.setQuery(query);
                    }

                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setupLayoutManager() {

        // Styles 1 to 5 and 8 all use the same vertical linear list and differ only in the adapter
        // chosen by setupAdapter. Styles 6 and 7 need grid managers.
        switch (layoutStyle) {

            case 1:
                LinearLayoutManager lm_post_list = new LinearLayoutManager( context);
                lm_post_list.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(lm_post_list);
                break;
            case 2:
                LinearLayoutManager lm_modern = new LinearLayoutManager( context);
                lm_modern.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(lm_modern);
                break;
            case 3:
                LinearLayoutManager lm_image = new LinearLayoutManager( context);
                lm_image.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(lm_image);
                break;
            case 4:
                LinearLayoutManager lm_card = new LinearLayoutManager( context);
                lm_card.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(lm_card);
                break;
            case 5:
                LinearLayoutManager lm_news = new LinearLayoutManager( context);
                lm_news.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(lm_news);
                break;
            case 6:
                // Style 6 lays results out in two equal columns. Style 7 uses two vertical
                // staggered columns, so items of different heights pack together.
                recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                break;
            case 7:
                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                break;
            case 8:
                LinearLayoutManager lm_text = new LinearLayoutManager( context);
                lm_text.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(lm_text);
                break;
        }
    }

    /**
     * Creates a new adapter around the current posts list on every call. The style numbers must
     * match setupLayoutManager: for example, style 6 pairs GridAdapter with the two-column grid.
     * Nothing is bound for styles outside 1 to 8.
     */
    private void setupAdapter() {

        switch (layoutStyle) {
            case 1:
                PostListAdapter postListAdapter = new PostListAdapter( context, posts);
                recyclerView.setAdapter(postListAdapter);
                break;
            case 2:
                CompactAdapter compactAdapter = new CompactAdapter( context, posts);
                recyclerView.setAdapter(compactAdapter);
                break;
            case 3:
                ImageAdapter imageAdapter = new ImageAdapter( context, posts);
                recyclerView.setAdapter(imageAdapter);
                break;
            case 4:
                CardAdapter cardAdapter = new CardAdapter( context, posts);
                recyclerView.setAdapter(cardAdapter);
                break;
            case 5:
                NewsAdapter newsAdapter = new NewsAdapter( context, posts);
                recyclerView.setAdapter(newsAdapter);
                break;
            case 6:
                GridAdapter gridAdapter = new GridAdapter( context, posts);
                recyclerView.setAdapter(gridAdapter);
                break;
            case 7:
                StaggeredAdapter staggeredAdapter = new StaggeredAdapter( context, posts);
                recyclerView.setAdapter(staggeredAdapter);
                break;
            case 8:
                TextAdapter textAdapter = new TextAdapter( context, posts);
                recyclerView.setAdapter(textAdapter);
                break;
        }
    }

    /**
     * Records the term in search history before searching, and then writes the term back into the
     * search field so it stays visible above the results.
     */
    private void onSuggestionSelected(String text, int position){

        searchHistory.addItem(new SearchItem(text));
        searchPosts(text);

        searchView.setText(text);
    }

    protected void setupSearchView(){


        searchHistory = new SearchHistory(this);
        searchView = (SearchView) findViewById(R.id.searchView_search);

        // The rest of the setup runs only if the layout provides the search view. If it does not,
        // searchView stays null and the search menu action would fail.
        if (searchView != null) {

            searchView.setVersion(SearchView.VERSION_TOOLBAR);
            searchView.setVersionMargins(SearchView.VERSION_MARGINS_TOOLBAR_SMALL);
            searchView.setTheme(SearchView.THEME_LIGHT, true);
            searchView.setTypeFace(searchFont);
            searchView.setHint(R.string.search_title);
            searchView.setTextSize(16);
            searchView.setDivider(false);
            searchView.setVoice(false);
            searchView.setVoiceText("Set permission on Android 6+ !");
            searchView.setAnimationDuration(300);
            searchView.setShadowColor(ContextCompat.getColor(this, R.color.search_shadow_layout));

            // Submitting closes the panel and follows the same path as a suggestion tap. Returning
            // true marks the submit as handled, while text changes return false and trigger
            // nothing here.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {

                    searchView.close(false);
                    onSuggestionSelected(query, 0);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });

            searchView.setOnOpenCloseListener(new SearchView.OnOpenCloseListener() {
                @Override
                public void onClose() {
                }

                @Override
                public void onOpen() {
                }
            });

            // The suggestion adapter starts with an empty list and is given the same typeface as
            // the search field.
            List<SearchItem> suggestionList = new ArrayList<>();

            SuggestionAdapter suggestionAdapter = new  SuggestionAdapter(this, suggestionList,searchFont);
            suggestionAdapter.setOnItemClickListener(new SuggestionAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {

                    searchView.close(false);
                    // The chosen term is read back from the tapped row's text view rather than
                    // looked up in the list by position.
                    String text = ((TextView)v.findViewById(R.id.textView_item_text)).getText().toString();
                    onSuggestionSelected(text,position);
                }
            });
            searchView.setAdapter(suggestionAdapter);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home acts as back, the search action opens the search panel, and any other item goes to
        // the superclass, whose answer is returned.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_search:
                searchView.open(true);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating the menu resource supplies the action_search item that onOptionsItemSelected
        // opens the panel for.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    private void showNetworkError(){

        // The snackbar is anchored to the page's root layout. Its message view is found by the
        // design library's snackbar_text id so that the app font can be applied before it is
        // shown.
        Snackbar snackbar =  Snackbar.make(
                findViewById(R.id.relativeLayout_search),
                getResources().getString(R.string.internet_error),
                Snackbar.LENGTH_SHORT);

        TextView text = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        text.setTypeface(font);
        snackbar.show();
    }
}

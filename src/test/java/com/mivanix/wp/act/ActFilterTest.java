/*
 * Drives the category screen ActFilter under Robolectric against the rule's local site. Each test
 * starts the activity with a cat_id extra and waits on the list adapter's count, then checks the
 * API requests sent, the intent started or the views shown. Before every test the site is synced
 * and its request list cleared, so apiRequest indexes count only the screen's own calls. The tests
 * cover paging by thirty, paging after a lost network, an empty category, stored posts when the
 * site is unreachable, and each of the eight list styles.
 */
package com.mivanix.wp.act;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.hamirat.wp2app6946919.R;
import com.mivanix.wp.SiteRule;
import com.mivanix.wp.adapter.CardAdapter;
import com.mivanix.wp.adapter.CompactAdapter;
import com.mivanix.wp.adapter.GridAdapter;
import com.mivanix.wp.adapter.ImageAdapter;
import com.mivanix.wp.adapter.NewsAdapter;
import com.mivanix.wp.adapter.PostListAdapter;
import com.mivanix.wp.adapter.StaggeredAdapter;
import com.mivanix.wp.adapter.TextAdapter;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.data.TermRelation;
import com.mivanix.wp.util.PrefHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActFilterTest {
    /**
     * A new rule for each test; its site keeps the request list read below and can be stopped
     * partway through a test.
     */
    @Rule
    public SiteRule siteRule = new SiteRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void sync() throws Exception {
        SiteRule.sync(app);
        // Clearing after the sync drops the sync's own requests, so index 0 in apiRequest is the
        // screen's first posts load.
        siteRule.site.requests().clear();
    }

    private ActFilter start(int categoryId) {
        // setup() runs create, start and resume before returning, so the list view exists as soon
        // as the caller gets the activity.
        return Robolectric.buildActivity(ActFilter.class, new Intent(app, ActFilter.class).putExtra("cat_id", categoryId)).setup().get();
    }

    private static RecyclerView list(ActFilter activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerview_act_filter);
    }

    private static void awaitCount(final ActFilter activity, final int count) throws Exception {
        // Waits for an exact count, so a list that overshoots never satisfies the wait. Idling
        // afterwards lets layout and pending posts finish before the caller reads child views.
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return list(activity).getAdapter().getItemCount() == count;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String apiRequest(int index) {
        List<String> api = new ArrayList<>();
        // Keeps only requests under /api/, so image or other fetches do not shift the index. An
        // index past the API calls throws IndexOutOfBoundsException.
        for (String request : siteRule.site.requests())
            if (request.startsWith("/api/"))
                api.add(request);
        return api.get(index);
    }

    @Test
    public void categoryPostsPageByThirtyAndATappedRowOpensThePost() throws Exception {
        ActFilter activity = start(1);
        awaitCount(activity, 30);
        // The first load asks for 30 posts from offset 0. %2C is a URL-encoded comma in the cats
        // list, and the trailing .* leaves any later parameters free.
        assertTrue(apiRequest(0).matches("/api/posts\\?count=30&offset=0&cats=3%2C4%2C1%2C5%2C3.*"));

        // Scrolling to row 29, the last of the first page, triggers the next page at offset 30.
        // The wait for 32 means that page adds two rows.
        list(activity).smoothScrollToPosition(29);
        awaitCount(activity, 32);
        assertTrue(apiRequest(1).startsWith("/api/posts?count=30&offset=30&"));

        list(activity).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // After paging, row 0 holds post 32. The tap must pass its id, the parentList tag and the
        // post's JSON to ActViewPost.
        SiteRule.tapRow(list(activity), 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActViewPost.class.getName(), intent.getComponent().getClassName());
        assertEquals(32, intent.getIntExtra("id", 0));
        assertEquals("mainPost", intent.getStringExtra("parentList"));
        assertTrue(intent.getStringExtra("ext_json_post").contains("\"id\":32"));
    }

    @Test
    public void aScrollThatFindsNoNetworkLeavesPagingOnForTheNextScroll() throws Exception {
        ActFilter activity = start(1);
        awaitCount(activity, 30);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the screen finds no connection when the scroll asks for the next
        // page.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final boolean[] offlineListShown = {false};
        // The flag is an array so the anonymous observer can set it. A full onChanged marks the
        // screen redrawing its list on the offline path.
        list(activity).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                offlineListShown[0] = true;
            }
        });
        list(activity).smoothScrollToPosition(29);
        // Advances the main looper one second so the smooth scroll and its paging check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return offlineListShown[0];
            }
        });
        // After restoring the network, a second scroll must cause a second posts request, which
        // shows the offline attempt left paging on.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        list(activity).smoothScrollToPosition(0);
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                int loads = 0;
                // Iterates a copy so requests arriving while this loop runs cannot disturb the
                // iteration.
                for (String request : new ArrayList<>(siteRule.site.requests()))
                    if (request.startsWith("/api/posts"))
                        loads++;
                return loads == 2;
            }
        });
        // Only the prefix is checked, so the offset value is left open.
        assertTrue(apiRequest(1).startsWith("/api/posts?count=30&offset="));
    }

    @Test
    public void emptyCategoryShowsTheEmptyImage() throws Exception {
        // Category 7 comes back with no posts, so the screen shows the empty image and sets the
        // list GONE.
        final ActFilter activity = start(7);
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.empty_list).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void unreachableSiteShowsTheCategorysStoredPostsAndTheOfflineNotice() throws Exception {
        // Collects the post ids linked to term taxonomy ids 6 and 2 in the synced database. The
        // Set counts a post linked to both only once, so its size matches the distinct rows the
        // screen should show.
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        Set<Integer> linked = new HashSet<>();
        for (TermRelation relation : db.getTermRelations("term_taxonomy_id in (6,2)"))
            linked.add(relation.getPostId());
        db.close();
        ActFilter activity;
        // The stand-in holds the request until the screen and its loading notice show; a failure
        // that comes while that notice still slides in can leave no notice shown.
        synchronized (siteRule.site) {
            activity = start(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            siteRule.site.stop();
        }
        awaitCount(activity, linked.size());
        // Checked after the wait because an empty set would let a zero-count wait pass without the
        // screen showing anything.
        assertTrue(linked.size() > 0);
        // A second idle lets the offline notice finish appearing before its text is searched for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(SiteRule.showsText(activity.getWindow().getDecorView(), activity.getString(R.string.offline_mode)));
    }

    @Test
    public void eachListStyleBindsItsAdapterAndLayoutManager() throws Exception {
        // Indexed by list_style minus one. For example, style 6 reads row 5, which is GridAdapter
        // with GridLayoutManager.
        Class<?>[][] styles = {{PostListAdapter.class, LinearLayoutManager.class}, {CompactAdapter.class, LinearLayoutManager.class},
                {ImageAdapter.class, LinearLayoutManager.class}, {CardAdapter.class, LinearLayoutManager.class},
                {NewsAdapter.class, LinearLayoutManager.class}, {GridAdapter.class, GridLayoutManager.class},
                {StaggeredAdapter.class, StaggeredGridLayoutManager.class}, {TextAdapter.class, LinearLayoutManager.class}};
        for (int style = 1; style <= 8; style++) {
            // The style is read when the activity is built, so each pass writes the preference and
            // then starts a new activity.
            PrefHelper.putString(app, "list_style", String.valueOf(style));
            ActFilter activity = start(2);
            // Category 2 yields 8 rows in every style.
            awaitCount(activity, 8);
            assertEquals(styles[style - 1][0], list(activity).getAdapter().getClass());
            assertEquals(styles[style - 1][1], list(activity).getLayoutManager().getClass());
            // A non-empty title on child 0 shows the adapter actually binds post data, beyond
            // having the right class.
            TextView title = (TextView) list(activity).getChildAt(0).findViewById(R.id.row_title);
            assertTrue(title.getText().length() > 0);
        }
    }
}

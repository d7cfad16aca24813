/*
 * Drives the search screen under Robolectric against the site held by siteRule. Each test feeds
 * the SearchView a query in one of three ways: typed text, a tapped history suggestion, or a
 * speech result. It then checks the results list, the stored posts, the search history, the latest
 * toast, or the requests the site recorded. JUnit makes a new instance for each test method, so
 * every test gets a freshly built and set-up activity. awaitResults waits on the adapter and then
 * drains the main looper before rows are inspected or tapped.
 */
package com.mivanix.wp.act;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;

import com.hamirat.wp2app6946919.R;
import com.mivanix.searchview.SearchHistory;
import com.mivanix.searchview.SearchItem;
import com.mivanix.searchview.SearchView;
import com.mivanix.wp.SiteRule;
import com.mivanix.wp.data.DatabaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActSearchTest {
    @Rule
    public SiteRule siteRule = new SiteRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built during construction of the test instance, so the screen is already created and resumed
     * when each test body starts.
     */
    private final ActSearch activity = Robolectric.buildActivity(ActSearch.class).setup().get();
    private final SearchView searchView = (SearchView) activity.findViewById(R.id.searchView_search);

    private RecyclerView results() {
        return (RecyclerView) activity.findViewById(R.id.recyclerview_search);
    }

    /**
     * Waits through SiteRule.await until the adapter holds exactly count rows. It then idles the
     * main looper so UI work posted alongside the update runs before the caller taps a row.
     */
    private void awaitResults(final int count) throws Exception {
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return results().getAdapter().getItemCount() == count;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches the exact path and query string the site recorded, so the query is compared as given
     * with no encoding.
     */
    private boolean searched(String query) {
        return siteRule.site.requests().contains("/api/search?q=" + query);
    }

    @Test
    public void submittedQueryShowsAndStoresTheMatchesJoinsTheHistoryAndATappedResultOpensThePost() throws Exception {
        // Setting the query is enough to submit it here; for "android" the site answers with two
        // matches, which are then expected both in the list and in the database.
        searchView.setQuery("android");
        awaitResults(2);
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        assertEquals(2, db.getPosts("").size());
        db.close();
        // The history's first item is read, and it must be the query that was just submitted.
        assertEquals("android", new SearchHistory(app).getItems().get(0).getText());

        // Taps the second row (index 1), whose post has id 10, so the started intent must target
        // ActViewPost with that id.
        SiteRule.tapRow(results(), 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActViewPost.class.getName(), intent.getComponent().getClassName());
        assertEquals(10, intent.getIntExtra("id", 0));
    }

    @Test
    public void shortQueryShowsItsNoticeAndSendsNothing() {
        // Two characters are rejected before any request, so the notice appears at once and the
        // site's request log stays empty.
        searchView.setQuery("ab");
        assertEquals("عبارت کوتاه است", ShadowToast.getTextOfLatestToast());
        assertTrue(siteRule.site.requests().isEmpty());
    }

    @Test
    public void noMatchShowsNothingFound() throws Exception {
        // Four characters pass the length check but match nothing, so the test polls until the
        // latest toast carries the not-found notice.
        searchView.setQuery("zzzz");
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return "چیزی یافت نشد!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void failingSiteShowsTheErrorNotice() throws Exception {
        // Every path under /api/ now fails, so the search must end by showing the internet_error
        // string somewhere in the window's view tree.
        siteRule.site.setFailing("/api/");
        searchView.setQuery("android");
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return SiteRule.showsText(activity.getWindow().getDecorView(), activity.getString(R.string.internet_error));
            }
        });
    }

    @Test
    public void tappedSuggestionSearchesIt() throws Exception {
        // The history entry is stored before the search view opens, so it is among the suggestions
        // shown.
        new SearchHistory(app).addItem(new SearchItem("android"));
        shadowOf(activity).clickMenuItem(R.id.action_search);
        // Advances the main looper clock by one second so delayed work from opening the search
        // view runs and the suggestion rows exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView suggestions = (RecyclerView) searchView.findViewById(R.id.search_recycler_view);
        // The one stored history item is the first suggestion row; clicking it submits "android".
        suggestions.getChildAt(0).performClick();
        awaitResults(2);
        assertTrue(searched("android"));
    }

    @Test
    public void speechResultBecomesTheQuery() throws Exception {
        // Calls the result handler directly with request code 4000, RESULT_OK and a single
        // recognised phrase, which must become the submitted query.
        activity.onActivityResult(4000, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("android"))));
        awaitResults(2);
        assertTrue(searched("android"));
    }
}

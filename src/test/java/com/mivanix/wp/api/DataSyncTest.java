/*
 * Runs DataSync against the site and checks what it stores and reports. The listener appends each
 * finish code to codes: 0 after a full sync and -1 after a failure. The tests cover several paths:
 * a full sync into AppSettings, PrefHelper and the database; an unreachable site; an early failing
 * step; an HttpTask's executor shutting down after its request; and the update prompt started ten
 * seconds after a sync that reports a newer version code.
 */
package com.mivanix.wp.api;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mivanix.wp.SiteRule;
import com.mivanix.wp.api.request.HttpTask;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.util.PrefHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {
    @Rule
    public SiteRule siteRule = new SiteRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by every listener and callback in the test; its size shows how many times a finish
     * was reported.
     */
    private final List<Integer> codes = new ArrayList<>();

    private DataSync listened() {
        DataSync sync = new DataSync(app);
        sync.setListener(new DataSync.SyncListener() {
            @Override
            public void onSyncFinished(int code) {
                codes.add(code);
            }
        });
        return sync;
    }

    /**
     * Starts a sync with a recording listener and waits for the first finish code.
     */
    private void sync() throws Exception {
        listened().startSync();
        awaitCode();
    }

    private void awaitCode() throws Exception {
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return !codes.isEmpty();
            }
        });
    }

    @Test
    public void syncStoresSettingsListsAndTermRelationsThenCallsListenerOnce() throws Exception {
        sync();
        // One more second of main-looper time gives a second, late finish call the chance to
        // appear before the single call is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, codes.size());
        assertEquals(0, (int) codes.get(0));

        AppSettings settings = new AppSettings(app);
        assertEquals(siteRule.site.config().getString("app_title"), settings.getAppTitle());
        // The right-menu type of 3 and pref_screen_large turned false come from the site's config,
        // as does the home JSON containing banners.
        assertEquals(3, settings.getRightMenuType());
        assertFalse(PrefHelper.getBoolean(app, "pref_screen_large", true));
        assertTrue(PrefHelper.getString(app, PrefHelper.KEY_HOME, "").contains("banners"));

        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        // The site's data gives 5 items in menu 1, 7 categories and 30 posts, with post 40 read
        // first and carrying term relations.
        assertEquals(5, db.getMenuItems("menu=1", false).size());
        assertEquals(7, db.getCategories("").size());
        assertEquals(30, db.getPosts("").size());
        assertEquals(40, db.getPosts("").get(0).getId());
        assertFalse(db.getTermRelations("post_id=40").isEmpty());
        db.close();
    }

    @Test
    public void unreachableSiteGivesTheErrorCode() throws Exception {
        // With the site stopped, every request fails and the listener must get -1.
        siteRule.site.stop();
        sync();
        assertEquals(-1, (int) codes.get(0));
    }

    @Test
    public void aStepThatFailsBeforeTheOthersSucceedStillGivesTheErrorCode() throws Exception {
        siteRule.site.setFailing("/api/posts");
        final DataSync sync = listened();
        sync.startSync();
        // Sleeps for at most 15 seconds, until the main looper has work queued, which marks the
        // config's answer as waiting there.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
            Thread.sleep(10);
        // The config's answer waits on the main thread; holding the stand-in keeps the pages and
        // categories answers back until the posts step has failed.
        synchronized (siteRule.site) {
            // The test polls postsLoaded while still holding the lock; leaving the block releases
            // the held answers only after the posts step is done.
            SiteRule.await(new Callable<Boolean>() {
                public Boolean call() {
                    return sync.postsLoaded;
                }
            });
        }
        // Once the remaining steps finish, the code reported must still be -1 because of the
        // earlier posts failure.
        awaitCode();
        assertEquals(-1, (int) codes.get(0));
    }

    @Test
    public void aRequestsThreadEndsWithIt() throws Exception {
        // A single HttpTask for the config URL whose success callback records its code.
        HttpTask task = new HttpTask(app, UrlBuilder.getConfigUrl(app));
        task.setCallback(new HttpTask.ResponseCallback() {
            public void onSuccess(String data, int code) {
                codes.add(code);
            }

            public void onError(Exception ex, int code) {
            }
        });
        task.execute();
        awaitCode();
        // Reads the private executor; awaitTermination returns true only once the executor has
        // been shut down and its work has ended.
        assertTrue(((ExecutorService) ReflectionHelpers.getField(task, "executor")).awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    public void newerVersionOpensTheUpdateAddressTenSecondsAfterSync() throws Exception {
        // The config now reports version code "2", the case this test treats as newer than the
        // app's own.
        siteRule.site.config().put("latest_version_code", "2");
        sync();
        // Nothing is started after nine seconds; the tenth second brings a VIEW intent for the
        // site's /app.apk.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(siteRule.site.url() + "/app.apk", intent.getDataString());
    }

    @Test
    public void sameVersionOpensNothing() throws Exception {
        sync();
        // Eleven seconds is past the ten-second mark, so a prompt would have started by now if one
        // were due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

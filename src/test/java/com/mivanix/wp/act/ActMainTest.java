/*
 * Tests the section-based home ActMain under Robolectric. start syncs, builds the activity and
 * idles a second so the sections inflate. sections reads the content layout's children as ids in
 * order, and row gathers the post list sections and waits until the first two have items. The
 * tests check section order and tap actions, stored posts offline, the slide timer, the right
 * drawer closing after a post, and that slides, drawers and the floating menu work as on ActMain2.
 */
package com.mivanix.wp.act;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hamirat.wp2app6946919.R;
import com.mivanix.fab_pro.FloatingActionMenu;
import com.mivanix.wp.SiteRule;
import com.mivanix.wp.util.PrefHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {
    @Rule
    public SiteRule siteRule = new SiteRule();
    private final Application app = RuntimeEnvironment.getApplication();

    private ActMain start() throws Exception {
        SiteRule.sync(app);
        ActMain activity = Robolectric.buildActivity(ActMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** The ids of the home's sections, in the order they stand. */
    private static List<Integer> sections(ActMain activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.act_main_content_lnmain);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            View section = content.getChildAt(i);
            // A child with an id reports it. A child with no id counts as a header if it holds the
            // text view, and otherwise as a post list, so headers and lists get separate entries.
            ids.add(section.getId() != View.NO_ID ? section.getId() : section.findViewById(R.id.inflate_liner_txt) != null
                    ? R.id.inflate_liner_txt : R.id.inflate_recyclerview_reclist);
        }
        return ids;
    }

    private static RecyclerView row(final ActMain activity, int index) throws Exception {
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.act_main_content_lnmain);
        final List<RecyclerView> rows = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i).findViewById(R.id.inflate_recyclerview_reclist) != null)
                rows.add((RecyclerView) content.getChildAt(i).findViewById(R.id.inflate_recyclerview_reclist));
        // Waits on the first two lists even when index 0 is asked for, so fewer than two list
        // sections makes rows.get(1) throw.
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.get(0).getAdapter().getItemCount() > 0 && rows.get(1).getAdapter().getItemCount() > 0;
            }
        });
        return rows.get(index);
    }

    private static Intent started(ActMain activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sectionsShowInTheStoredOrderAndTheirTapsOpenByAction() throws Exception {
        ActMain activity = start();
        List<Integer> ids = sections(activity);
        // Skips the first two children and requires the rest in the stored order; the list's
        // string serves as the failure message.
        assertEquals(ids.subList(2, ids.size()).toString(), java.util.Arrays.asList(R.id.inflate_imageview_ln,
                R.id.inflate_liner_txt, R.id.inflate_recyclerview_reclist, R.id.inflate_liner_txt, R.id.inflate_recyclerview_reclist,
                R.id.inflate_baner_main_lnmain), ids.subList(2, ids.size()));
        assertEquals(10, row(activity, 0).getAdapter().getItemCount());
        assertEquals(8, row(activity, 1).getAdapter().getItemCount());

        // The image section opens post 40, the second banner image category 3, the third banner a
        // web page on the rule's site, and the more button category 1.
        activity.findViewById(R.id.inflate_imageview_img).performClick();
        Intent post = started(activity);
        assertEquals(ActViewPost.class.getName(), post.getComponent().getClassName());
        assertEquals(40, post.getIntExtra("id", 0));
        activity.findViewById(R.id.inflate_baner_main_img2).performClick();
        assertEquals(3, started(activity).getIntExtra("cat_id", 0));
        activity.findViewById(R.id.inflate_baner_main_img3).performClick();
        assertEquals(siteRule.site.url() + "/about", started(activity).getStringExtra(Act_Webview.EXTRA_URL));
        activity.findViewById(R.id.inflate_liner_btnmore).performClick();
        assertEquals(1, started(activity).getIntExtra("cat_id", 0));

        SiteRule.tapRow(row(activity, 0), 0);
        assertEquals(ActViewPost.class.getName(), started(activity).getComponent().getClassName());

        // With no active network, tapping the image section shows the offline toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.inflate_imageview_img).performClick();
        assertEquals(activity.getString(R.string.offline_mode), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheSiteUnreachableARowShowsItsCategorysStoredPosts() throws Exception {
        SiteRule.sync(app);
        siteRule.site.stop();
        ActMain activity = Robolectric.buildActivity(ActMain.class).setup().get();
        // Stopping the site after a sync makes the first list fall back on its category's stored
        // posts, six here against ten online.
        assertEquals(6, row(activity, 0).getAdapter().getItemCount());
    }

    @Test
    public void leavingStopsTheSlideTimer() throws Exception {
        SiteRule.sync(app);
        SiteRule.assertDestroyCancelsTheTimer(ActMain.class, "sliderTimer");
    }

    @Test
    public void aPostFromTheRightDrawerClosesThatDrawer() throws Exception {
        SiteRule.sync(app);
        // Right type 1 fills the right drawer with posts.
        PrefHelper.putJson(app, "{\"right_menu_type\":\"1\"}");
        ActMain activity = Robolectric.buildActivity(ActMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DrawerLayout drawers = (DrawerLayout) activity.findViewById(R.id.main_drawer_layout);
        View right = activity.findViewById(R.id.relativeLayout_right);
        // Opens the drawer without animation. After the tap, one second of looper time plus
        // computeScroll lets the close run to its end before the check.
        drawers.openDrawer(right, false);
        ((ListView) activity.findViewById(R.id.drawer_list_right)).performItemClick(null, 0, 0);
        assertEquals(ActViewPost.class.getName(), started(activity).getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawers.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawers.isDrawerOpen(right));
    }

    @Test
    public void slidesDoTheirActionsAndTheMenusWorkAsTheFeedHomes() throws Exception {
        ActMain activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.act_main_content_pager);
        // Two slides: slide 0 opens post 39. The pager moves to slide 1 and idles before that
        // slide is clicked, which opens category 2.
        assertEquals(2, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        assertEquals(39, started(activity).getIntExtra("id", 0));
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        pager.getChildAt(1).performClick();
        assertEquals(2, started(activity).getIntExtra("cat_id", 0));

        ListView right = (ListView) activity.findViewById(R.id.drawer_list_right);
        // The drawers match ActMain2's counts: five left items, and three right categories where
        // item 0 drills into two.
        assertEquals(5, ((ListView) activity.findViewById(R.id.drawer_list_left)).getAdapter().getCount());
        assertEquals(3, right.getAdapter().getCount());
        right.performItemClick(null, 0, 0);
        assertEquals(2, right.getAdapter().getCount());

        FloatingActionMenu fab = (FloatingActionMenu) activity.findViewById(R.id.fab_search);
        // Children are read straight from the menu, counting its own button at index 0; child 3
        // opens a post.
        assertTrue(fab.getChildCount() > 5);
        fab.getChildAt(3).performClick();
        assertEquals(ActViewPost.class.getName(), started(activity).getComponent().getClassName());
    }
}

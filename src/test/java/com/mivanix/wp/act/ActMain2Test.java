/*
 * Tests the feed home ActMain2 under Robolectric. start syncs the site, lays JSON settings over
 * the stored ones, and returns only once the feed has rows; each test then drives views and reads
 * the next started intent. A test that needs different settings writes them and builds a new
 * activity, because settings are read at setup. The tests cover feed paging through the outer
 * scroll view, stored posts offline, the slider and its timer, drawer types, the floating menu's
 * types and positions, and the banner ad holder.
 */
package com.mivanix.wp.act;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.hamirat.wp2app6946919.R;
import com.mivanix.fab_pro.FloatingActionButton;
import com.mivanix.fab_pro.FloatingActionMenu;
import com.mivanix.wp.SiteRule;
import com.mivanix.wp.adapter.PostListAdapter;
import com.mivanix.wp.util.PrefHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActMain2Test {
    @Rule
    public SiteRule siteRule = new SiteRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Syncs, applies the given settings over the site's and opens the feed home once its first page shows. */
    private ActMain2 start(String settings) throws Exception {
        SiteRule.sync(app);
        // Written after the sync so these values override what the sync stored; "{}" keeps the
        // site's own settings.
        PrefHelper.putJson(app, settings);
        final ActMain2 activity = Robolectric.buildActivity(ActMain2.class).setup().get();
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return feed(activity).getAdapter().getItemCount() > 0;
            }
        });
        // Once rows exist, a further second of looper time lets the first page, slider and menu
        // settle before tests read views.
        idle();
        return activity;
    }

    private static void idle() {
        // Moves the main looper clock forward one second, running delayed posts and animations due
        // in that span that a plain idle() would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static RecyclerView feed(ActMain2 activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerview_main_post);
    }

    private static FloatingActionMenu fab(ActMain2 activity) {
        return (FloatingActionMenu) activity.findViewById(R.id.fab_search);
    }

    /** The buttons added under the menu button. */
    private static List<FloatingActionButton> fabButtons(ActMain2 activity) {
        List<FloatingActionButton> buttons = new ArrayList<>();
        // Starts at 1 to skip child 0, which the menu-button tests click directly, and keeps only
        // FloatingActionButton children. Index 0 of the result is therefore the first added item.
        for (int i = 1; i < fab(activity).getChildCount(); i++)
            if (fab(activity).getChildAt(i) instanceof FloatingActionButton)
                buttons.add((FloatingActionButton) fab(activity).getChildAt(i));
        return buttons;
    }

    private static Intent started(ActMain2 activity) {
        // Each call takes the next recorded launch, so successive calls read successive intents in
        // order.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String startedClass(ActMain2 activity) {
        return started(activity).getComponent().getClassName();
    }

    @Test
    public void feedShowsThePostsInTheSiteListStyleAndTheBottomLoadsTheNextPage() throws Exception {
        final ActMain2 activity = start("{}");
        assertEquals(30, feed(activity).getAdapter().getItemCount());
        // The first page holds 30 rows, and with "{}" the site's list style gives PostListAdapter.
        assertEquals(PostListAdapter.class, feed(activity).getAdapter().getClass());
        NestedScrollView scroll = (NestedScrollView) activity.findViewById(R.id.act_main_content_nestedScroll);
        // The feed sits inside a NestedScrollView, so paging is triggered by scrolling that view.
        // Its content height minus its own height is the largest scroll offset, which is its
        // bottom.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                // 40 rows means the second page added 10.
                return feed(activity).getAdapter().getItemCount() == 40;
            }
        });
        assertTrue(siteRule.site.requests().contains("/api/posts?count=30&offset=30&cats="));
    }

    @Test
    public void unreachableSiteShowsTheStoredPosts() throws Exception {
        // The sync stores posts first; stopping the site then makes the screen fall back on those
        // 30 stored rows.
        SiteRule.sync(app);
        siteRule.site.stop();
        final ActMain2 activity = Robolectric.buildActivity(ActMain2.class).setup().get();
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return feed(activity).getAdapter().getItemCount() == 30;
            }
        });
        assertEquals(View.VISIBLE, feed(activity).getVisibility());
    }

    @Test
    public void withNothingStoredAndNoSiteTheListAndMenuButtonHide() throws Exception {
        // With no sync nothing is stored, so the screen has nothing to show and sets both the feed
        // and the menu button INVISIBLE.
        siteRule.site.stop();
        final ActMain2 activity = Robolectric.buildActivity(ActMain2.class).setup().get();
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return feed(activity).getVisibility() == View.INVISIBLE;
            }
        });
        assertEquals(View.INVISIBLE, fab(activity).getVisibility());
    }

    @Test
    public void slidesShowWithTheIndicatorAdvanceAndWrap() throws Exception {
        final ActMain2 activity = start("{}");
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.act_main_content_pager);
        // The synced slider has three slides. Waiting for pages 1, 2 and then 0 checks that the
        // timer steps one page at a time and wraps from the last slide back to the first.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator).getVisibility());
        for (final int page : new int[]{1, 2, 0}) {
            SiteRule.await(new Callable<Boolean>() {
                public Boolean call() {
                    return pager.getCurrentItem() == page;
                }
            });
        }
    }

    @Test
    public void leavingStopsTheSlideTimer() throws Exception {
        SiteRule.sync(app);
        // Passes the name of the activity's timer field, which here is "timer".
        SiteRule.assertDestroyCancelsTheTimer(ActMain2.class, "timer");
    }

    @Test
    public void oneSlideShowsNoIndicatorAndNoneHidesTheSlider() throws Exception {
        // The slider value is a JSON string nested inside the settings JSON, hence the double
        // escaping; it holds one slide with an empty image.
        ActMain2 activity = start("{\"slider\":\"[{\\\"id\\\":40,\\\"title\\\":\\\"x\\\",\\\"image\\\":\\\"\\\"}]\"}");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.indicator).getVisibility());
        // An empty slider value sets the whole pager holder GONE, while one slide hides only the
        // indicator.
        PrefHelper.putString(app, PrefHelper.KEY_SLIDER, "");
        activity = Robolectric.buildActivity(ActMain2.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.act_main_content_rl_pager).getVisibility());
    }

    @Test
    public void drawersFillByTheirTypeAndTheCategoryDrawerDrillsDownAndClimbs() throws Exception {
        // Left type 2 lists five items and right type 3 three top categories.
        ActMain2 activity = start("{\"left_menu_type\":\"2\",\"right_menu_type\":\"3\"}");
        ListView left = (ListView) activity.findViewById(R.id.drawer_list_left);
        ListView right = (ListView) activity.findViewById(R.id.drawer_list_right);
        assertEquals(5, left.getAdapter().getCount());
        assertEquals(3, right.getAdapter().getCount());

        // Tapping top item 0 drills into its two children and shows the footer, which opens
        // ActFilter for the category drilled into, id 1.
        right.performItemClick(null, 0, 0);
        assertEquals(2, right.getAdapter().getCount());
        View footer = activity.findViewById(R.id.textView_list_footer_right);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        Intent filter = started(activity);
        assertEquals(ActFilter.class.getName(), filter.getComponent().getClassName());
        assertEquals(1, filter.getIntExtra("cat_id", 0));

        // Back climbs to the three top items and hides the footer again.
        activity.findViewById(R.id.textView_back_list_right).performClick();
        assertEquals(3, right.getAdapter().getCount());
        assertEquals(View.GONE, footer.getVisibility());

        // Top item 2 opens its category, id 7, directly instead of drilling.
        right.performItemClick(null, 2, 0);
        assertEquals(7, started(activity).getIntExtra("cat_id", 0));
    }

    @Test
    public void aTypeWithoutAListLocksItsDrawerAndItsIconActs() throws Exception {
        // Types 4 and 7 give no drawer list, so both drawers are locked closed and each action bar
        // icon acts itself: 4 opens search and 7 starts a chooser. A second activity shows that
        // type 5 finishes.
        ActMain2 activity = start("{\"left_menu_type\":\"4\",\"right_menu_type\":\"7\"}");
        DrawerLayout drawers = (DrawerLayout) activity.findViewById(R.id.main_drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawers.getDrawerLockMode(activity.findViewById(R.id.relativeLayout_left)));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawers.getDrawerLockMode(activity.findViewById(R.id.relativeLayout_right)));
        activity.getSupportActionBar().getCustomView().findViewById(R.id.linearLayout_left_icon).performClick();
        assertEquals(ActSearch.class.getName(), startedClass(activity));
        activity.getSupportActionBar().getCustomView().findViewById(R.id.linearLayout_right_icon).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started(activity).getAction());

        PrefHelper.putJson(app, "{\"left_menu_type\":\"5\"}");
        activity = Robolectric.buildActivity(ActMain2.class).setup().get();
        activity.getSupportActionBar().getCustomView().findViewById(R.id.linearLayout_left_icon).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void floatingMenuButtonsFollowTheMenuOrTheTopCategories() throws Exception {
        // fab_type 2 builds five buttons, and the first has the expected label and phone icon.
        ActMain2 activity = start("{\"fab_type\":\"2\"}");
        List<FloatingActionButton> buttons = fabButtons(activity);
        assertEquals(5, buttons.size());
        assertEquals("تماس تلفنی", buttons.get(0).getLabelText());
        assertEquals(R.drawable.ic_phone_dark, shadowOf(buttons.get(0).getDrawable()).getCreatedFromResId());

        // fab_type 3 builds three buttons, and the second opens category 2.
        PrefHelper.putJson(app, "{\"fab_type\":\"3\"}");
        activity = Robolectric.buildActivity(ActMain2.class).setup().get();
        buttons = fabButtons(activity);
        assertEquals(3, buttons.size());
        buttons.get(1).performClick();
        assertEquals(2, started(activity).getIntExtra("cat_id", 0));
    }

    @Test
    public void menuItemActionsOneToNine() throws Exception {
        // Nine taps across two menu types reach the post, web page, category and search actions
        // here, then dial, SMS, chooser, category and finish below.
        ActMain2 activity = start("{\"fab_type\":\"1\"}");
        List<FloatingActionButton> buttons = fabButtons(activity);
        buttons.get(0).performClick();
        Intent post = started(activity);
        assertEquals(ActViewPost.class.getName(), post.getComponent().getClassName());
        assertEquals("appPost", post.getStringExtra("parentList"));
        buttons.get(2).performClick();
        // The web page item's URL lies on the rule's site.
        assertEquals(siteRule.site.url() + "/about", started(activity).getStringExtra(Act_Webview.EXTRA_URL));
        buttons.get(3).performClick();
        assertEquals(1, started(activity).getIntExtra("cat_id", 0));
        buttons.get(4).performClick();
        assertEquals(ActSearch.class.getName(), startedClass(activity));

        PrefHelper.putJson(app, "{\"fab_type\":\"2\"}");
        activity = Robolectric.buildActivity(ActMain2.class).setup().get();
        buttons = fabButtons(activity);
        buttons.get(0).performClick();
        Intent dial = started(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02112345678", dial.getDataString());
        buttons.get(1).performClick();
        assertEquals("sms:09121234567", started(activity).getDataString());
        buttons.get(2).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started(activity).getAction());
        buttons.get(4).performClick();
        assertEquals(2, started(activity).getIntExtra("cat_id", 0));
        // The finishing button is tapped last, since the activity ends after it.
        buttons.get(3).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuButtonOfTypesFourFiveAndSevenActsDirectly() throws Exception {
        ActMain2 activity = start("{\"fab_type\":\"4\"}");
        // Child 0 is the menu button itself; with types 4, 7 and 5 a click on it acts directly:
        // search, chooser and finish in turn.
        fab(activity).getChildAt(0).performClick();
        assertEquals(ActSearch.class.getName(), startedClass(activity));
        PrefHelper.putJson(app, "{\"fab_type\":\"7\"}");
        activity = Robolectric.buildActivity(ActMain2.class).setup().get();
        fab(activity).getChildAt(0).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started(activity).getAction());
        PrefHelper.putJson(app, "{\"fab_type\":\"5\"}");
        activity = Robolectric.buildActivity(ActMain2.class).setup().get();
        fab(activity).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void positionsPlaceOrHideTheMenuAndScrollingHidesAndShowsIt() throws Exception {
        // Indexed by fab_position minus one. For example, position 3 reads TOP|LEFT.
        int[] gravities = {Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT};
        ActMain2 activity = start("{}");
        // Each pass builds a new activity, so the loop ends holding the position 4 activity, which
        // the scroll checks below use.
        for (int position = 1; position <= 4; position++) {
            PrefHelper.putJson(app, "{\"fab_position\":\"" + position + "\"}");
            activity = Robolectric.buildActivity(ActMain2.class).setup().get();
            assertEquals(gravities[position - 1], ((FrameLayout.LayoutParams) fab(activity).getLayoutParams()).gravity);
        }
        NestedScrollView scroll = (NestedScrollView) activity.findViewById(R.id.act_main_content_nestedScroll);
        idle();
        // Scrolling down to 100 shifts the menu by minus its height; scrolling back up to 50
        // returns it to 0. The 0.5 delta allows for float rounding.
        scroll.scrollTo(0, 100);
        idle();
        assertEquals(-fab(activity).getHeight(), fab(activity).getTranslationY(), 0.5);
        scroll.scrollTo(0, 50);
        idle();
        assertEquals(0, fab(activity).getTranslationY(), 0.5);

        // Position 5 matches none of the four gravities and hides the menu.
        PrefHelper.putJson(app, "{\"fab_position\":\"5\"}");
        activity = Robolectric.buildActivity(ActMain2.class).setup().get();
        assertEquals(View.INVISIBLE, fab(activity).getVisibility());
    }

    private static Bitmap draw(View view) {
        // Renders the view at its laid-out size; a view with zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bannerAdOnAddsTheStandInBannerAndShowsItsFailureNoticeOffRemovesTheHolder() throws Exception {
        ActMain2 activity = start("{\"banner_ad_enabled\":true}");
        View holder = activity.findViewById(R.id.act_main_rl_banner_ad_view);
        View notice = activity.findViewById(R.id.act_main_txt_banner_alert);
        assertEquals(2, ((android.view.ViewGroup) holder).getChildCount());
        // The notice's text must begin with the expected failure message.
        assertTrue(((android.widget.TextView) notice).getText().toString().startsWith("مشکل در نمایش تبلیغ"));
        Bitmap shown = draw(holder);
        Bitmap text = draw(notice);
        // The holder's rendering, cropped to the notice's bounds, must equal the notice drawn
        // alone, so the notice shows on top and nothing covers it.
        assertTrue(text.sameAs(Bitmap.createBitmap(shown, notice.getLeft(), notice.getTop(), notice.getWidth(), notice.getHeight())));
        PrefHelper.putJson(app, "{\"banner_ad_enabled\":false}");
        activity = Robolectric.buildActivity(ActMain2.class).setup().get();
        // Turning the setting off sets the holder GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.act_main_rl_banner_ad_view).getVisibility());
    }
}

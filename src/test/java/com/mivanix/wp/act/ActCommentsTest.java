/*
 * Tests the comments screen against the site server that SiteRule starts. Before each test, posts
 * 40 and 39 are saved to the app database, and start opens the screen with a post id and a comment
 * status as extras. The tests check that online comments are fetched and stored, and that stored
 * comments show offline without requests. They also check that the listing and sending settings
 * and the post status govern the list and the add button. Finally, the send dialog must post valid
 * input and reject a bad name, email or text, each with its own toast.
 */
package com.mivanix.wp.act;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.hamirat.wp2app6946919.R;
import com.mivanix.wp.SiteRule;
import com.mivanix.wp.api.JsonParser;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.util.PrefHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActCommentsTest {
    @Rule
    public SiteRule siteRule = new SiteRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storePost() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        // Stores two posts whose ids, 40 and 39, are the ones the tests open the screen for.
        db.savePosts(JsonParser.parsePosts("[{\"id\":40,\"title\":\"پست\"},{\"id\":39,\"title\":\"دیگر\"}]"));
        db.close();
    }

    private ActComments start(int postId, String status) {
        return Robolectric.buildActivity(ActComments.class, new Intent(app, ActComments.class)
                .putExtra("id", postId).putExtra("commentStatus", status)).setup().get();
    }

    private static RecyclerView list(ActComments activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerview_comment);
    }

    private void goOffline() {
        // Clearing the active network makes the device appear offline to ConnectivityManager.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void onlineCommentsShowAndAreStored() throws Exception {
        final ActComments activity = start(40, "open");
        // Comments arrive from a request on another thread, so the looper runs until the adapter
        // holds the three comments the server gives for post 40.
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return list(activity).getAdapter().getItemCount() == 3;
            }
        });
        // The exact query shows the screen asks for up to 100 comments starting at offset 0.
        assertTrue(siteRule.site.requests().contains("/api/comments?post=40&count=100&offset=0"));
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        // The fetched comments are saved as well and can be found by their comment_post_id column.
        assertEquals(3, db.getComments("comment_post_id=40").size());
        db.close();
    }

    @Test
    public void offlineTheStoredCommentsShow() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        // The comments are saved for post 39 before going offline, so the list can only be filled
        // from the database.
        db.saveComments(JsonParser.parseComments("[{\"id\":1,\"content\":\"a\"},{\"id\":2,\"content\":\"b\"}]", 39));
        db.close();
        goOffline();
        ActComments activity = start(39, "open");
        // No wait is used here; the test expects the stored comments to be in the adapter by the
        // time setup returns.
        assertEquals(2, list(activity).getAdapter().getItemCount());
        // An empty request log shows the offline path never reached the server.
        assertTrue(siteRule.site.requests().isEmpty());
    }

    @Test
    public void listingOffShowsTheNoticeAndLoadsNothing() throws Exception {
        // putJson stores this false value as a boolean under comment_list_enabled, in the same
        // form as the site's settings.
        PrefHelper.putJson(app, "{\"comment_list_enabled\":false}");
        ActComments activity = start(40, "open");
        assertEquals(activity.getString(R.string.hiden_comment), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertTrue(siteRule.site.requests().isEmpty());
    }

    @Test
    public void addButtonFollowsTheSendSettingAndThePostStatus() throws Exception {
        // The test expects the button to show for the status "Open" in capitals. It expects the
        // button hidden for "closed", and hidden for an open post once the send setting is off.
        assertEquals(View.VISIBLE, start(40, "Open").findViewById(R.id.toolbar_add_comment_act_comment).getVisibility());
        assertEquals(View.INVISIBLE, start(40, "closed").findViewById(R.id.toolbar_add_comment_act_comment).getVisibility());
        PrefHelper.putJson(app, "{\"comment_send_enabled\":false}");
        assertEquals(View.INVISIBLE, start(40, "open").findViewById(R.id.toolbar_add_comment_act_comment).getVisibility());
    }

    private void send(ActComments activity, String name, String email, String content) {
        activity.findViewById(R.id.toolbar_add_comment_act_comment).performClick();
        // The add button opens a dialog, and the most recently shown dialog is the one filled in.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_comment_dialog_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.editText_comment_dialog_email)).setText(email);
        ((EditText) dialog.findViewById(R.id.editText_comment_dialog_commentContent)).setText(content);
        dialog.findViewById(R.id.button_comment_send).performClick();
    }

    @Test
    public void validCommentReachesTheSiteAndSentShows() throws Exception {
        final ActComments activity = start(39, "open");
        // Non-Latin name and text are used to check that such input is accepted and reaches the
        // server unchanged.
        send(activity, "علی", "ali@example.com", "نظر خوب");
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                // Sending finishes off the main thread, so the wait ends only once the success
                // toast is the latest toast.
                return activity.getString(R.string.sendSuccessfully).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The last comment the server holds must carry the text that was sent.
        assertEquals("نظر خوب", siteRule.site.comments().getJSONObject(siteRule.site.comments().length() - 1).getString("content"));
    }

    @Test
    public void invalidInputStopsWithItsOwnNoticeAndSendsNothing() throws Exception {
        ActComments activity = start(39, "open");
        // Each call changes one field: a one-letter name, an email with no dot after the at sign,
        // an email without an at sign, and a two-letter text. Each must produce its own toast.
        send(activity, "ع", "ali@example.com", "نظر خوب");
        assertEquals(activity.getString(R.string.incorrectName), ShadowToast.getTextOfLatestToast());
        send(activity, "علی", "a@b", "نظر خوب");
        assertEquals(activity.getString(R.string.incorrectEmail), ShadowToast.getTextOfLatestToast());
        send(activity, "علی", "ali.example.com", "نظر خوب");
        assertEquals(activity.getString(R.string.incorrectEmail), ShadowToast.getTextOfLatestToast());
        send(activity, "علی", "ali@example.com", "نه");
        assertEquals(activity.getString(R.string.incorrectText), ShadowToast.getTextOfLatestToast());
        // No request path may start with the send endpoint, so none of the four attempts reached
        // the server.
        for (String request : siteRule.site.requests())
            assertFalse(request, request.startsWith("/api/comment/send"));
    }
}

/*
 * Checks how the post screen fills itself from intent extras. The cases are a list post passed as
 * JSON, a menu page with its own content, a menu item that names a post already stored, and a
 * notified post id absent from the database, which must be fetched. The parentList extra tells
 * ActViewPost which source to read. Depending on the source, the comments and gallery views either
 * start ActComments and ActGallery or are hidden.
 */
package com.mivanix.wp.act;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.hamirat.wp2app6946919.R;
import com.mivanix.wp.SiteRule;
import com.mivanix.wp.api.JsonParser;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.data.MenuItem2;
import com.mivanix.wp.data.Post;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActViewPostTest {
    @Rule
    public SiteRule siteRule = new SiteRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The intent is handed to the builder so its extras are in place when onCreate reads them.
     */
    private ActViewPost start(Intent intent) {
        return Robolectric.buildActivity(ActViewPost.class, intent).setup().get();
    }

    /**
     * Reads a TextView's text as a plain string for comparisons.
     */
    private static String text(ActViewPost activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listPostShowsAndOpensItsCommentsAndGallery() throws Exception {
        // The parsed post is serialised back with Post.toJson, giving the activity the same JSON
        // form it reads for ext_json_post. Its two images point at the site's own image paths.
        Post post = JsonParser.parsePosts("[{\"id\":7,\"title\":\"عنوان\",\"content\":\"<p>متن</p>\",\"comment_status\":\"open\","
                + "\"images\":[\"" + siteRule.site.url() + "/images/red.png\",\"" + siteRule.site.url() + "/images/blue.png\"]}]").get(0);
        ActViewPost activity = start(new Intent(app, ActViewPost.class).putExtra("id", 7).putExtra("parentList", "mainPost")
                .putExtra("ext_json_post", Post.toJson(post).toString()).putExtra("commentCount", 2));
        assertEquals("عنوان", text(activity, R.id.view_post_title));
        // Compared after trimming, so only the paragraph's text counts and not whitespace around
        // the rendered markup.
        assertEquals("متن", text(activity, R.id.view_post_content).trim());
        // The commentCount extra of 2 must show up in the comments label.
        assertTrue(text(activity, R.id.view_post_comments).contains("2"));

        // Clicking the comments view passes on the post id and its comment_status.
        activity.findViewById(R.id.view_post_comments).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActComments.class.getName(), comments.getComponent().getClassName());
        assertEquals(7, comments.getIntExtra("id", 0));
        assertEquals("open", comments.getStringExtra("commentStatus"));

        // Clicking the gallery passes the post's full image list and its title.
        activity.findViewById(R.id.view_post_gallery).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActGallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals(post.getImages(), gallery.getStringArrayListExtra("images"));
        assertEquals("عنوان", gallery.getStringExtra("title"));
    }

    @Test
    public void menuPageShowsWithoutCommentsOrGallery() throws Exception {
        // A type-2 menu item carries its own title and content, so it shows like a page with no
        // comments or gallery.
        MenuItem2 page = MenuItem2.fromJson(new JSONObject("{\"id\":12,\"menu\":1,\"type\":2,\"title\":\"درباره\",\"content\":\"ما\"}"));
        ActViewPost activity = start(new Intent(app, ActViewPost.class).putExtra("id", 12).putExtra("parentList", "appPost")
                .putExtra("ext_json_post", MenuItem2.toJson(page).toString()));
        assertEquals("درباره", text(activity, R.id.view_post_title));
        assertEquals("ما", text(activity, R.id.view_post_content).trim());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.view_post_comments).getVisibility());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.view_post_gallery).getVisibility());
    }

    @Test
    public void notifiedPostMissingFromTheStoreIsFetchedShownAndStored() throws Exception {
        // No ext_json_post is given, so the post must be fetched; the test polls until a title
        // appears.
        final ActViewPost activity = start(new Intent(app, ActViewPost.class).putExtra("id", 40).putExtra("parentList", "notification"));
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return text(activity, R.id.view_post_title).length() > 0;
            }
        });
        // The fetch uses the id in the query string, and the title read back from the database
        // must match the one shown, which proves the post was stored.
        assertTrue(siteRule.site.requests().contains("/api/posts?id=40"));
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        assertEquals(db.getPosts("post_id=40").get(0).getTitle(), text(activity, R.id.view_post_title));
        db.close();
    }

    @Test
    public void menuPostItemShowsThePostItNamesWithItsCommentCount() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        // Post 40 is saved with a comment_count of 3 before the screen opens, so the menu item can
        // resolve it from the store.
        db.savePosts(JsonParser.parsePosts("[{\"id\":40,\"title\":\"پست چهلم\",\"content\":\"x\",\"comment_count\":3}]"));
        db.close();
        // A type-1 menu item whose value is "40" names that stored post, so the screen shows the
        // post's title rather than the item's.
        MenuItem2 item = MenuItem2.fromJson(new JSONObject("{\"id\":11,\"menu\":1,\"type\":1,\"title\":\"منو\",\"value\":\"40\"}"));
        ActViewPost activity = start(new Intent(app, ActViewPost.class).putExtra("id", 11).putExtra("parentList", "appPost")
                .putExtra("ext_json_post", MenuItem2.toJson(item).toString()));
        assertEquals("پست چهلم", text(activity, R.id.view_post_title));
        // The label is the comments string formatted with the stored count of 3.
        assertEquals(app.getString(R.string.comments, 3), text(activity, R.id.view_post_comments));
    }
}

/*
 * Checks that opening a OneSignal notification makes the application start a screen chosen by the
 * payload's action field. Action "2" opens ActViewPost for the post id with parentList
 * "notification". Action "1" opens Act_Webview at the given address. Action "3" opens ActFilter
 * for the category id. open delivers each payload and returns the intent the application then
 * started.
 */
package com.mivanix.wp.api;

import android.app.Application;
import android.content.Intent;

import com.mivanix.wp.act.ActFilter;
import com.mivanix.wp.act.ActViewPost;
import com.mivanix.wp.act.Act_Webview;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WpApplicationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent open(String data) throws Exception {
        // Each call removes the intent it returns, so the three checks below only see their own
        // starts.
        OneSignal.deliverOpenedNotification("", new JSONObject(data));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedNotificationOpensThePostTheWebPageOrTheCategoryByItsAction() throws Exception {
        // Makes sure Robolectric built the app's own WpApplication, whose notification handling
        // the rest of the test relies on.
        assertTrue(app instanceof WpApplication);
        Intent post = open("{\"action\":\"2\",\"value\":\"40\"}");
        assertEquals(ActViewPost.class.getName(), post.getComponent().getClassName());
        assertEquals(40, post.getIntExtra("id", 0));
        assertEquals("notification", post.getStringExtra("parentList"));

        Intent page = open("{\"action\":\"1\",\"value\":\"http://127.0.0.1/about\"}");
        assertEquals(Act_Webview.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/about", page.getStringExtra(Act_Webview.EXTRA_URL));

        Intent category = open("{\"action\":\"3\",\"value\":\"2\"}");
        assertEquals(ActFilter.class.getName(), category.getComponent().getClassName());
        assertEquals(2, category.getIntExtra("cat_id", 0));
    }
}

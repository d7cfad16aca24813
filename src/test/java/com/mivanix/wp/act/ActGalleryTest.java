/*
 * Opens ActGallery with three image URLs on the rule's site. It checks that the ViewPager and the
 * thumbnail Gallery strip hold the same three items, follow each other's selection in both
 * directions, and that the close text ends the activity.
 */
package com.mivanix.wp.act;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Gallery;

import com.hamirat.wp2app6946919.R;
import com.mivanix.wp.SiteRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActGalleryTest {
    @Rule
    public SiteRule siteRule = new SiteRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pagerAndStripShowTheImagesInStepAndCloseLeaves() {
        // Building the URLs from the rule's site sends the image fetches to its local server.
        String url = siteRule.site.url() + "/images/";
        ArrayList<String> images = new ArrayList<>(Arrays.asList(url + "red.png", url + "blue.png", url + "green.png"));
        ActGallery activity = Robolectric.buildActivity(ActGallery.class, new Intent(app, ActGallery.class)
                .putStringArrayListExtra("images", images).putExtra("title", "گالری")).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.actgallery_view_pager);
        Gallery strip = (Gallery) activity.findViewById(R.id.actgallery_gallery);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, strip.getCount());

        // Idling after each change runs the selection callbacks. The strip must follow the pager
        // to item 2, then the pager must follow the strip back to item 1.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, strip.getSelectedItemPosition());

        strip.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());

        activity.findViewById(R.id.textview_ActGallery_close).performClick();
        // isFinishing turns true once finish() has been called, so the close click must end the
        // activity.
        assertTrue(activity.isFinishing());
    }
}

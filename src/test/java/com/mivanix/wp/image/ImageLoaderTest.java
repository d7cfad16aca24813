/*
 * Checks ImageLoader and AnimatedImageLoader against images served by the site. A loaded image
 * must be the very bitmap held in memoryCache and must also be written to FileCache. The animated
 * loader must clear the view's animation once the image shows and must not hand one view another
 * view's image. A failing address must show the img_broken drawable.
 */
package com.mivanix.wp.image;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.hamirat.wp2app6946919.R;
import com.mivanix.wp.SiteRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Rule
    public SiteRule siteRule = new SiteRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loadedImageIsCachedAndShown() throws Exception {
        final ImageLoader loader = new ImageLoader(app);
        final ImageView view = new ImageView(app);
        final String url = siteRule.site.url() + "/images/red.png";
        loader.display(url, view);
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return view.getDrawable() instanceof BitmapDrawable;
            }
        });
        // assertSame proves the view shows the cached bitmap instance itself, not merely an equal
        // image.
        assertSame(loader.memoryCache.get(url), ((BitmapDrawable) view.getDrawable()).getBitmap());
        // The image must also have been written to a non-empty file in the file cache.
        assertTrue(new FileCache(app).getFile(url).length() > 0);
    }

    /**
     * Waits until the view shows exactly the bitmap cached for url, compared by identity, which
     * rules out a view still showing some other image.
     */
    private static void awaitShown(final AnimatedImageLoader loader, final ImageView view, final String url) throws Exception {
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return view.getDrawable() instanceof BitmapDrawable && loader.memoryCache.get(url) != null
                        && ((BitmapDrawable) view.getDrawable()).getBitmap() == loader.memoryCache.get(url);
            }
        });
    }

    @Test
    public void spinningLoaderStopsOnTheShownImageAndTouchesNoOtherView() throws Exception {
        AnimatedImageLoader loader = new AnimatedImageLoader(app);
        ImageView first = new ImageView(app), second = new ImageView(app);
        String red = siteRule.site.url() + "/images/red.png", blue = siteRule.site.url() + "/images/blue.png";
        // After the red image shows, no animation is left on the view.
        loader.display(red, second, 1);
        awaitShown(loader, second, red);
        assertNull(second.getAnimation());

        // Two loads run at once on different views; once blue shows on the first view, the second
        // must still hold the cached red bitmap.
        loader.display(blue, first, 1);
        loader.display(red, second, 1);
        awaitShown(loader, first, blue);
        assertSame(loader.memoryCache.get(red), ((BitmapDrawable) second.getDrawable()).getBitmap());
    }

    @Test
    public void failingAddressShowsTheBrokenImage() throws Exception {
        final ImageView view = new ImageView(app);
        // The site does not serve none.png, so the loader ends by setting img_broken.
        new ImageLoader(app).display(siteRule.site.url() + "/images/none.png", view);
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return view.getDrawable() != null;
            }
        });
        // The shadow records which resource the drawable was created from, which identifies the
        // broken-image drawable.
        assertTrue(shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.img_broken);
    }
}

/*
 * Walks the app's start-up as a test. It launches the launcher intent's activity, runs the main
 * looper for three seconds and saves a screenshot. If that activity is finishing, it waits for the
 * activity it started and repeats with that intent. The loop ends at the first activity that is
 * not finishing, and each image file is numbered by its place in the chain.
 */
package com.mivanix.wp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, against the site stand-in: the launcher activity, then each
 * screen it opens until the home screen, with a screenshot of each under target/screenshots/.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public SiteRule siteRule = new SiteRule();

    @Test
    public void startTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, so a check for this permission passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 1; intent != null; screen++) {
            final Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Three seconds of looper time let tasks posted with a delay of up to three seconds
            // run before the screenshot and the finishing check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            screenshot(activity, screen + "-" + activity.getClass().getSimpleName());
            // A one-slot array is used because the anonymous Callable can't assign a local
            // variable. It stays null when the activity is not finishing, which ends the loop.
            final Intent[] next = new Intent[1];
            if (activity.isFinishing())
                SiteRule.await(new Callable<Boolean>() {
                    public Boolean call() {
                        next[0] = shadowOf(activity).getNextStartedActivity();
                        return next[0] != null;
                    }
                });
            intent = next[0];
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is drawn into an ARGB bitmap of its laid-out size; the native graphics
        // mode makes this drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        // mkdirs creates target/screenshots on first use; the path is relative to the working
        // directory.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file);
    }
}

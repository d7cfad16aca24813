package com.mivanix.wp;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.wp.api.DataSync;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import site.SiteServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the site stand-in for a test and points the app's site setting at it. */
public class SiteRule extends ExternalResource {
    public SiteServer site;

    @Override
    protected void before() throws ClassNotFoundException {
        // The design library keeps its snackbar queue in a static that outlives a test's activities.
        ReflectionHelpers.setStaticField(Class.forName("android.support.design.widget.SnackbarManager"), "sSnackbarManager", null);
        site = SiteServer.start();
        System.setProperty("site.url", site.url());
    }

    @Override
    protected void after() {
        // The homes' slide timers tick on after a test; a tick's layout pass in the next test's set-up,
        // before Robolectric has its activity thread, throws there.
        for (Stage stage : Stage.values())
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))
                for (Field field : activity.getClass().getDeclaredFields())
                    if (field.getType() == Timer.class) {
                        Timer timer = ReflectionHelpers.getField(activity, field.getName());
                        if (timer != null)
                            timer.cancel();
                    }
        site.stop();
        System.clearProperty("site.url");
    }

    /** Runs the main looper until the condition holds (the app's requests run on their own threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Opens the home once its slide timer runs, then fails unless destroying it cancels the timer. */
    public static void assertDestroyCancelsTheTimer(Class<? extends Activity> home, final String timerField) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(home).setup();
        final Activity activity = controller.get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ReflectionHelpers.getField(activity, timerField) != null;
            }
        });
        controller.destroy();
        try {
            // A cancelled timer takes no new task.
            ((Timer) ReflectionHelpers.getField(activity, timerField)).schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
            fail("the timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    /** Runs the app's sync against the stand-in and waits for it. */
    public static void sync(Context context) throws Exception {
        final List<Integer> codes = new ArrayList<>();
        DataSync sync = new DataSync(context);
        sync.setListener(new DataSync.SyncListener() {
            @Override
            public void onSyncFinished(int code) {
                codes.add(code);
            }
        });
        sync.startSync();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !codes.isEmpty();
            }
        });
    }

    /** Taps the list's row at this child index, as a finger would. */
    public static void tapRow(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** True when a shown text view under the root holds this text (a snackbar's, for one). */
    public static boolean showsText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (showsText(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }
}

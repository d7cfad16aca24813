/*
 * Covers the splash screen's start-up. It checks the READ_PHONE_STATE permission, syncs with the
 * site, then starts ActMain or ActMain2 depending on the site's home config. Two further cases are
 * an optional splash-image delay, which back can cut short, and a blocking dialog shown when the
 * permission is denied. start grants or withholds the permission before building the activity,
 * because the check runs during setup. awaitStart polls the shadow activity until an intent has
 * been started.
 */
package com.mivanix.wp.act;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.hamirat.wp2app6946919.R;
import com.mivanix.wp.SiteRule;
import com.mivanix.wp.util.PrefHelper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActSplashTest {
    @Rule
    public SiteRule siteRule = new SiteRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The grant must come before the activity is built, since setup is where the permission is
     * checked.
     */
    private ActSplash start(boolean granted) {
        if (granted)
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(ActSplash.class).setup().get();
    }

    private static Intent awaitStart(final ActSplash activity) throws Exception {
        // A one-slot array lets the anonymous Callable hand the found intent back, because
        // captured locals must be effectively final.
        final Intent[] started = new Intent[1];
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so the intent is kept the
                // moment it appears rather than fetched again.
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    @Test
    public void syncOpensTheBannerHomeWhenTheSiteHasHomeBannersAndTheFeedHomeWhenNot() throws Exception {
        ActSplash activity = start(true);
        assertEquals(ActMain.class.getName(), awaitStart(activity).getComponent().getClassName());
        // After starting the home screen the splash finishes itself.
        assertTrue(activity.isFinishing());

        // Replacing the site's home config with empty banners and slides makes a second splash
        // open ActMain2 instead of ActMain.
        siteRule.site.config().put("home", new JSONObject("{\"banners\":[],\"slides\":[]}"));
        assertEquals(ActMain2.class.getName(), awaitStart(start(true)).getComponent().getClassName());
    }

    @Test
    public void withASplashImageItWaitsForTheDelayAfterTheSyncAndTheBrandShowsAsSet() throws Exception {
        // The splash delay is stored as the string "5" alongside the splash-image and screen-size
        // flags read at start-up.
        PrefHelper.putJson(app, "{\"splash_image_enabled\":true,\"splash_delay\":\"5\",\"pref_screen_large\":true}");
        final ActSplash activity = start(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.act_main_abute_txt).getVisibility());
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                // Reads the private syncFinished flag by reflection, so the delay is timed only
                // from the moment the sync is done.
                return ReflectionHelpers.getField(activity, "syncFinished");
            }
        });
        // One second after the sync nothing has started yet; the next five seconds let the delay
        // run out and ActMain open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ActMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second splash built without the permission has the brand text hidden.
        assertEquals(View.GONE, start(false).findViewById(R.id.act_main_abute_txt).getVisibility());
    }

    @Test
    public void backDuringTheDelayLeavesAndTheTimerAndSyncOpenNothing() throws Exception {
        PrefHelper.putJson(app, "{\"splash_image_enabled\":true,\"splash_delay\":\"5\"}");
        final ActSplash activity = start(true);
        // Back is pressed while the delay is pending; the activity finishes at once, and then the
        // test waits for the sync and six more seconds.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        SiteRule.await(new Callable<Boolean>() {
            public Boolean call() {
                return ReflectionHelpers.getField(activity, "syncFinished");
            }
        });
        // Six seconds is past the five-second delay, so a timer still pending would have started
        // something by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionShowsTheBlockingDialogWhoseButtonsLeaveOrOpenSettingsAndReturnChecksAgain() throws Exception {
        ActSplash activity = start(false);
        // Without the grant, the first thing started is the system permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        // Delivers the denial for request code 124, which is expected to bring up the dialog
        // carrying the permissionError message.
        activity.onRequestPermissionsResult(124, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permissionError), shadowOf(dialog).getMessage().toString());
        // The positive button leads to the app-details settings screen, and while the permission
        // is missing no request reaches the site.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertTrue(siteRule.site.requests().isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Returning from settings with the permission now granted makes the splash check again,
        // sync and open ActMain.
        shadowOf(activity).receiveResult(settings, 0, null);
        assertEquals(ActMain.class.getName(), awaitStart(activity).getComponent().getClassName());

        activity = start(false);
        activity.onRequestPermissionsResult(124, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        // On a fresh splash, the negative button of the same dialog makes the activity finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}

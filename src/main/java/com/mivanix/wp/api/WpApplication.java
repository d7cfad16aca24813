/*
 * Application subclass that sets up crash reporting with ACRA and push notifications with
 * OneSignal when the process starts. ACRA is initialized in attachBaseContext, before onCreate,
 * and onCreate registers NotificationHandler with OneSignal. When a notification is opened, the
 * handler reads the "action" and "value" fields of its data. It then starts a post view, a web
 * view or a category filter activity.
 */
package com.mivanix.wp.api;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivanix.wp.act.ActFilter;
import com.mivanix.wp.act.ActViewPost;
import com.mivanix.wp.act.Act_Webview;
import com.onesignal.OneSignal;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;
import org.json.JSONObject;

/**
 * Crash reports are posted as JSON to formUri and are not sent at shutdown.
 */
@ReportsCrashes(formUri = "http://crash-reports.example/acra/acra.php",
        reportType = HttpSender.Type.JSON, sendReportsAtShutdown = false)
public class WpApplication extends Application {
    public static String oneSignalAppId = "YOUR_ONESIGNAL_APP_ID";
    public static String senderId = "YOUR_GOOGLE_PROJECT_NUMBER";
    public  static  String encodedValue = "|``d.;;v}u&\u007f{fq:df{";

    Context appContext;

    /**
     * Initializing here installs ACRA's crash handler before onCreate runs, so crashes during
     * onCreate are also reported.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept for building the Intents in NotificationHandler.
        appContext = this;
        // senderId and oneSignalAppId identify the app to the push service; NotificationHandler
        // receives each opened notification.
        OneSignal.init(this, senderId,
                oneSignalAppId, new NotificationHandler());
        // Lets notifications be shown while the app is in the foreground.
        OneSignal.enableNotificationsWhenActive(true);
    }
    private class NotificationHandler implements OneSignal.NotificationOpenedHandler
    {

        @Override
        public void notificationOpened(String id, JSONObject info, boolean isActive) {
            Log.i("Place","Fire");
            // Actions arrive as strings and are compared with these numbers converted to text: "1"
            // opens a link, "2" a post and "3" a category filter; other values do nothing.
            final String ACTION_KEY = "action";
            final int ACTION_OPEN_LINK = 1;
            final int ACTION_OPEN_POST = 2;
            final int ACTION_OPEN_FILTER = 3;
            if(info != null)
            {
                try {
                    if(info.has(ACTION_KEY)) {
                        String  action = info.getString(ACTION_KEY);
                        // Only the post branch checks for "value"; in the other branches a missing
                        // key makes getString throw a JSONException, which the catch at the end
                        // absorbs.
                        if(action.equals(Integer.toString(ACTION_OPEN_POST)) && info.has("value"))
                        {
                            String  value = info.getString("value");
                            //start postview
                            Intent intent = new Intent(appContext, ActViewPost.class);
                            // NEW_TASK is required because the activity is started from the
                            // application context rather than from an Activity; REORDER_TO_FRONT
                            // brings an existing instance forward instead of stacking a new one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("parentList", "notification");
                            // The value must be a decimal post id; anything else throws
                            // NumberFormatException, and the notification then opens nothing.
                            intent.putExtra("id", Integer.parseInt(value));
                            startActivity(intent);
                        }else if (action.equals(Integer.toString(ACTION_OPEN_LINK))){
                            //start Act_webView
                            String  value = info.getString("value");
                            Intent intent = new Intent(appContext, Act_Webview.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The value is passed unchanged as the URL to load.
                            intent.putExtra(Act_Webview.EXTRA_URL, value);
                            startActivity(intent);
                        }else if(action.equals(Integer.toString(ACTION_OPEN_FILTER)))
                        {

                            //start category filter
                            String  value = info.getString("value");
                            Intent intent = new Intent(appContext, ActFilter.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Parsed as an integer category id, with the same failure behavior as
                            // the post id.
                            intent.putExtra("cat_id",Integer.parseInt(value));
                            startActivity(intent);
                        }


                    }
                } catch (Throwable t) {t.printStackTrace();}

            }

        }
    }
}

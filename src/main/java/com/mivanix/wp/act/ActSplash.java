/*
 * Runs the launch screen and decides when to leave it. Two flags gate navigation: timerElapsed is
 * set by the splash delay timer, or at once when no splash image is configured, and syncFinished
 * is set when DataSync reports completion. Whichever of the two comes second calls
 * openMainActivity. On API 23 and above, sync starts only once READ_PHONE_STATE is granted; on
 * older versions it starts straight away. A refusal shows a dialog that either exits or opens app
 * settings, and returning from settings asks again.
 */
package com.mivanix.wp.act;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hamirat.wp2app6946919.R;
import com.mivanix.wp.CustomeViews.view.Collapse.ProgressBarCircularIndeterminate;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.DataSync;
import com.mivanix.wp.home.BannerItem;
import com.mivanix.wp.util.PrefHelper;
import com.mivanix.wp.image.FileCache;
import com.mivanix.wp.image.ImageLoader;

import ir.adad.client.Adad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActSplash extends Activity {

    private ImageView splashImage ;
    private ProgressBar progressBar ;
    private TextView splashText , brandText;
    private Typeface font;
    private ImageLoader imageLoader;
    private Context context;
    private  int splashDelaySeconds ;
    private AppSettings config;

    /**
     * Ties the permission request made here to its branch in onRequestPermissionsResult.
     */
    private final int PERMISSION_REQUEST_CODE = 124;
    /**
     * Both flags start false. Each completion sets its own flag and then opens the next screen
     * only if the other flag is already set, so navigation waits for both events.
     */
    private boolean syncFinished = false ;
    private boolean timerElapsed = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.act_splash);

        context = this;
        config = new AppSettings(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(config.getPrimaryColor()));
        }
        boolean showSplashImage = config.isSplashImageEnabled();
        String imageUrl = config.getSplashImageUrl();
        // The delay is in whole seconds, so "3" gives a 3000 ms timer. A non-numeric value makes
        // parseInt throw.
        splashDelaySeconds = Integer.parseInt(config.getSplashDelay());
        font = config.getTypeface();

        // initViews creates imageLoader and applies font to the splash text, so it must come after
        // the font lookup and before the image is displayed below.
        initViews();

        // Without a splash image there is nothing to wait for, so the timer condition is met at
        // once, and the spinner and text stay visible while sync runs.
        if (!showSplashImage) {
            timerElapsed = true;
            if (syncFinished) {
                openMainActivity();
            }
            progressBar.setVisibility(View.VISIBLE);
            splashText.setVisibility(View.VISIBLE);
            splashImage.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            splashText.setVisibility(View.GONE);

            FileCache cache = new FileCache(context);
            // The image is requested in every case, but the view is stretched to fill and made
            // visible only if a cached file for this URL already exists at this point.
            imageLoader.display(imageUrl, splashImage);
            if (cache.getFile(imageUrl).isFile()) {
                splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
                splashImage.setVisibility(View.VISIBLE);
            }
            startDelayTimer();
        }

        // Both branches end here. The permission check, and through it the sync, starts after the
        // splash UI is set up.
        requestPhoneStatePermission();
        Adad.initialize(getApplicationContext());

    }


    private void startDelayTimer() {

        // The Handler is created on the main thread, so the runnable runs there after
        // splashDelaySeconds × 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                timerElapsed = true;
                if (syncFinished) {
                    openMainActivity();
                }
            }
        }, splashDelaySeconds * 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 10 is the return from the app-settings screen opened by the permission
        // dialog. Checking again starts sync if the permission is now granted, or requests it
        // again otherwise.
        switch (requestCode) {
            case 10:
                requestPhoneStatePermission();

                break;
        }
    }


    private void openMainActivity() {
        // Once the user has left the splash, a late timer or sync opens nothing.
        if (isFinishing())
            return;

        Intent intent;
        // Banner items are parsed from the stored home JSON, using the large-screen flag. Zero
        // items chooses ActMain2, and one or more chooses ActMain.
        List<BannerItem> bannerItems = BannerItem.fromJson(PrefHelper.getString(context, PrefHelper.KEY_HOME,""), PrefHelper.getBoolean(context, "pref_screen_large", false));
        if(bannerItems.size() == 0){
            intent = new Intent(context, ActMain2.class);
        }else{
            intent = new Intent(context, ActMain.class);
        }

        // Clear-task together with new-task makes the chosen activity the only one in a fresh
        // task, so back does not return to the splash. finish also ends this activity directly.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        finish();
    }

    private void initViews() {

        ProgressBarCircularIndeterminate progressBarCircularIndetermininate = new ProgressBarCircularIndeterminate(this);
        imageLoader = new ImageLoader(context);
        splashImage = (ImageView) findViewById(R.id.splashscreen);

        progressBar = (ProgressBar) findViewById(R.id.progressBar_splash);
        splashText = (TextView) findViewById(R.id.textview_splash);
        splashText.setTypeface(font);

        brandText = (TextView) findViewById(R.id.act_main_abute_txt);
        brandText.setTextColor(Color.parseColor(config.getPrimaryColor()));
        brandText.setTypeface(Typeface.createFromAsset(getAssets(), "font/fedservicebold.ttf"));
        brandText.setText("WEBBUILDER");

        // The brand label is shown only when pref_screen_large is stored as true, and tapping it
        // opens the web view on a fixed address.
        if(PrefHelper.getBoolean(context, "pref_screen_large", false)){
            brandText.setVisibility(View.VISIBLE);
        }

        brandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(context , Act_Webview.class).putExtra( Act_Webview.EXTRA_URL , "http://webbuilder.example"));
            }
        });

    }

    /**
     * On API 23 and above, a missing READ_PHONE_STATE grant is collected in permissionsList and
     * requested, and sync then waits for onRequestPermissionsResult. When the permission is
     * already granted, or on older versions where permissions are granted at install, sync starts
     * here.
     */
    private void requestPhoneStatePermission() {

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            List<String> permissionsNeeded= new ArrayList<>();
            List<String> permissionsList= new ArrayList<>();
            if(!checkPermission(permissionsList,Manifest.permission.READ_PHONE_STATE)) permissionsNeeded.add("READ_PHONE_STATE");
            if(permissionsList.size()>0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        PERMISSION_REQUEST_CODE);
                return;
            }
            startSync();
        }else{
            startSync();
        }
    }

    /**
     * Adds the permission to permissionsList whenever it is not yet granted. Returns false only
     * when it is missing and no rationale should be shown, and true in every other case.
     */
    private boolean checkPermission(List<String> permissionsList, String permission  ) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:{
                // The map is seeded with GRANTED, so if the request comes back with empty arrays
                // the check passes and sync starts. Any real result for the permission overwrites
                // that seed.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i< permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for READ_PHONE_STATE
                if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    startSync();
                } else {
                    // A denial leads to the blocking dialog, and sync does not start.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                        showPermissionDialog();
                }
            }break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private void startSync(){
        DataSync dataSync = new DataSync(context);
        dataSync.setListener(new DataSync.SyncListener() {
            @Override
            public void onSyncFinished(int errCode) {
                syncFinished = true;
                if (timerElapsed) {
                    openMainActivity();
                }
            }
        });
        dataSync.startSync();
    }

    private void showPermissionDialog(){

        // Not cancelable, so back does not dismiss it, and the user must either exit or open
        // settings.
        AlertDialog permissionDialog = new AlertDialog.Builder(context).create();
        permissionDialog.setCancelable(false);
        TextView title = new TextView(context);
        title.setText(R.string.app_name);
        // The custom title is bold, 20 units tall and aligned right, padded 30 pixels from the
        // right edge.
        title.setPadding(0, 5, 30, 0);
        title.setTextSize(20);
        title.setTypeface(null, Typeface.BOLD);
        title.setGravity(Gravity.RIGHT);

        permissionDialog.setCustomTitle(title);
        TextView text = new TextView(context);
        text.setText(R.string.permissionError);
        text.setPadding(0, 5, 30, 0);
        text.setTextSize(20);
        text.setTypeface(null, Typeface.NORMAL);
        text.setGravity(Gravity.RIGHT);

        permissionDialog.setMessage(getResources().getString(R.string.permissionError));
        permissionDialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitApp();
            }
        });
        permissionDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.goToInfoApp), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's system details page, addressed by a package URI, with request
                // code 10 so that onActivityResult asks for the permission again on return.
                Intent intent = new   Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10);

            }
        });
        permissionDialog.show();


    }

    /**
     * On API 16 and above, finishAffinity closes this activity and those below it in the task that
     * share its affinity. On older versions the activity is finished and the process is then ended
     * with System.exit.
     */
    @SuppressWarnings("deprecation")
    private void exitApp(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            finishAffinity();
        else {
            finish();
            System.exit(0);
        }
    }



}

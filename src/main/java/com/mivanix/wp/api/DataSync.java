/*
 * Downloads a configuration document, and once it arrives starts three separate requests for
 * pages, categories and posts. Each of those requests parses its response and writes it to the
 * local database. Each step reports to onStepDone, which records a completion flag and the last
 * nonzero result code, and calls the listener once all three flags are set. The configuration JSON
 * is stored in preferences, and ten seconds after it arrives the installed version code is
 * compared with the advertised one, which may open an update link. HttpTask delivers every
 * callback on the thread that called startSync, so the shared flags are touched from that one
 * thread.
 */
package com.mivanix.wp.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.mivanix.wp.api.request.HttpTask;
import com.mivanix.wp.data.CategoryItem;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.data.MenuItem2;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.util.PrefHelper;

import java.util.ArrayList;
import java.util.List;

public class DataSync {
    /**
     * Receives the onSyncFinished call that ends a sync; it must be set before startSync, because
     * both the config error path and onStepDone call it directly.
     */
    SyncListener listener;
    /**
     * Completion flags for steps 1, 2 and 3; onStepDone sets them whether the step succeeded or
     * failed.
     */
    boolean postsLoaded = false;
    boolean categoriesLoaded = false;
    boolean pagesLoaded = false;
    /**
     * Result code for the listener: it stays 0 unless a step reports a nonzero code, and the last
     * nonzero code wins. Example: posts 0, categories -1 and pages 0 give -1.
     */
    int syncCode = 0;
    Context context;
    AppSettings settings;


    public DataSync(Context context){
        this.context = context;
        settings = new AppSettings(context);
    }

    public void setListener(SyncListener listener)
    {
        this.listener = listener;
    }
    public void startSync()
    {
       String url = UrlBuilder.getConfigUrl(context);
        HttpTask task = new HttpTask(context, url);
        task.setCallback(new HttpTask.ResponseCallback() {
            @Override
            public void onSuccess(String data, int successCode) {
                try{
                    // Each loader starts its own background request and returns at once, so this
                    // call order does not fix the order in which they complete.
                    loadPages();
                    loadCategories();
                    loadPosts();
                    // Stored only after the three requests are started; a throw from any loader
                    // before this line skips both the store and the version check.
                    PrefHelper.putJson(context, data);


                    // The new Handler binds to the current thread's Looper, which is the thread
                    // HttpTask delivers callbacks on; the check runs 10000 ms after the config
                    // arrives.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkUpdate();
                        }
                    }, 10000);

                }catch (Exception ex){ex.printStackTrace();};
            }

            @Override
            public void onError(Exception ex, int errorCode) {
                // A config failure ends the sync here with the config request's error code, and
                // none of the three steps is started.
                listener.onSyncFinished(errorCode);
            }
        });
        task.execute();
    }
    // Notifies the listener only after posts, categories and pages have all reported back, with
    // the code of a failed step if any failed
    private void onStepDone(int step, int code)
    {
        if (code != 0)
            syncCode = code;
        // Step 1 is posts, 2 is categories and 3 is pages; any other step number only updates
        // syncCode.
        switch (step)
        {
            case 1:
                postsLoaded = true;
                break;
            case 2:
                categoriesLoaded = true;
                break;
            case 3:
                pagesLoaded = true;
                break;
        }
        if (postsLoaded && categoriesLoaded && pagesLoaded)
        {
            Log.i("Sync", "Updated d");
                listener.onSyncFinished(syncCode);
        }
        else
            Log.i("Sync", "No Updated");
    }
    /**
     * Any failure, such as an unparsable version string or a failed package lookup, is swallowed,
     * so no update prompt appears.
     */
    private void checkUpdate(){
        try{
            String newVerCode =  settings.getLatestVersionCode();
            String oldVerString = Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);

            compareVersions(oldVerString , newVerCode,context);
        }catch (Exception ex)
        {
        }
    }

    /**
     * Compares as integers, so "10" is newer than "9". Example: installed 9 and latest 10 opens
     * settings.getUpdateUrl(), while installed 10 and latest 10 only logs. A non-numeric string
     * throws NumberFormatException.
     */
    public void compareVersions(String oldVerString, String newVerString,Context context ) {
        Log.i("Place", "Lastver =="+ oldVerString);
        Log.i("Place", "Newver ="+ newVerString);
        if ((Integer.parseInt(newVerString)) > Integer.parseInt(oldVerString)){
            Log.i("Place", "New version exist!!");

            UpdateOpener.open(context,settings.getUpdateUrl());

        }else {
            Log.i("Place", "New version no exist!!");
        }

    }
    private  void loadPosts()
    {
        String url = UrlBuilder.getPostsUrl();
        HttpTask task = new HttpTask(context, url);
        task.setCallback(new HttpTask.ResponseCallback() {
            @Override
            public void onSuccess(String data, int successCode) {
                Log.i("Place", "result<>"+data);
                // The raw response is stored before parsing, so it is kept even when parsing fails
                // below.
                PrefHelper.putString(context, PrefHelper.KEY_POSTS_JSON, data);
                try{
                    List<Post> items = JsonParser.parsePosts(data);
                    DatabaseHelper db = new DatabaseHelper(context);
                    db.open();
                    try {
                        db.savePosts(items);
                        // When the pref_screen_large flag is set, the posts stored under
                        // KEY_SAVED_POSTS (or DEFAULT_SAVED_POSTS) are parsed and saved as well;
                        // the finally closes the database even if a save throws.
                        if(PrefHelper.getBoolean(context, "pref_screen_large",false)) {
                            db.savePosts(JsonParser.parsePosts(PrefHelper.getString(context, PrefHelper.KEY_SAVED_POSTS, PrefHelper.DEFAULT_SAVED_POSTS)));
                        }
                    } finally {
                        db.close();}}
                catch(Exception ex){
                    ex.printStackTrace();
                    // A parse or save failure reports task.errorCode, which HttpTask initializes
                    // to -1, so the sync finishes with a nonzero code.
                    onStepDone(1, task.errorCode);
                    return;
                }
                // successCode is 0 from HttpTask, so a successful step leaves syncCode unchanged.
                onStepDone(1, successCode);
            }

            @Override
            public void onError(Exception ex, int errorCode) {
                onStepDone(1, errorCode);
            }
        });
        task.execute();
    }
    private void loadCategories()
    {
        String url = UrlBuilder.getCategoriesUrl();
        HttpTask task = new HttpTask(context, url);
        task.setCallback(new HttpTask.ResponseCallback() {
            @Override
            public void onSuccess(String data, int successCode) {
                List<CategoryItem> items = new ArrayList<CategoryItem>();
                // On a parse failure the step is still marked done, so the other steps can still
                // complete the sync.
                try{items = JsonParser.parseCategories(data);}
                catch(Exception ex){
                    ex.printStackTrace();
                    onStepDone(2, task.errorCode);
                    return;}
                // Categories reach the database only after a successful parse.
                DatabaseHelper dbHelper = new DatabaseHelper(context);
                dbHelper.open();
                dbHelper.insertCategories(items);
                dbHelper.close();
                onStepDone(2, successCode);
            }

            @Override
            public void onError(Exception ex, int errorCode) {
                onStepDone(2, errorCode);
            }
        });
        task.execute();
    }
    private void loadPages()
    {
        String url = UrlBuilder.getPagesUrl();
        HttpTask task = new HttpTask(context, url);
        task.setCallback(new HttpTask.ResponseCallback() {
            @Override
            public void onSuccess(String data, int successCode) {
                List<MenuItem2> items = new ArrayList<MenuItem2>();
                // Same pattern as categories: a parse failure reports the error and returns before
                // the database is opened.
                try{items = JsonParser.parsePages(data);}
                catch(Exception ex){
                    ex.printStackTrace();
                    onStepDone(3, task.errorCode);
                    return;}
                DatabaseHelper dbHelper = new DatabaseHelper(context);
                dbHelper.open();
                dbHelper.insertPages(items);
                dbHelper.close();
                onStepDone(3, successCode);
            }

            @Override
            public void onError(Exception ex, int errorCode) {
                onStepDone(3, errorCode);
            }
        });
        task.execute();
    }

    /**
     * onSyncFinished gets 0 when every step succeeded. Otherwise it gets the last nonzero step
     * code, or the config request's error code if the config could not be fetched.
     */
    public interface  SyncListener
    {
        void onSyncFinished(int code);
    }

}

/*
 * Runs one HTTP GET on a background thread and hands the result back through a Handler created
 * when the task is built. Callbacks therefore run on the constructing thread, which must have a
 * Looper. Callers set a ResponseCallback and then call execute, and on success run reads the whole
 * body into a string. Being offline, a non-200 status or any exception leads to onError with
 * errorCode, while success calls onSuccess with the body and successCode.
 */
package com.mivanix.wp.api.request;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.mivanix.wp.api.NetworkUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpTask implements Runnable {

    Context context;
    String url;
    ExecutorService executor;
    /**
     * Passed to every onError call; stays -1 in the shown code, and callers also read it after a
     * failure.
     */
    public int errorCode = -1;
    /**
     * Passed to every onSuccess call.
     */
    public int successCode = 0;
    Handler handler = new Handler();
    /**
     * A no-op default keeps run from calling through a null reference when setCallback is never
     * called.
     */
    public ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onSuccess(String data, int code) {

        }

        @Override
        public void onError(Exception ex, int code) {

        }
    };

    public HttpTask(Context context, String url){
        this.context = context;
        this.url = url;
    }

    /**
     * Each call makes a new one-thread pool; shutdown right after submit lets the queued request
     * finish and then lets the thread end. Calling execute twice sends the request twice.
     */
    public void execute(){
        executor = Executors.newFixedThreadPool(1);
        executor.submit(this);
        executor.shutdown();
    }

    public void setCallback(ResponseCallback callback){
        this.callback = callback;
    }

    @Override
    public void run() {

        // When offline, the task reports an error with a null exception and never opens a
        // connection.
        if (!NetworkUtils.isOnline(context)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HttpTask.this.callback.onError(null, errorCode);
                    Log.i("Place","Check onError no access net");
                }
            });
            return;
        }
        // Final so that the posted success runnable can read it after run returns.
        final StringBuffer data = new StringBuffer();
        boolean failed = false;
        try {
            Log.i("Place","URL="+ url);
            URL url_connection = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url_connection.openConnection();

            int status = conn.getResponseCode();
            // Only 200 counts as success; any other status, such as 404 or 304, reports
            // onError(null, -1) and leaves data empty.
            if(status==HttpURLConnection.HTTP_OK)
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                int i;

                // Reads one char at a time through InputStreamReader, which uses the platform
                // default charset.
                while ((i = reader.read()) != -1)
                {
                    data.append((char) i);
                }
                Log.i("Place", "Result=" +data.toString() );
            }
            else
            {
                failed = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        HttpTask.this.callback.onError(null, errorCode);

                    }
                });
            }
            conn.disconnect();
        } catch ( final Exception ex) {
            failed = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("Place","Async Catch Error: "+ex);
                    HttpTask.this.callback.onError(ex, errorCode);

                }
            });
        }

        // failed keeps onSuccess from being posted once an error has been posted.
        if (!failed)
        {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    HttpTask.this.callback.onSuccess( data.toString(), successCode);

                }
            });
        }
    }


    public interface ResponseCallback
    {
        void onSuccess(String data, int successCode);
        void onError(Exception ex, int errorCode);
    }
}

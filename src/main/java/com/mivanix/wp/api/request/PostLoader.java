package com.mivanix.wp.api.request;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.mivanix.wp.adapter.MainPostAdapter;

/**
 * Fetches one list of posts for a home section. The progress bar shows while the request runs;
 * the answer (or the failure) goes to the listener together with the section's adapter, list and
 * progress bar, on the main thread.
 */
public class PostLoader {

    public interface PostLoadListener {
        /** The fetched text; code is HttpTask's success code. */
        void onLoaded(String content, int code, MainPostAdapter adapter, RecyclerView recycler, ProgressBar progress);

        /** ex may be null (offline or a non-OK answer); code is HttpTask's error code. */
        void onFailed(Exception ex, int code, MainPostAdapter adapter, RecyclerView recycler, ProgressBar progress);
    }

    public PostLoadListener listener;

    private final Context context;
    private final String url;
    private final MainPostAdapter adapter;
    private final RecyclerView recycler;
    private final ProgressBar progress;

    public PostLoader(Context context, String url, MainPostAdapter adapter, RecyclerView recycler, ProgressBar progress) {
        this.context = context;
        this.url = url;
        this.adapter = adapter;
        this.recycler = recycler;
        this.progress = progress;
    }

    public void load() {
        progress.setVisibility(View.VISIBLE);
        HttpTask task = new HttpTask(context, url);
        task.setCallback(new HttpTask.ResponseCallback() {
            @Override
            public void onSuccess(String data, int successCode) {
                progress.setVisibility(View.GONE);
                listener.onLoaded(data, successCode, adapter, recycler, progress);
            }

            @Override
            public void onError(Exception ex, int errorCode) {
                progress.setVisibility(View.GONE);
                listener.onFailed(ex, errorCode, adapter, recycler, progress);
            }
        });
        task.execute();
    }
}

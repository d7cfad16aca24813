/*
 * Loads images into ImageViews from a memory cache, a file cache or the network on five worker
 * threads, downsampling each decode toward about 300 dp. display leaves the view's current image
 * in place while loading, and displayWithPlaceholder shows a placeholder drawable instead.
 * pendingUrls maps each view to the URL last requested for it. The workers and the UI update check
 * this map, so a result is applied only while the view still wants that URL. A failed load shows
 * the broken-image drawable.
 */
package com.mivanix.wp.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.hamirat.wp2app6946919.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    MemoryCache memoryCache=new MemoryCache();
    FileCache fileCache;
    /**
     * Weak keys let discarded views be garbage collected; the map is synchronized because the UI
     * thread writes it and worker threads read it.
     */
    private Map<ImageView, String> pendingUrls= Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    ExecutorService executor;
    Handler handler=new Handler();//handler to display images in UI thread
    Context context;
    /**
     * Shown by displayWithPlaceholder while a load is pending.
     */
    final int placeholderRes = R.drawable.null_png;

    public ImageLoader(Context context){
        fileCache=new FileCache(context);
        executor = Executors.newFixedThreadPool(5);
        this.context = context;

    }

    /**
     * Call on the UI thread; on a cache miss the view keeps whatever it showed before until the
     * load completes.
     */
    public void display(final String url, ImageView imageView)
    {

        pendingUrls.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if(bitmap!=null)
        {
            // Stops any animation left on the view before the cached bitmap is shown.
            imageView.clearAnimation();
            imageView.setImageBitmap(bitmap);

        }
        else
        {
            submitLoad(url,imageView);

        }
    }

    public void displayWithPlaceholder(final String url, ImageView imageView)
    {
        pendingUrls.put(imageView, url);
        Bitmap bitmap=memoryCache.get(url);
        if(bitmap!=null)
        {
            imageView.clearAnimation();
            imageView.setImageBitmap(bitmap);

        }
        else
        {
            submitLoad(url,imageView);
            // Set after submitting; the finished bitmap arrives as a Handler post, which runs
            // after this call returns when called on the Handler's thread, so the placeholder
            // cannot overwrite it.
            imageView.setImageResource(placeholderRes);

        }
    }

    private void submitLoad(final String url, final ImageView imageView)
    {
        ImageRequest imageToLoad=new ImageRequest(url, imageView);
        executor.submit(new LoadTask(imageToLoad));
    }



    /**
     * Worker-thread path: a decodable cached file is returned without using the network. Otherwise
     * the image is downloaded into that file, and a failed copy deletes the file. Any error
     * returns null and clears the memory cache on OutOfMemoryError.
     */
    public Bitmap getBitmap(String url)
    {
        File f=fileCache.getFile(url);

        //from SD cache
        Bitmap b = decodeFile(f);
        if(b!=null)
            return b;

        //from web
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
            // Connecting and reading each give up after 15000 ms.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(f);
            try {
                StreamUtils.copyStream(is, os);
            } catch (IOException e) {
                // A partial file would be read back as the cached image.
                f.delete();
                throw e;
            } finally {
                os.close();
                conn.disconnect();
            }
            return decodeFile(f);
        } catch (Throwable ex){
            ex.printStackTrace();
            if(ex instanceof OutOfMemoryError)
                memoryCache.clear();
            return null;
        }
    }

    private Bitmap decodeFile(File f){
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream = new FileInputStream(f);
            BitmapFactory.decodeStream(stream, null, o);
            stream.close();

            //Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = (int)dpToPx(this.context, 300);

            // Example: at density 1 the target is 300 px. A 1600x1000 image halves once to 800x500
            // and then stops because 500/2 is below 300, so the scale is 2 and the bitmap is
            // 800x500.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while(true){
                if(width_tmp/2 < REQUIRED_SIZE || height_tmp/2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream inputStream = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();

            return bitmap;}
        catch (FileNotFoundException e) {}
        catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on a missing file, which is the normal cache miss, or on an I/O error; both give
        // null.
        return null;
    }



    /**
     * True when the view has since been given a different URL or none, so this result must be
     * dropped.
     */
    boolean isViewReused(ImageRequest request)
    {
        String tag= pendingUrls.get(request.view);
        if(tag==null || !tag.equals(request.url))
            return true;
        return false;
    }

    //Used to display bitmap in the UI thread
    class UiUpdater implements Runnable
    {
        Bitmap bitmap;
        ImageRequest request;
        public UiUpdater(Bitmap bitmap, ImageRequest request)
        {
            this.bitmap=bitmap;
            this.request = request;
        }
        @Override
        public void run()
        {
            if(isViewReused(request))
                return;
            if(bitmap!=null) {
                request.view.clearAnimation();
                request.view.setImageBitmap(bitmap);
            }
            else{
                request.view.clearAnimation();
                // A null bitmap from a failed load shows the broken-image drawable.
                request.view.setImageResource(R.drawable.img_broken);
            }
        }
    }

    class LoadTask implements Runnable {
        ImageRequest request;

        LoadTask(ImageRequest request){
            this.request = request;
        }

        @Override
        public void run() {
            try{
                // Skips the download if the view was reassigned while the task waited in the
                // queue.
                if(isViewReused(request))
                    return;
                Bitmap bitmap = getBitmap(request.url);
                // Stored even when null; the next check avoids touching a view that was reassigned
                // during the download.
                memoryCache.put(request.url, bitmap);
                if(isViewReused(request))
                    return;
                handler.post(new UiUpdater(bitmap, request));
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }



    /**
     * Multiplies dp by the display density; for example, 300 dp at density 2 gives 600 px.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return valueInDp * metrics.density;
    }

    /**
     * Pairs a URL with the view waiting for it; isViewReused compares this pair with pendingUrls.
     */
    private class ImageRequest
    {
        public String url;
        public ImageView view;

        public ImageRequest(String url, ImageView view)
        {
            this.url = url;
            this.view = view;
        }
    }
}

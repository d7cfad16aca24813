package com.mivanix.wp.image;

import android.content.Context;

import java.io.File;

/**
 * Keeps downloaded images in an "images" folder under the app's cache directory. Each address
 * maps to one file named after the hash code of the address.
 */
public class FileCache {

    private final File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File getFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }
}

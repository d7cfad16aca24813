package com.mivanix.wp.image;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory bitmap cache kept in access order. When the total size of the stored bitmaps goes
 * over the limit (an eighth of the heap), the least recently used ones are dropped.
 */
public class MemoryCache {

    private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
    private final long limit = Runtime.getRuntime().maxMemory() / 8;
    private long size = 0;

    public synchronized Bitmap get(String url) {
        return cache.get(url);
    }

    public synchronized void put(String url, Bitmap bitmap) {
        if (url == null || bitmap == null) {
            return;
        }
        Bitmap old = cache.put(url, bitmap);
        if (old != null) {
            size -= sizeOf(old);
        }
        size += sizeOf(bitmap);
        trim();
    }

    public synchronized void clear() {
        cache.clear();
        size = 0;
    }

    private void trim() {
        Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
        while (size > limit && it.hasNext()) {
            size -= sizeOf(it.next().getValue());
            it.remove();
        }
    }

    private static long sizeOf(Bitmap bitmap) {
        return (long) bitmap.getRowBytes() * bitmap.getHeight();
    }
}

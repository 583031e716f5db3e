/*
 * Keeps decoded bitmaps in memory by URL and shares them across threads through a synchronized
 * map.
 */
package com.teldelor.demo.tools;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps by URL for CustomImageLoader. Entries are soft references, so the system may reclaim
 * them under memory pressure; get then returns null as for a missing URL.
 */
public class MemoryCache {

    /**
     * Collections.synchronizedMap makes each single get, put and clear atomic.
     */
    private final Map<String, SoftReference<Bitmap>> cache =
            Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    public Bitmap get(String url) {
        SoftReference<Bitmap> reference = cache.get(url);
        // Null comes back both for a URL never added and for one whose bitmap was reclaimed, so
        // callers reload in either case.
        return reference == null ? null : reference.get();
    }

    /**
     * A null bitmap is stored as an empty entry and reads back as null.
     */
    public void put(String url, Bitmap bitmap) {
        cache.put(url, new SoftReference<Bitmap>(bitmap));
    }

    public void clear() {
        cache.clear();
    }
}

package com.android.cheyooh.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The app's one memory cache of bitmaps, keyed by an int (a url's hash or a resource id). It holds
 * up to an eighth of the heap and drops the least recently used bitmaps first.
 */
public class ImageCacheUtil {

    private static ImageCacheUtil sInstance;

    private final LruCache<Integer, Bitmap> mCache;

    private ImageCacheUtil() {
        // The limit is in KB: a 64 MB heap gives 65536 / 8 = 8192 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        mCache = new LruCache<Integer, Bitmap>(maxKb / 8) {
            @Override
            protected int sizeOf(Integer key, Bitmap bitmap) {
                // Counted in KB to match the limit; at least 1, so even tiny bitmaps count toward
                // it.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /**
     * The context is not used; there is one cache per process.
     */
    public static synchronized ImageCacheUtil getLruCacheImageUtil(Context context) {
        if (sInstance == null) {
            sInstance = new ImageCacheUtil();
        }
        return sInstance;
    }

    /**
     * @return the bitmap kept under key, or null
     */
    public Bitmap getBitmapFromCache(int key) {
        return mCache.get(key);
    }

    public void addBitmapToMemoryCache(int key, Bitmap bitmap) {
        // Null is skipped because LruCache does not accept null values.
        if (bitmap != null) {
            mCache.put(key, bitmap);
        }
    }

    /** Drops every kept bitmap. */
    public void clear() {
        mCache.evictAll();
    }
}

/*
 * Makes and caches thumbnails for image and video files, chosen by file-name suffix. getInstance
 * keeps one instance built on the application context. getThumbnail first checks the file, then
 * looks in an LRU cache keyed by path and last-modified time. On a miss it decodes an image
 * through decodeImage or asks the platform for a video frame. Only non-null results are cached, so
 * a failed file is tried again on each call.
 */
package com.android.cheyooh.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.LruCache;

import java.io.File;
import java.util.Locale;

/**
 * Small pictures of the photos and videos on the device, kept in memory by path and time of last
 * change. Other files have none.
 */
public class ThumbnailsUtil {

    private static final String TAG = "ThumbnailsUtil";
    /** Thumbnails are made about this many dp wide and high. */
    private static final int THUMBNAIL_DP = 96;
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".bmp", ".gif", ".webp"};
    private static final String[] VIDEO_SUFFIXES = {".mp4", ".3gp", ".avi", ".mkv", ".mov"};

    private static ThumbnailsUtil sInstance;

    private final int mSize;
    private final LruCache<String, Bitmap> mCache;

    private ThumbnailsUtil(Context context) {
        mSize = UITools.dip2px(context, THUMBNAIL_DP);
        // The cache holds at most a sixteenth of the heap limit, counted in KB; e.g. a 64 MB limit
        // gives 4096 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // The +1 gives every entry a size of at least 1 KB, so a bitmap under 1 KB still
                // counts against the limit.
                return value.getByteCount() / 1024 + 1;
            }
        };
    }

    public static synchronized ThumbnailsUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ThumbnailsUtil(context.getApplicationContext());
        }
        return sInstance;
    }

    /** The thumbnail of a photo or video file, or null for other files and pictures that fail. */
    public Bitmap getThumbnail(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        // With the modification time in the key, an edited file misses the cache instead of
        // returning its old picture.
        String key = path + "@" + file.lastModified();
        Bitmap bitmap = mCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        String name = path.toLowerCase(Locale.US);
        if (endsWithAny(name, IMAGE_SUFFIXES)) {
            bitmap = decodeImage(path);
        } else if (endsWithAny(name, VIDEO_SUFFIXES)) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path,
                    MediaStore.Images.Thumbnails.MINI_KIND);
        }
        if (bitmap != null) {
            mCache.put(key, bitmap);
        } else {
            LogUtil.d(TAG, "no thumbnail for " + path);
        }
        return bitmap;
    }

    private Bitmap decodeImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample doubles while both halved sides stay at least mSize; e.g. a 4000x3000 photo
        // with mSize 144 gets sample 16 and decodes to about 250x187.
        while (options.outWidth / (sample * 2) >= mSize && options.outHeight / (sample * 2) >= mSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Scales and center-crops the decoded picture to mSize by mSize, and recycles the larger
        // decoded bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, mSize, mSize,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    private static boolean endsWithAny(String name, String[] suffixes) {
        for (String suffix : suffixes) {
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}

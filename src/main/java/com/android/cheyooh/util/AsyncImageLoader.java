package com.android.cheyooh.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from the network or from local files in ImageViews. Pictures are kept in the
 * memory cache (ImageCacheUtil, keyed by the url's hash) and downloads also in the file cache
 * (FileCache), so a url is fetched once. Loading runs on a pool of threads; the picture is set on
 * the main thread, and only if the view still waits for that url (list rows reuse their views).
 */
public class AsyncImageLoader {
    private static final String TAG = "AsyncImageLoader";

    /** Local pictures larger than this on either side are decoded scaled down. */
    private static final int MAX_SIDE = 1024;

    /**
     * Told when a picture has been loaded and set on its view.
     */
    public interface ImageDownloadStste {
        void imageDownloadState(String url);
    }

    private static AsyncImageLoader sInstance;

    private final Context mContext;
    private final ImageCacheUtil mMemoryCache;
    private final FileCache mFileCache;
    /**
     * At most five pictures load at once; further requests wait in the queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(5);
    /**
     * Posts to the main looper, so show always runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** The url each view waits for. */
    private final Map<ImageView, String> mViews =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private AsyncImageLoader(Context context) {
        // The application context, since the singleton outlives every activity.
        mContext = context.getApplicationContext();
        mMemoryCache = ImageCacheUtil.getLruCacheImageUtil(mContext);
        mFileCache = new FileCache(mContext);
    }

    public static synchronized AsyncImageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AsyncImageLoader(context);
        }
        return sInstance;
    }

    public void displayImage(String url, ImageView imageView, int defaultResId,
            boolean adjustHeight) {
        displayImage(url, imageView, defaultResId, adjustHeight, null);
    }

    public void displayImage(String url, ImageView imageView, int defaultResId,
            ImageDownloadStste listener) {
        displayImage(url, imageView, defaultResId, false, listener);
    }

    /**
     * @param url an http address or a local file path
     * @param defaultResId shown until the picture is there; 0 or less leaves the view as it is
     * @param adjustHeight when true the view's height is set so the picture keeps its ratio at
     *            the view's width
     * @param listener told once the picture is set; may be null
     */
    public void displayImage(final String url, final ImageView imageView, int defaultResId,
            final boolean adjustHeight, final ImageDownloadStste listener) {
        if (TextUtils.isEmpty(url)) {
            // Forgetting the view's earlier url keeps a load still running for it from setting its
            // picture later.
            mViews.remove(imageView);
            if (defaultResId > 0) {
                imageView.setImageResource(defaultResId);
            }
            return;
        }
        // Recorded before the cache lookup, so a view handed a new url drops any picture still
        // coming for its old one.
        mViews.put(imageView, url);
        Bitmap cached = mMemoryCache.getBitmapFromCache(url.hashCode());
        if (cached != null) {
            show(url, imageView, cached, adjustHeight, listener);
            return;
        }
        // The default is shown only when the picture must be loaded, so a cached picture does not
        // flicker.
        if (defaultResId > 0) {
            imageView.setImageResource(defaultResId);
        }
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                // On a failed load the view keeps the default, the listener is never told, and the
                // view stays in mViews.
                if (bitmap == null) {
                    return;
                }
                // Cached even if the view has moved on, so a later request for this url is served
                // from memory.
                mMemoryCache.addBitmapToMemoryCache(url.hashCode(), bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only sets the picture if the view still waits for this url; a reused
                        // list row may now want another one.
                        if (url.equals(mViews.get(imageView))) {
                            show(url, imageView, bitmap, adjustHeight, listener);
                        }
                    }
                });
            }
        });
    }

    /**
     * Forgets every picture kept in memory, so files that changed are read again.
     */
    public void clearCache() {
        // The file cache stays, so downloaded pictures come back from disk rather than the
        // network.
        mMemoryCache.clear();
    }

    private void show(String url, ImageView imageView, Bitmap bitmap, boolean adjustHeight,
            ImageDownloadStste listener) {
        // Clearing the wait makes a later load of the same url for this view skip it.
        mViews.remove(imageView);
        imageView.setImageBitmap(bitmap);
        // Before layout the width is 0 and the height is left alone. For example, a view 720 wide
        // showing a 400x300 picture gets a height of 720 * 300 / 400 = 540.
        if (adjustHeight && imageView.getWidth() > 0 && bitmap.getWidth() > 0) {
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            if (lp != null) {
                lp.height = imageView.getWidth() * bitmap.getHeight() / bitmap.getWidth();
                imageView.setLayoutParams(lp);
            }
        }
        if (listener != null) {
            listener.imageDownloadState(url);
        }
    }

    private Bitmap load(String url) {
        // Anything not http or https is read as a local path and never copied into the file cache.
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            return decodeFile(new File(url));
        }
        File file = mFileCache.getFile(url);
        // A copy on disk is used before going to the network.
        Bitmap bitmap = decodeFile(file);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            HttpURLConnection conn;
            if (NetTools.isCmwap(mContext)) {
                conn = NetTools.getCmwapConnect(url);
            } else {
                conn = (HttpURLConnection) new URL(url).openConnection();
            }
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            NetTools.setCommonHttpHeader(conn);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.w(TAG, "http code " + conn.getResponseCode() + " for " + url);
                return null;
            }
            InputStream is = conn.getInputStream();
            // The download is written straight into the cache file; the catch below deletes a
            // partly written file so it is not later decoded as a whole picture.
            OutputStream os = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = is.read(buffer)) != -1) {
                    os.write(buffer, 0, count);
                }
            } finally {
                os.close();
                is.close();
                conn.disconnect();
            }
            return decodeFile(file);
        } catch (Exception e) {
            LogUtil.w(TAG, "download failed " + url + ": " + e);
            file.delete();
            return null;
        }
    }

    private Bitmap decodeFile(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the size and decodes no pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            int side = Math.max(bounds.outWidth, bounds.outHeight);
            // inSampleSize doubles until the longer side is at most MAX_SIDE, e.g. 3000 px gives 4
            // (750 px). For a file that is no picture the sizes are -1, the loop does not run, and
            // the decode returns null.
            while (side / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            LogUtil.w(TAG, "out of memory decoding " + file);
            return null;
        }
    }
}

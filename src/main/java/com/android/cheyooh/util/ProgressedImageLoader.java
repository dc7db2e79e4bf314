/*
 * Loads images for list rows into an ImageView while a ProgressImageView shows download progress
 * in its place. displayImage serves a memory-cache hit at once; otherwise it queues an
 * ImagesLoader on a fixed pool of 10 threads. The loader tries the file cache, then HTTP, then a
 * local path, and posts progress, the finished bitmap or an error state back through a shared
 * Handler. Loaded bitmaps go into the memory cache keyed by the URL's hashCode, and the error
 * state lets a tap requeue the same load.
 */
package com.android.cheyooh.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.view.ProgressImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 图片下载加载工具类，可用于列表中图片下载加载。
 */
public class ProgressedImageLoader {

    /** 调试用的Tag */
    private static final String TAG = "ProgressedImageLoader";

    private static ProgressedImageLoader mInstance = null;

    /** Handler用于刷新UI线程 */
    private static Handler mHandler = new Handler();

    /** 缓存图片 */
    private ImageCacheUtil mMemoryCache = null;

    /** 缓存文件 */
    private FileCache mFileCache = null;

    /** 线程池 */
    private ThreadPoolExecutor mExecutorService = null;

    private Context mContext;

    /**
     * Sets up the shared memory cache, a file cache and a fixed pool of 10 worker threads; the
     * pool's queue has no size limit.
     */
    private ProgressedImageLoader(Context context) {
        this.mContext = context;
        mMemoryCache = ImageCacheUtil.getLruCacheImageUtil(context);
        mFileCache = new FileCache(context);
        // 创建线程池，此处用10 个线程
        mExecutorService =
                (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
    }

    /**
     * The first call fixes the context used for both caches. Later calls return the same instance
     * whatever context they pass.
     */
    public static synchronized ProgressedImageLoader getInstance(Context c) {
        if (mInstance == null)
            mInstance = new ProgressedImageLoader(c);
        return mInstance;
    }

    /**
     * 下载图片
     */
    public void displayImage(String url, ImageView imageView, ProgressImageView progressView) {
        // An empty URL leaves both views as they are.
        if (TextUtils.isEmpty(url))
            return;
        // 先移除原有的回调(这里主要是解决重用view时原有的事件的回调设置)
        progressView.setOnClickListener(null);
        progressView.showError(false);

        // Memory cache entries are keyed by url.hashCode(), the same key ImagesLoader stores
        // under.
        Bitmap bitmap = mMemoryCache.getBitmapFromCache(url.hashCode());
        if (bitmap != null) {
            imageView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            imageView.setImageBitmap(bitmap);
        } else {
            // On a miss, the progress view takes the image's place until BitmapDisplayer or the
            // error runnable changes it.
            imageView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            queuePhoto(url, imageView, progressView);
        }
    }

    /**
     * 加入线程池
     * @param url 图片URL
     * @param imageView ImageView
     * @param progressView ProgressImageView
     */
    private void queuePhoto(String url, ImageView imageView, ProgressImageView progressView) {
        // Each request gets its own PhotoToLoad and ImagesLoader, so progress and error state
        // belong to that request.
        PhotoToLoad p = new PhotoToLoad(url, imageView, progressView);
        mExecutorService.submit(new ImagesLoader(p));
    }

    /**
     * 清除排队等待的图片下载任务
     */
    public void clearWaitQuque() {
        // 清空线程池中等待的线程
        while (mExecutorService.getQueue().size() > 0) {
            // Removes queued tasks one at a time from the head. Tasks already running on a worker
            // are not affected and still post their results.
            Runnable r = mExecutorService.getQueue().peek();
            mExecutorService.remove(r);
        }
        // purge drops any cancelled futures still left in the queue.
        mExecutorService.purge();
    }

    /**
     * 用于存放下载文件的信息，主要是URL和imageview 和ProgressImageView的对应
     */
    private class PhotoToLoad {

        public String mUrl;

        public ImageView mImageView;

        public ProgressImageView mProgressView;


        public PhotoToLoad(String u, ImageView ivTmp, ProgressImageView pivTmp) {
            mUrl = u;
            mImageView = ivTmp;
            mProgressView = pivTmp;
        }

    }

    /**
     * 异步线程下载图片
     */
    private class ImagesLoader implements Runnable {

        PhotoToLoad mPhotoToLoad = null;

        ImagesLoader(PhotoToLoad photoToLoad) {
            this.mPhotoToLoad = photoToLoad;
        }

        @Override
        public void run() {
            // getBitmap blocks this worker thread for the whole file lookup and download.
            Bitmap bmp = getBitmap(this.mPhotoToLoad.mUrl,
                    this.mPhotoToLoad.mImageView.getContext());
            // A failed load is not cached, so later displays of that url download it again. The
            // error runnable lets the user tap to retry.
            if (bmp != null) {
                mMemoryCache.addBitmapToMemoryCache(
                        mPhotoToLoad.mUrl.hashCode(), bmp);
                // Results reach the views through the static Handler. Because it is created with
                // no Looper argument, it posts to the Looper of the thread that initialized this
                // class, and that must be the main thread for the view updates to run there.
                mHandler.post(new BitmapDisplayer(mPhotoToLoad, bmp));
            } else {
                mHandler.post(mDownloadImageErrorRunnable);
            }
        }

        /**
         * 创建图片Bitmap
         * @return Bitmap，文件不存在或解码失败时为null。
         */
        private Bitmap decodeFile(File file) {
            // A missing file or a decode failure, including OutOfMemoryError, yields null, so the
            // caller falls through to downloading or to the error path.
            if (!file.exists())
                return null;
            FileInputStream stream1 = null;
            Bitmap bitmap = null;
            try {
                stream1 = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(stream1);
                stream1.close();
            } catch (Exception ex) {
                LogUtil.w(TAG, "decodeFile erro.." + ex.toString());
                bitmap = null;
            } catch (OutOfMemoryError erro) {
                LogUtil.w(TAG, "decodeFile OOM Happend.." + erro.toString());
                bitmap = null;
            }
            return bitmap;
        }

        /**
         * 下载图片数据流
         * @param is InputStream.
         * @param os OutputStream.
         */
        private void copyStream(InputStream is, OutputStream os) {
            // Copies in 100 KB reads, adding each count to mDownloadedLen and posting a progress
            // update after a 50 ms sleep. Any exception, including an interrupt during the sleep,
            // ends the copy silently and leaves mDownloadedLen short for getBitmap to detect.
            mDownloadedLen = 0L;
            final int bufferSize = 1024 * 100;
            try {
                byte[] bytes = new byte[bufferSize];
                for (;;) {
                    int count = is.read(bytes, 0, bufferSize);
                    if (count == -1) {
                        break;
                    }
                    os.write(bytes, 0, count);
                    mDownloadedLen += count;
                    Thread.sleep(50);
                    mHandler.post(mUpdateProgressRunnable);
                }
            } catch (Exception ex) {
                // do nothing.
            }
        }

        /**
         * 网络下载并缓存
         * @param url 图片URL
         * @param c Context
         * @return Bitmap，可能为null。
         */
        private Bitmap getBitmap(String url, Context c) {
            Bitmap bitmap;
            // HTTP and HTTPS URLs go through the file cache and the network; anything else is
            // decoded as a local file path.
            if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                File f = mFileCache.getFile(url);
                bitmap = decodeFile(f);

                if (bitmap != null)
                    return bitmap; // 存在本地缓存，则直接返回缓存图片

                // 从网络下载
                try {
                    URL imageUrl = new URL(url);
                    HttpURLConnection conn;
                    // On a CMWAP connection NetTools supplies the connection; otherwise it is
                    // opened directly from the URL.
                    if (NetTools.isCmwap(c)) {
                        conn = NetTools.getCmwapConnect(url);
                    } else {
                        conn = (HttpURLConnection) imageUrl.openConnection();
                    }
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setInstanceFollowRedirects(true);

                    NetTools.setCommonHttpHeader(conn);
                    int statusCode = conn.getResponseCode();
                    if (statusCode != HttpURLConnection.HTTP_OK) {
                        LogUtil.w(TAG, "http code error:" + statusCode);
                        return null;
                    }

                    Map<String, ?> headerMap = NetTools.
                            getHttpResponseHeader(conn);
                    // The content length must be present and positive. Without it mContentLength
                    // stays 0 and null is returned before any body is read.
                    String contentLen = (String) headerMap.get("content-length");
                    if (contentLen != null) {
                        mContentLength = (int) Long.parseLong(contentLen);
                    }
                    if (mContentLength <= 0)
                        return null;

                    InputStream is = conn.getInputStream();
                    OutputStream os = new FileOutputStream(f);
                    copyStream(is, os);
                    os.close();
                    // A short copy deletes the partial file, so the file cache is not left holding
                    // a truncated image. For example, 10240 of 20480 bytes fails here.
                    if (mDownloadedLen < mContentLength) {
                        f.delete();
                        return null;
                    }

                    // The bitmap is decoded back from the saved file, so a file that saved but
                    // does not decode still yields null.
                    bitmap = decodeFile(f);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtil.w(TAG, "url:" + url);
                    return null;
                }
            } else {
                File f = new File(url);
                bitmap = decodeFile(f);
            }

            return bitmap;
        }

        /** 图片URL对应的HTTP返回总长度 */
        private long mContentLength = 0;

        /** 已经下载了的数据长度 */
        private long mDownloadedLen = 0;

        /** 用于更新下载进度 */
        private Runnable mUpdateProgressRunnable = new Runnable() {
            @Override
            public void run() {
                if (mContentLength == 0)
                    return;
                // Progress is a whole-number percentage, so 10240 of 20480 bytes gives 50. The
                // zero check above keeps an unset length out of the division.
                int currProgress = (int) ((mDownloadedLen / (float) mContentLength) * 100);
                mPhotoToLoad.mProgressView.setProgress(currProgress);
            }
        };

        /** 出错后进行提示用户 */
        private Runnable mDownloadImageErrorRunnable = new Runnable() {
            @Override
            public void run() {
                mPhotoToLoad.mProgressView.showError(true);
                // Tapping the error view clears this listener and the error state, then queues a
                // fresh ImagesLoader for the same URL and views.
                mPhotoToLoad.mProgressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPhotoToLoad.mProgressView.setOnClickListener(null);
                        mPhotoToLoad.mProgressView.showError(false);
                        queuePhoto(mPhotoToLoad.mUrl,
                                mPhotoToLoad.mImageView, mPhotoToLoad.mProgressView);
                    }
                });
            }
        };
    }

    /**
     * 图片下载完成后在UI显示图片
     */
    private class BitmapDisplayer implements Runnable {

        private PhotoToLoad mPhoto = null;

        private Bitmap mBitmap = null;

        public BitmapDisplayer(PhotoToLoad p, Bitmap b) {
            mPhoto = p;
            mBitmap = b;
        }

        @Override
        public void run() {
            // Runs on the Handler's thread: it reveals the image, hides the progress view and sets
            // the bitmap.
            mPhoto.mImageView.setVisibility(View.VISIBLE);
            mPhoto.mProgressView.setVisibility(View.GONE);
            mPhoto.mImageView.setImageBitmap(mBitmap);
        }
    }
}

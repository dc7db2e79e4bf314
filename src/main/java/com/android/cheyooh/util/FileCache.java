package com.android.cheyooh.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Files that keep downloaded pictures, one per url, in Config.CACHE_DIR, or in the app's own cache
 * folder when external storage is not mounted.
 */
public class FileCache {

    private File mCacheDir;

    public FileCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mCacheDir = new File(Config.CACHE_DIR);
        } else {
            mCacheDir = context.getCacheDir();
        }
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
    }

    /**
     * @return the file for url, named by the url's hash; it exists only once something was saved
     */
    public File getFile(String url) {
        return new File(mCacheDir, String.valueOf(url.hashCode()));
    }
}

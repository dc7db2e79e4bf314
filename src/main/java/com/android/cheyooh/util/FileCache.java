package com.android.cheyooh.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Files that keep downloaded pictures, one per url, in Config.CACHE_DIR, or in the app's own cache
 * folder when external storage is not mounted. The folder is chosen on each call, as the storage is
 * now: a loader keeps its FileCache for the life of the process, and a file asked for later with a
 * new FileCache (GalleryActivity's save) must be the one the loader wrote.
 */
public class FileCache {

    private final Context mContext;

    public FileCache(Context context) {
        mContext = context;
        // Creates the folder up front.
        cacheDir();
    }

    /**
     * @return the file for url, named by the url's hash; it exists only once something was saved
     */
    public File getFile(String url) {
        // The same url always maps to the same name, which is how the loader finds its own
        // downloads.
        return new File(cacheDir(), String.valueOf(url.hashCode()));
    }

    private File cacheDir() {
        File dir;
        // If storage is mounted or unmounted between writing and reading, the other folder is
        // searched and the file seems missing.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Config.CACHE_DIR);
        } else {
            dir = mContext.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}

package com.android.cheyooh.network.engine;

import com.android.cheyooh.util.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Where an engine's answers are kept under Config.CACHE_DIR, and when a kept answer stands in for
 * the network.
 */
public class NetCacheStrategy {

    /**
     * useCache true: the answer is saved, a saved answer younger than the valid time is used without
     * the network, and a saved answer of any age is used when the network fails. The cache file is
     * named after the key (the request's URL when none is given).
     */
    public static class CacheStrategy {
        private final boolean mUseCache;
        private final long mValidTime;
        private String mKey;

        public CacheStrategy(boolean useCache) {
            // A valid time of 0 makes isCacheValid false for any file saved earlier, so such an
            // answer is only used when the network fails.
            this(useCache, 0, null);
        }

        public CacheStrategy(boolean useCache, String url) {
            this(useCache, 0, url);
        }

        public CacheStrategy(boolean useCache, long validTime, String url) {
            mUseCache = useCache;
            mValidTime = validTime;
            mKey = url;
        }

        public boolean useCache() {
            return mUseCache;
        }

        /** The file the answer is kept in, for the request's URL. */
        public String getCacheFilePath(String url) {
            String key = mKey != null ? mKey : url;
            // The name is "net_" plus the key's hash in hex: hash 255 gives "net_ff", -1 gives
            // "net_ffffffff". Keys with equal hashes share one file.
            return Config.CACHE_DIR + File.separator + "net_" + Integer.toHexString(key.hashCode());
        }

        /** Whether a kept answer may be used without asking the network. */
        public boolean isCacheValid(File file) {
            // The age runs from the file's last write: with a valid time of 60000, a file written
            // 30 s ago is used.
            return mUseCache && file.exists() && System.currentTimeMillis() - file.lastModified() < mValidTime;
        }

        /** Whether a kept answer may be used when the network fails. */
        public boolean useCacheOnError() {
            return mUseCache;
        }

        public boolean saveAnswer() {
            return mUseCache;
        }
    }

    /** Saves the answer to the given file and never reads it: the caller reads it itself. */
    public static class SaveOnlyCacheStrategy extends CacheStrategy {
        private final String mFilePath;

        public SaveOnlyCacheStrategy(String filePath) {
            // false keeps isCacheValid and useCacheOnError off; only saveAnswer is turned on
            // below.
            super(false);
            mFilePath = filePath;
        }

        @Override
        public String getCacheFilePath(String url) {
            return mFilePath;
        }

        @Override
        public boolean saveAnswer() {
            return true;
        }
    }

    /** Uses an answer saved today without the network; the network otherwise. */
    public static class CacheByDayStrategy extends CacheStrategy {
        public CacheByDayStrategy() {
            // The valid time plays no part here, since isCacheValid is replaced below.
            super(true);
        }

        @Override
        public boolean isCacheValid(File file) {
            if (!file.exists()) {
                return false;
            }
            Calendar saved = Calendar.getInstance();
            saved.setTimeInMillis(file.lastModified());
            Calendar now = Calendar.getInstance();
            // Days are compared in the device's time zone; the year check is needed because
            // DAY_OF_YEAR repeats each year. A file saved at 23:59 is stale at 00:00.
            return saved.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && saved.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        }
    }

    static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int len;
            // read may return fewer bytes than asked, so it loops until the buffer is full or the
            // stream ends.
            while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
                off += len;
            }
            return data;
        } finally {
            in.close();
        }
    }

    static void write(File file, byte[] data) throws IOException {
        File dir = file.getParentFile();
        // FileOutputStream cannot create missing directories, so the cache directory is made
        // first.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // An existing file is overwritten, which also resets its last-modified time, the age the
        // strategies go by.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}

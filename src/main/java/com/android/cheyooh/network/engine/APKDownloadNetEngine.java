/*
 * Downloads a file from a complete address and writes it straight to disk instead of handing bytes
 * back to parse. The constructor fixes the save path. readAnswer streams the body into a .part
 * file and reports whole percents to the listener. The file is renamed into place only when the
 * download ends uncanceled, and readAnswer returns null so BaseNetEngine.execute skips parsing.
 */
package com.android.cheyooh.network.engine;

import android.content.Context;

import com.android.cheyooh.util.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads a file from its full address into Config.DOWNLOAD_DIR, reporting the percent done.
 */
public class APKDownloadNetEngine extends BaseNetEngine {

    public interface DownloadProgressListener {
        void downloadProgress(int percent);
    }

    private final String mUrl;
    private final DownloadProgressListener mListener;
    private final String mSaveFilePath;

    public APKDownloadNetEngine(String url, DownloadProgressListener listener) {
        this(url, null, listener);
    }

    /** Saves under the given file name, or under the address's last part when it is null. */
    public APKDownloadNetEngine(String url, String fileName, DownloadProgressListener listener) {
        mUrl = url;
        mListener = listener;
        String name = fileName;
        if (name == null) {
            name = url.substring(url.lastIndexOf('/') + 1);
            int query = name.indexOf('?');
            if (query >= 0) {
                name = name.substring(0, query);
            }
        }
        if (name.length() == 0) {
            name = "download.apk";
        }
        mSaveFilePath = Config.DOWNLOAD_DIR + File.separator + name;
    }

    @Override
    protected String getCommand() {
        return "";
    }

    /**
     * Returns the address unchanged, so no server_url, command or parameters are added.
     */
    @Override
    public String getHttpUrl(Context context) {
        return mUrl;
    }

    public String getSaveFilePath() {
        return mSaveFilePath;
    }

    /** Writes the body to the save file; a download that does not finish leaves no file. */
    @Override
    protected byte[] readAnswer(InputStream in, int contentLength) throws IOException {
        File file = new File(mSaveFilePath);
        File part = new File(mSaveFilePath + ".part");
        // Creates the download directory if it is missing. Data goes to the .part file, so the
        // save file appears only after the rename.
        part.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(part);
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (isCanceled()) {
                    throw new IOException("canceled");
                }
                out.write(buffer, 0, len);
                done += len;
                if (contentLength > 0 && mListener != null) {
                    // done is a long, so done * 100 cannot overflow. For example, 8192 of 20000
                    // bytes gives 40. The listener is called only when the whole percent changes,
                    // and never when the length is unknown.
                    int percent = (int) (done * 100 / contentLength);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mListener.downloadProgress(percent);
                    }
                }
            }
        } finally {
            out.close();
        }
        if (isCanceled() || !part.renameTo(file)) {
            part.delete();
            throw new IOException("download not finished");
        }
        return null;
    }
}

package com.android.cheyooh.util;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names the files that the camera and the recorder write into a record's folder.
 */
public class MediaUtils {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int MEDIA_TYPE_AUDIO = 3;

    /**
     * A new file in dir named by the current time and the type: 1 a photo (IMG_*.jpg), 2 a video
     * (VID_*.mp4), 3 audio (AUD_*.3gpp). The folder is made when missing; the file itself is not
     * created.
     *
     * @throws IOException when the folder cannot be made or the type is unknown
     */
    public static File getOutputMediaFile(String dir, int type) throws IOException {
        File folder = new File(dir);
        // mkdirs returns false when the folder already exists, so it is only tried when the folder
        // is missing.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String prefix;
        String suffix;
        switch (type) {
            case MEDIA_TYPE_IMAGE:
                prefix = "IMG_";
                suffix = ".jpg";
                break;
            case MEDIA_TYPE_VIDEO:
                prefix = "VID_";
                suffix = ".mp4";
                break;
            case MEDIA_TYPE_AUDIO:
                prefix = "AUD_";
                suffix = ".3gpp";
                break;
            default:
                throw new IOException("unknown media type " + type);
        }
        // Locale.US keeps the digits ASCII in any device language; e.g. 1 May 2015 14:30:05 gives
        // "20150501_143005".
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(folder, prefix + stamp + suffix);
        // Two shots in the same second get _1, _2, ... so none overwrites another.
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, prefix + stamp + "_" + i + suffix);
        }
        return file;
    }

    /** The file:// address of a new file as getOutputMediaFile names it. */
    public static Uri getOutputMediaFileUri(String dir, int type) throws IOException {
        // Like getOutputMediaFile, this makes the folder but not the file.
        return Uri.fromFile(getOutputMediaFile(dir, type));
    }
}

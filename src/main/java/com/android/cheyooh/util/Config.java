/*
 * Builds every folder path from the external storage root, joined with the platform separator.
 * Nothing here creates the folders.
 */
package com.android.cheyooh.util;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage. Paths carry no trailing separator.
 */
public class Config {

    /**
     * Read once when the class loads, so a later change of storage root is not seen.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "cheyooh";

    public static final String DOWNLOAD_DIR = ROOT_DIR + File.separator + "download";

    public static final String CACHE_DIR = ROOT_DIR + File.separator + "cache";

    public static final String CAR_IMG_DIR = ROOT_DIR + File.separator + "carimg";

    public static final String EXPORT_DIR = ROOT_DIR + File.separator + "export";

    public static final String RECORD_DIR = ROOT_DIR + File.separator + "record";
}

package com.android.cheyooh.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes zip files.
 */
public class ZipUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Zips the given files, each as an entry of its own name at the top of the zip; folders in the
     * list are left out.
     *
     * @return false when the zip could not be written (a part of it may be left behind)
     */
    public static boolean zipFiles(Collection<File> files, File zipFile) {
        // parent is null for a bare file name, which needs no folder.
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            // A failed mkdirs shows up as the FileOutputStream failing below, which returns false.
            parent.mkdirs();
        }
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            for (File f : files) {
                if (f.isFile()) {
                    // Entries carry only the file name, so two files of the same name fail the
                    // whole zip as a duplicate entry.
                    putFile(out, f, f.getName());
                }
            }
            // Closing inside the try makes a failed write of the zip's directory return false too.
            out.close();
            return true;
        } catch (IOException e) {
            LogUtil.e("ZipUtils", "zipFiles failed: " + e);
            closeQuietly(out);
            return false;
        }
    }

    /**
     * Zips a file, or a folder with all it holds, into zipPath. The entries start with the name of
     * src: a folder "/a/20150501143005" gives entries "20150501143005/IMG_1.jpg" and so on.
     *
     * @throws IOException when src does not exist or the zip cannot be written
     */
    public static void packFile(String src, String zipPath) throws IOException {
        File source = new File(src);
        if (!source.exists()) {
            throw new FileNotFoundException(src);
        }
        // Opened before the try: when the output cannot be opened it throws with nothing to close.
        ZipOutputStream out = new ZipOutputStream(
                new BufferedOutputStream(new FileOutputStream(zipPath)));
        try {
            pack(out, source, source.getName());
        } catch (IOException e) {
            closeQuietly(out);
            throw e;
        }
        // Closing writes the zip's directory, so its failure is a failure to pack.
        out.close();
    }

    private static void pack(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            String[] children = file.list();
            // An unreadable folder (list gives null) is kept like an empty one, as an entry ending
            // in "/".
            if (children == null || children.length == 0) {
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                return;
            }
            for (String child : children) {
                // Zip names are joined with "/" whatever the platform's separator.
                pack(out, new File(file, child), name + "/" + child);
            }
        } else {
            putFile(out, file, name);
        }
    }

    private static void putFile(ZipOutputStream out, File file, String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The input is closed even when writing fails.
            in.close();
        }
        // The entry closes only after the whole file is written; on a failure the zip is
        // abandoned.
        out.closeEntry();
    }

    private static void closeQuietly(ZipOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
                // The zip is broken already; its first failure is the one reported.
            }
        }
    }
}

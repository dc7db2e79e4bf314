package com.android.cheyooh.activity;

import com.android.cheyooh.util.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What the accident screens' tests share; other tests start from an empty app folder with it too. */
final class AccidentTests {

    private AccidentTests() {
    }

    /** Empties the app's folder on external storage: records of an earlier test stay out. */
    static void clearAppFolder() {
        delete(new File(Config.ROOT_DIR));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}

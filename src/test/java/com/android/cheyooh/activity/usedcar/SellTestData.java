package com.android.cheyooh.activity.usedcar;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.cheyooh.activity.TestAccounts;
import com.android.cheyooh.util.Config;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/** A seller for the sell tests: a user made on the server, and photos put where the app keeps them. */
final class SellTestData {
    private SellTestData() {
    }

    /** Registers a new user on the server and leaves that user logged in; returns the uid. */
    static String loginNewSeller(Context context) {
        // A fresh phone on every call means sellers from different tests never collide on the
        // server.
        return TestAccounts.registerAndLogin(context, TestAccounts.newPhone(), "sell123").getUid();
    }

    /** Writes JPEG photos (e.g. "p0.jpg") into the photo folder of the car of that local id. */
    static void putPhotos(String carId, String... names) throws IOException {
        File dir = new File(Config.CAR_IMG_DIR, carId);
        // mkdirs() returns false when the folder already exists, so isDirectory() is checked
        // first.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        for (String name : names) {
            // The picture content doesn't matter. A small solid 40x30 bitmap just gives a real
            // decodable JPEG.
            Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(0xff3366cc);
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        }
    }

    /** Takes the cars the tests published off the server, so other tests see the seed alone. */
    static void removePublished() {
        List<JsonObject> cars = UsedCarTestData.cars();
        // Locks the same shared list that UsedCarTestData.car() locks while scanning it.
        synchronized (cars) {
            for (Iterator<JsonObject> it = cars.iterator(); it.hasNext(); ) {
                // Only cars published by tests carry "seller". Seed cars don't, so they stay.
                if (it.next().has("seller")) {
                    it.remove();
                }
            }
        }
    }

    /** The car a user published, or null. */
    static JsonObject carOf(String uid) {
        List<JsonObject> cars = UsedCarTestData.cars();
        synchronized (cars) {
            for (JsonObject c : cars) {
                if (c.has("seller") && c.get("seller").getAsString().equals(uid)) {
                    return c;
                }
            }
        }
        return null;
    }
}

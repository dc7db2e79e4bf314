package com.android.cheyooh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.database.AccountingDatabase;
import com.android.cheyooh.database.UserCarDatabase;

import java.util.function.BooleanSupplier;

/** What the accounting and sync tests share: a logged-in user, a fresh install, waiting. */
public final class AccountingTests {
    private AccountingTests() {
    }

    /** Logs the uid in on the device and lets the server know its token. */
    public static void login(Context context, String uid) {
        String token = "token-" + uid;
        TestServer.start().grant(uid, token);
        UserInfo info = new UserInfo();
        info.setUid(uid);
        info.setToken(token);
        UserInfo.saveUserDetailInfo(context, info);
    }

    /** Empties the device's notes and cars, as after reinstalling the app. */
    public static void freshInstall(Context context) {
        AccountingDatabase.instance(context).close();
        UserCarDatabase.instance(context).close();
        context.deleteDatabase("accounting.db");
        context.deleteDatabase("user_car.db");
    }

    /** Runs the main looper (and lets background work go on) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}

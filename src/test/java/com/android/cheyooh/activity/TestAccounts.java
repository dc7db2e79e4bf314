package com.android.cheyooh.activity;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.network.engine.UserLoginNetEngine;
import com.android.cheyooh.network.engine.UserRegisterNetEngine;
import com.android.cheyooh.network.resultdata.UserDetailInfoResultData;

import java.util.concurrent.atomic.AtomicLong;

/** Accounts for the tests: fresh phone numbers and users made on the server. */
public final class TestAccounts {
    private static final AtomicLong sNext = new AtomicLong(System.nanoTime() % 100000000L);

    private TestAccounts() {
    }

    /** A phone number no test has registered in this run. */
    public static String newPhone() {
        return String.format("139%08d", sNext.incrementAndGet() % 100000000L);
    }

    /** Registers the phone number on the server and leaves that user logged in. */
    public static UserInfo registerAndLogin(Context context, String phone, String password) {
        TestServer.start();
        UserRegisterNetEngine engine = new UserRegisterNetEngine(phone, password);
        assertTrue(engine.execute(context));
        UserInfo info = ((UserDetailInfoResultData) engine.getResultData()).getUserInfo();
        UserInfo.saveUserDetailInfo(context, info);
        return info;
    }

    /** Whether the server lets the phone number and password log in. */
    static boolean canLogin(Context context, String phone, String password) {
        UserLoginNetEngine engine = new UserLoginNetEngine(phone, password);
        assertTrue(engine.execute(context));
        return engine.getResultData().getErrorCode() == 0;
    }
}

package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/**
 * What the news screens' tests share: a logged-in user, pages read from the server as a browser
 * would, and the comment editor.
 */
final class NewsTests {
    private NewsTests() {
    }

    /** Registers a new user on the server and leaves it logged in; returns its uid. */
    static String login(Context context) {
        // A new phone number for each call gives a new user every time.
        return TestAccounts.registerAndLogin(context, TestAccounts.newPhone(), "123456").getUid();
    }

    static void logout(Context context) {
        TestServer.start();
        UserInfo.logout(context);
    }

    /** The body of a page or picture the server serves. */
    static byte[] fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Reads to the end of the stream in 8 KB chunks.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static String fetchText(String url) throws Exception {
        // The server's pages are decoded as UTF-8.
        return new String(fetch(url), "UTF-8");
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Types into the comment editor that has just opened and sends. */
    static void send(Activity a, String text) {
        // Runs 20 ms of the main looper first, so the editor that has just opened is ready to be
        // typed into.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        EditText edit = (EditText) a.findViewById(R.id.info_detail_comment);
        assertTrue(edit.requestFocus());
        // Focus is also set on the shadow, so code asking the activity for its focused view finds
        // the editor.
        shadowOf(a).setCurrentFocus(edit);
        edit.setText(text);
        a.findViewById(R.id.info_comment_send).performClick();
        TestServer.waitForTasks();
    }
}

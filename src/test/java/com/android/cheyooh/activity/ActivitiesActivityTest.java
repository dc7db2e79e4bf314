/*
 * Drives the activity page under Robolectric against the local test server. The page URL is passed
 * as an intent extra, and the test checks that the web view loaded it. It then passes the page's
 * cheyoohaction share link to the web view client and picks an item in the dialog that follows.
 * Last, it checks the recorded share parameters, the share the server stored, and the count shown
 * on the reloaded page. The controller field keeps the running activity so tearDown can take it
 * through pause, stop and destroy.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesActivityTest {
    /**
     * The loaded URL, the shared url and the server's stored url are all compared against this
     * exact string.
     */
    private static final String URL = "http://localhost:8360/activity_page?id=1";
    private ActivityController<ActivitiesActivity> controller;

    @After
    public void tearDown() {
        // Stays null if the test fails before setup, so teardown then has nothing to close.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aSharedActivityReachesTheStandInAndTheServer() throws Exception {
        StubServer server = TestServer.start();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ActivitiesActivity.class)
                .putExtra(ActivitiesActivity.EVENT_URL, URL);
        controller = Robolectric.buildActivity(ActivitiesActivity.class, it).setup();
        ActivitiesActivity a = controller.get();
        WebView web = (WebView) a.findViewById(R.id.browser_layout_webview);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());

        // The page's share link, as the web view hands it to the app.
        String html = NewsTests.fetchText(URL);
        // Cuts the link from its scheme prefix up to the next double quote; if the prefix is
        // absent, indexOf gives -1 and substring throws, which fails the test here.
        int at = html.indexOf("cheyoohaction:shareUrl(");
        String link = html.substring(at, html.indexOf('"', at));
        // True means the client handled the custom-scheme link itself instead of letting the web
        // view navigate to it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        // Item 1 of the latest dialog is the one the assertions below expect to be WechatMoments.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        List<Platform.ShareParams> shared = OnekeyShare.getShared();
        // Only the last entry is checked, since the list can hold several recorded shares.
        Platform.ShareParams last = shared.get(shared.size() - 1);
        assertEquals(WechatMoments.NAME, last.platform);
        assertEquals("夏日安全驾驶有奖问答", last.text);
        assertEquals(URL, last.url);

        // Loading a blank page first means the later getLastLoadedUrl check passes only if the
        // activity loads URL again after the share.
        web.loadUrl("about:blank");
        TestServer.waitForTasks();
        List<Map<String, String>> shares = server.store("newsShares", null);
        // The newest stored share must carry the page URL.
        assertEquals(URL, shares.get(shares.size() - 1).get("url"));
        // After the server took the share the page is loaded again, now counting it.
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        // The reloaded page must show the same share count the server store holds for URL.
        assertTrue(NewsTests.fetchText(URL).contains("已有" + countFor(shares) + "人分享"));
    }

    /**
     * Counts stored shares whose url equals URL. For example, three shares of which two carry URL
     * give 2, the number the page text must contain.
     */
    private static int countFor(List<Map<String, String>> shares) {
        int n = 0;
        for (Map<String, String> s : shares) {
            if (URL.equals(s.get("url"))) {
                n++;
            }
        }
        return n;
    }
}

/*
 * Exercises the article detail screen against the test server. open starts the server, builds the
 * activity with an article id and a comment count label, and waits for its loads. The tests check
 * the page loaded for an existing article and its read mark, and the retry view for an unknown id.
 * They also check that a favourite is added to and removed from the server's store when logged in,
 * that the login screen opens when logged out, and which share parameters the first share choice
 * records. The controller field lets tearDown wind down the activity a test built.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.ReadNewsDatabase;
import com.android.cheyooh.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatHelper;

@RunWith(RobolectricTestRunner.class)
public class InformationDetailActivityTest {
    private ActivityController<InformationDetailActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private InformationDetailActivity open(String id) {
        TestServer.start();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), InformationDetailActivity.class)
                .putExtra("information_id", id).putExtra("comments_size", "0评论");
        controller = Robolectric.buildActivity(InformationDetailActivity.class, it).setup();
        TestServer.waitForTasks();
        return controller.get();
    }

    @Test
    public void readingAnArticleShowsItsPageAndMarksItRead() throws Exception {
        InformationDetailActivity a = open("102");
        WebView web = (WebView) a.findViewById(R.id.info_detail_webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        // Its four comments and their four replies.
        assertEquals("8跟帖", ((TextView) a.findViewById(R.id.title_comment_count)).getText().toString());
        String url = shadowOf(web).getLastLoadedUrl();
        // The message argument prints the URL if the suffix check fails.
        assertTrue(url, url.endsWith("information_page?id=102&page=0"));
        // The page the web view shows: title, body and both pictures, which the server serves.
        String html = NewsTests.fetchText(url);
        assertTrue(html.contains("夏季用车：空调使用的五个误区"));
        assertTrue(html.contains("<p>"));
        // Takes the first src value up to the first "/> in the page, so it expects the first image
        // tag to close with "/> right after its src.
        String img = html.substring(html.indexOf("src=\"") + 5, html.indexOf("\"/>"));
        byte[] png = NewsTests.fetch(img);
        // The served bytes begin with 0x89 and 'P', as a PNG file does.
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        // Splitting on <img gives one more piece than there are tags, so this counts two pictures.
        assertEquals(2, html.split("<img").length - 1);
        // Opening the article marks only its own id as read, so 103 stays unread.
        assertTrue(ReadNewsDatabase.newInstance(a).newsIsRead("102"));
        assertFalse(ReadNewsDatabase.newInstance(a).newsIsRead("103"));
    }

    @Test
    public void anUnknownArticleShowsTheRetryView() {
        InformationDetailActivity a = open("999");
        assertEquals(View.GONE, a.findViewById(R.id.info_detail_webview).getVisibility());
        assertEquals(a.getString(R.string.load_faild_please_try_again),
                ((TextView) a.findViewById(R.id.wait_view_layout_textview)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.wait_view_layout_button).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void favouritingStoresTheArticleOnTheServerAndTakesItBack() {
        StubServer server = TestServer.start();
        // Logs in before the activity opens so that the favourite click goes to the server instead
        // of the login screen; the returned uid keys the favourites store.
        String uid = NewsTests.login(RuntimeEnvironment.getApplication());
        InformationDetailActivity a = open("105");
        // The server's favourites store, looked up by uid after each click; entries take the form
        // information:<id>.
        Map<String, Set<String>> favorites = server.store("newsFavorites", null);

        a.findViewById(R.id.info_detail_favor).performClick();
        TestServer.waitForTasks();
        assertEquals(a.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());
        assertTrue(favorites.get(uid).contains("information:105"));

        // A second click on the same button removes the favourite again.
        a.findViewById(R.id.info_detail_favor).performClick();
        TestServer.waitForTasks();
        assertEquals(a.getString(R.string.cancel_collect_success), ShadowToast.getTextOfLatestToast());
        assertFalse(favorites.get(uid).contains("information:105"));
    }

    @Test
    public void notLoggedInFavouriteOpensTheLogin() {
        NewsTests.logout(RuntimeEnvironment.getApplication());
        InformationDetailActivity a = open("105");
        a.findViewById(R.id.info_detail_favor).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra returns the 0 default when forward is absent, so a missing extra fails this
        // check.
        assertEquals(1, next.getIntExtra("forward", 0));
    }

    @Test
    public void sharingGoesToTheStandInWithTheWechatText() {
        InformationDetailActivity a = open("102");
        a.findViewById(R.id.info_detail_share).performClick();
        // The share button shows a list dialog, and the first item is the target the assertions
        // below expect.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        List<Platform.ShareParams> shared = OnekeyShare.getShared();
        // Reads the newest entry, since the recorded list can also hold earlier shares.
        Platform.ShareParams last = shared.get(shared.size() - 1);
        assertEquals(Wechat.NAME, last.platform);
        // shareType lives on the subclass, so the cast is needed to read it.
        assertEquals(4, ((WechatHelper.ShareParams) last).shareType);
        assertTrue(last.url.endsWith("information_page?id=102&page=0"));
        assertEquals("专家提醒，良好的驾驶习惯不仅能保障安全，还能有效降低油耗。", last.text);
    }
}

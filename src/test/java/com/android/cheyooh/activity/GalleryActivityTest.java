/*
 * Drives the picture gallery against the local test server. The first test opens article 104's
 * detail page and finds the gallery link in the served HTML. It feeds that link to the web view
 * client so the detail activity starts the gallery, then checks the pager position and the title
 * counter, and checks that saving copies the cached download into the root directory. The second
 * test opens the gallery with the server stopped and checks that sharing records nothing. Both
 * tests keep their controllers in fields so tearDown can wind down whatever activities they built.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.Config;
import com.android.cheyooh.util.FileCache;
import com.android.cheyooh.view.CustomViewPager;
import com.android.cheyooh.view.TitleBarLayout;

import cn.sharesdk.onekeyshare.OnekeyShare;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private ActivityController<InformationDetailActivity> detail;
    private ActivityController<GalleryActivity> controller;

    /**
     * JUnit makes a new instance for each test, so a field stays null when that test never built
     * its activity (the second test never sets detail); each is checked before pause, stop and
     * destroy.
     */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (detail != null) {
            detail.pause().stop().destroy();
        }
    }

    @Test
    public void anArticlesPicturesPageAndOneIsSaved() throws Exception {
        // Saving writes under Config.ROOT_DIR, so the shadow reports mounted external storage and
        // the directory exists before either activity runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Config.ROOT_DIR).mkdirs();
        TestServer.start();
        // The article page's second picture links to the gallery.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), InformationDetailActivity.class)
                .putExtra("information_id", "104");
        detail = Robolectric.buildActivity(InformationDetailActivity.class, it).setup();
        // The detail activity loads its page in the background; the web view's last URL is read
        // only after those tasks finish.
        TestServer.waitForTasks();
        WebView web = (WebView) detail.get().findViewById(R.id.info_detail_webview);
        String html = NewsTests.fetchText(shadowOf(web).getLastLoadedUrl());
        // The link carries article id 104 and picture number 2; indexOf gives -1 when it is
        // absent, which the next assertion rejects.
        int at = html.indexOf("cheyoohaction:showInformationGallery(104,2)");
        assertTrue(at > 0);
        // The link runs up to the closing quote of its attribute; handing it to
        // shouldOverrideUrlLoading makes the detail activity start the gallery, whose intent
        // getNextStartedActivity then returns.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, html.substring(at, html.indexOf('"', at)));
        Intent gallery = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());

        controller = Robolectric.buildActivity(GalleryActivity.class, gallery).setup();
        TestServer.waitForTasks();
        GalleryActivity a = controller.get();
        CustomViewPager pager = (CustomViewPager) a.findViewById(R.id.gallery_layout_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Four pictures, with the current item at zero-based index 1 for picture 2, which the
        // title shows as 2/4.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        TitleBarLayout title = (TitleBarLayout) a.findViewById(R.id.title_layout);
        assertTrue(viewTexts(title).contains("2/4"));

        // Saving copies the downloaded picture under its own name.
        File cached = new FileCache(a).getFile(pictureUrl(html, 2));
        // Polls up to ten seconds in 50 ms steps for the background download to land, then waits
        // another 200 ms before the save click.
        long deadline = System.currentTimeMillis() + 10000;
        while (!cached.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        a.findViewById(R.id.gallery_layout_save).performClick();
        // The saved name is built from article id 104 and the one-based picture number 2.
        File saved = new File(Config.ROOT_DIR, "n104_2.png");
        assertTrue(saved.exists());
        // Equal lengths show the saved file is a copy of the cached download.
        assertEquals(cached.length(), saved.length());
        assertEquals(a.getString(R.string.save_file_success_at, saved.getAbsolutePath()),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withThePicturesNotLoadedSharingSharesNothing() {
        // With the server stopped, the gallery cannot load its pictures.
        TestServer.stop();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra(GalleryActivity.EXTRA_INFO_ID, "104").putExtra(GalleryActivity.EXTRA_CUR_INDEX, 1);
        controller = Robolectric.buildActivity(GalleryActivity.class, it).setup();
        TestServer.waitForTasks();
        // The shared list is read before and after the click, so entries already in it do not
        // affect the check.
        int shared = OnekeyShare.getShared().size();
        controller.get().findViewById(R.id.gallery_layout_share).performClick();
        assertEquals(shared, OnekeyShare.getShared().size());
    }

    /**
     * Returns the value of the n-th src attribute (one-based) by advancing indexOf n times from
     * one past the last hit; 5 is the length of src=". For n=2, the first pass finds the first src
     * and the second pass finds the next one.
     */
    private static String pictureUrl(String html, int n) {
        int at = -1;
        for (int i = 0; i < n; i++) {
            at = html.indexOf("src=\"", at + 1);
        }
        return html.substring(at + 5, html.indexOf('"', at + 5));
    }

    /**
     * Joins the text of every TextView under v depth-first, each child's part followed by '|'.
     * This lets contains("2/4") find the counter wherever the title bar puts it; a leaf that is
     * not a TextView adds an empty string.
     */
    private static String viewTexts(View v) {
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(viewTexts(g.getChildAt(i))).append('|');
            }
        }
        return sb.toString();
    }
}

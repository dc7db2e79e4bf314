/*
 * Robolectric tests of DownloadApkService, reached the way a user would reach it. tapAppBanner
 * opens the home page, sends a connectivity broadcast and walks every banner page, clicking each
 * banner until one starts a service, then returns that service intent. The tests build the service
 * with that intent and run one start command. On success they expect a toast and an install intent
 * for a package file with content from the test server. On failure, with the server stopped, they
 * expect a failure toast, no activity and no file, and the server is restarted in finally for
 * later tests.
 */
package com.android.cheyooh.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.cheyooh.TestServer;
import com.android.cheyooh.activity.HomePageActivity;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.CityDAO;
import com.android.cheyooh.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadApkServiceTest {

    /** Taps the home page's app banner (the one that downloads) and returns the service it starts. */
    private static Intent tapAppBanner() {
        Application app = RuntimeEnvironment.getApplication();
        // As in openTab, a city is stored and the server started before the home page is built.
        CityDAO.setCityInfo(app, "北京", "110100");
        TestServer.start();
        HomePageActivity a = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The broadcast triggers the app's network-up handling, as in the tools test, and the wait
        // lets its requests finish before the pager is read.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestServer.waitForTasks();
        ViewPager pager = (ViewPager) a.findViewById(R.id.home_banner_viewpager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // Moves to each page without animation; ViewPager holds only nearby pages as children,
            // so the children are scanned again at every step.
            pager.setCurrentItem(page, false);
            TestServer.waitForTasks();
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Children without the banner image view give null and are skipped.
                View banner = pager.getChildAt(i).findViewById(R.id.image_banner_bg);
                if (banner != null) {
                    // Reset so that a dialog left from an earlier click is not taken for one this
                    // click showed.
                    ShadowDialog.reset();
                    banner.performClick();
                    if (ShadowDialog.getLatestDialog() != null) {
                        // On mobile data the download is confirmed first.
                        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_button1).performClick();
                    }
                    // A banner that starts a service is the app banner; the other banners start
                    // activities instead.
                    Intent started = shadowOf(app).getNextStartedService();
                    if (started != null) {
                        // The other banners opened their pages; those are not looked at here.
                        while (shadowOf(app).getNextStartedActivity() != null) {
                        }
                        return started;
                    }
                }
            }
        }
        throw new AssertionError("no app banner");
    }

    @Test
    public void anAppBannerDownloadsItsPackageAndOpensTheInstaller() throws Exception {
        Intent start = tapAppBanner();
        assertEquals(DownloadApkService.class.getName(), start.getComponent().getClassName());

        // Runs onStartCommand with flags 0 and start id 1, using the intent the banner produced.
        Robolectric.buildService(DownloadApkService.class, start).create().startCommand(0, 1);
        // The download runs as a background task; waiting lets it finish before the toast and
        // install intent are checked.
        TestServer.waitForTasks();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.download_noti_success_toast), ShadowToast.getTextOfLatestToast());
        Intent install = shadowOf(app).getNextStartedActivity();
        // The install intent carries the APK MIME type and a file URI whose path is read directly
        // from disk.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).contains("地图导航"));
    }

    @Test
    public void aFailedDownloadSaysSoAndLeavesNoFile() {
        Intent start = tapAppBanner();
        // The target file is DOWNLOAD_DIR plus the name extra; deleting it first means the exists
        // check at the end cannot be fooled by a file left from the success test.
        File apk = new File(Config.DOWNLOAD_DIR, start.getStringExtra("name"));
        apk.delete();
        // With the server stopped, the download request fails.
        TestServer.stop();
        try {
            Robolectric.buildService(DownloadApkService.class, start).create().startCommand(0, 1);
            TestServer.waitForTasks();
        } finally {
            TestServer.start();
        }
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.download_noti_fail_txt), ShadowToast.getTextOfLatestToast());
        // No installer is started on failure.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertFalse(apk.exists());
    }
}

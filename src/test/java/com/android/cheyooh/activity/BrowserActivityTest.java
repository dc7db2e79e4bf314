/*
 * Opens the in-app browser on a page the test server serves and checks three paths. First, the
 * page loads, and once onPageFinished is called the favourite button is enabled and the refresh
 * button visible. Second, the favourite button sends a logged-out user to login. Third, a file
 * chooser request from the page runs through the camera activity and back to the page's callback.
 * open builds the activity from the URL and title extras and keeps its controller. The camera
 * controller is kept as well, so tearDown can close both.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    private static final String URL = "http://localhost:8360/information_page?id=107&page=0";
    private ActivityController<BrowserActivity> controller;
    /**
     * Set only by the camera test and null otherwise.
     */
    private ActivityController<CameraActivity> camera;

    @After
    public void tearDown() {
        // The camera is closed before the browser that started it.
        if (camera != null) {
            camera.pause().stop().destroy();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private BrowserActivity open() {
        TestServer.start();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra(BrowserActivity.KEY_URL, URL).putExtra(BrowserActivity.KEY_TITLE, "页面");
        controller = Robolectric.buildActivity(BrowserActivity.class, it).setup();
        return controller.get();
    }

    @Test
    public void opensTheLocalPage() throws Exception {
        BrowserActivity a = open();
        WebView web = (WebView) a.findViewById(R.id.browser_layout_webview);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(NewsTests.fetchText(URL).contains("二手车过户流程全面简化"));
        // The client callback is called by hand before the buttons are checked, since nothing else
        // here reports the page finished.
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        assertTrue(a.findViewById(R.id.browser_favorite_button).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.browser_refresh_button).getVisibility());
    }

    @Test
    public void notLoggedInFavouriteAsksToLogIn() {
        NewsTests.logout(RuntimeEnvironment.getApplication());
        BrowserActivity a = open();
        a.findViewById(R.id.browser_favorite_button).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        dlg.findViewById(R.id.text_dialog_button1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is started with forward set to 1.
        assertEquals(1, next.getIntExtra("forward", 0));
    }

    @Test
    public void theCameraTakesAPictureForAnUpload() {
        // Config.ROOT_DIR is created before the camera runs, since the picture file it returns is
        // checked for content later.
        new File(Config.ROOT_DIR).mkdirs();
        BrowserActivity a = open();
        WebView web = (WebView) a.findViewById(R.id.browser_layout_webview);
        final Uri[] chosen = new Uri[1];
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // The lambda keeps whatever Uri the chooser callback gets, so the end of the test can
        // compare it with the camera result.
        chrome.openFileChooser(value -> chosen[0] = value, "image/*", "");
        Dialog options = ShadowDialog.getLatestDialog();
        ListView list = (ListView) options.findViewById(R.id.options_dialog_list);
        // Option 1 of the options dialog is expected to start CameraActivity for a result.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), request.intent.getComponent().getClassName());

        camera = Robolectric.buildActivity(CameraActivity.class, request.intent).setup();
        CameraActivity c = camera.get();
        // The surface callback is called by hand so the activity has its preview surface before
        // the shutter is pressed.
        c.surfaceCreated(((SurfaceView) c.findViewById(R.id.camera_layout_preview)).getHolder());
        c.findViewById(R.id.camera_layout_take_pic).performClick();
        // The activity's private mCamera is read by reflection so its auto-focus callback can be
        // fired with success.
        Camera cam = ReflectionHelpers.getField(c, "mCamera");
        shadowOf(cam).invokeAutoFocusCallback(true, cam);
        assertEquals(View.VISIBLE, c.findViewById(R.id.camera_layout_status).getVisibility());
        c.findViewById(R.id.camera_layout_use).performClick();
        assertTrue(c.isFinishing());
        Intent result = shadowOf(c).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // A non-empty file at the result Uri's path shows the picture was written.
        assertTrue(new File(result.getData().getPath()).length() > 0);

        // Passing the camera result back to the browser must hand that same Uri to the chooser
        // callback.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertNotNull(chosen[0]);
        assertEquals(result.getData(), chosen[0]);
    }
}

/*
 * Each start that carries a url counts one more download in mRunning, shows a toast with the name,
 * and runs an APKDownloadNetEngine on its own thread, with the start id as the tag. Success, error
 * and cancel all end in finishOne, which stops the service once the count falls back to zero. On
 * success the saved file is opened with the package-archive type in a new task.
 */
package com.android.cheyooh.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.APKDownloadNetEngine;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.task.NetTask;

import java.io.File;

/**
 * Downloads an app package through APKDownloadNetEngine and opens it in the package installer.
 */
public class DownloadApkService extends Service implements NetTask.NetTaskListener {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_NAME = "name";

    /**
     * Downloads started and not yet finished.
     */
    private int mRunning;

    public static void triggerDownload(Context context, String url, String name) {
        Intent intent = new Intent(context, DownloadApkService.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_NAME, name);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
        // A start without a url, including one with a null intent, downloads nothing. It stops the
        // service only if no download is running.
        if (url == null) {
            if (mRunning == 0) {
                stopSelf();
            }
            // If the system kills the service, it is not restarted just to deliver a null intent.
            return START_NOT_STICKY;
        }
        String name = intent.getStringExtra(EXTRA_NAME);
        Toast.makeText(this, getString(R.string.download_noti_ticker, name), Toast.LENGTH_SHORT).show();
        mRunning++;
        NetTask task = new NetTask(this, new APKDownloadNetEngine(url, name, null), startId);
        task.setListener(this);
        new Thread(task).start();
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        File file = new File(((APKDownloadNetEngine) engine).getSaveFilePath());
        Toast.makeText(this, R.string.download_noti_success_toast, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Needed because the activity is started from a service, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finishOne();
    }

    @Override
    public void onTaskRunError(int tag) {
        Toast.makeText(this, R.string.download_noti_fail_txt, Toast.LENGTH_SHORT).show();
        finishOne();
    }

    @Override
    public void onTaskRunCanceled(int tag) {
        finishOne();
    }

    private void finishOne() {
        // Decrements first, so the service stops when the last running download ends.
        if (--mRunning == 0) {
            stopSelf();
        }
    }
}

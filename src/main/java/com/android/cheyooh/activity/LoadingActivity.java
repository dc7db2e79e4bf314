/*
 * Shows a splash screen for two seconds, then sends the user either to city selection or to the
 * home page, depending on whether a city name and code are already saved. On creation it makes
 * sure the download, cache and image directories exist, records the entry time and starts the
 * reminder service before the delayed hand-off. The delay runs on a plain background thread that
 * posts back to the UI thread. A back press during the wait sets a flag so the hand-off is
 * skipped. On a first entry it also starts a channel statistics request whose listener callbacks
 * do nothing.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.android.cheyooh.activity.usedcar.CityChooseActivity;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.ChannelStatsNetEngine;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.service.RemindService;
import com.android.cheyooh.util.Config;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.PackageTools;
import com.android.cheyooh.util.RemindUtil;
import com.android.cheyooh.view.dialog.TextDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class LoadingActivity extends Activity implements NetTask.NetTaskListener{
    private static final String TAG = "LoadingActivity";
    /**
     * Bounds in epoch milliseconds used by isDuringWordCup; both ends are exclusive.
     */
    private final long WC_START_TIME = 1402416000000L;
    private final long WC_END_TIME = 1405958399000L;

    private NetTask mNetTask;

    /**
     * Written by onKeyDown and read inside the runnable posted by runOnUiThread, so both accesses
     * happen on the main thread.
     */
    private boolean mCancel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading_layout);

        if (isDuringWordCup()) {
        }

        // The boolean from appInit is not checked, so a directory that cannot be created does not
        // stop the splash flow.
        appInit();
        // The app is entered now; the reminder service looks for a long absence from here on.
        RemindUtil.saveLastEnterTime(this);
        RemindService.startRemindService(this);

        MobclickAgent.onEvent(this, "LoadingPageOpen");

        // show the loading page for two seconds, then enter the app unless back was pressed
        new Thread() {
            @Override
            public void run() {
                try {
                    // An interrupt only prints the stack trace and falls through, so the hand-off
                    // still happens, just earlier.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // enterApp starts activities and calls finish, so it is posted back to the main
                // thread instead of running on this worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCancel) {
                            enterApp();
                        }
                    }
                });
            }
        }.start();
    }

    private boolean isDuringWordCup() {
        long cur = System.currentTimeMillis();
        return cur > WC_START_TIME && cur < WC_END_TIME;
    }

    /**
     * Walks the three directories in order, creating any that are missing, and stops at the first
     * mkdirs failure with false. Existing directories are left alone, so when all three exist it
     * returns true without creating anything. The debug log line is written only on a failed
     * creation.
     */
    private boolean appInit() {
        boolean ret = true;
        String[] dirs = {Config.DOWNLOAD_DIR, Config.CACHE_DIR, Config.CAR_IMG_DIR};
        for (int i=0; i<dirs.length; i++) {
            File file = new File(dirs[i]);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    LogUtil.d(TAG, "create dir:" + file.getName());
                    ret = false;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Both saved values must be non-empty; a saved name with an empty code still counts as a first
     * entry and leads to city selection. finish() runs on both paths, so the splash does not stay
     * on the back stack.
     */
    public void enterApp(){
        SharedPreferences preferences = getSharedPreferences("home_setting", Context.MODE_PRIVATE);
        String cityName = preferences.getString("currentCity", "");
        String cityCode = preferences.getString("currentCityCode", "");
        if (cityName.equals("") || cityCode.equals("")) {
            firsrtEnterApp();
            CityChooseActivity.startCityChoose(LoadingActivity.this, "", CityChooseActivity.FROM_LOADING_ACTIVITY, HomePageActivity.class);
        } else {
            Intent it = new Intent(LoadingActivity.this, HomePageActivity.class);
            startActivity(it);
        }
        finish();
    }


    /**
     * The request runs with tag 1 on its own thread and this activity is its listener, but the
     * three callbacks below are empty, so the result is not used here.
     */
    private void firsrtEnterApp(){
        ChannelStatsNetEngine engine = new ChannelStatsNetEngine(LoadingActivity.this);
        mNetTask = new NetTask(LoadingActivity.this, engine, 1);
        mNetTask.setListener(this);
        new Thread(mNetTask).start();
    }


    /**
     * Routes like enterApp, but first reads the "first" flag from the "360" preferences,
     * defaulting to true. When PackageTools reports the package missing and the flag is true, it
     * opens Recommend360Activity instead of the city check. Nothing in this method writes the flag
     * back.
     */
    private void isShoufabao(){
        SharedPreferences mSharedPreferences = getSharedPreferences("360", 0);
        boolean first = mSharedPreferences.getBoolean("first", true);
        if(!PackageTools.isMobileSafeInstalled(this) && first){
            firsrtEnterApp();
            startActivity(new Intent(LoadingActivity.this, Recommend360Activity.class));
        }else{
            SharedPreferences preferences = getSharedPreferences("home_setting", Context.MODE_PRIVATE);
            String cityName = preferences.getString("currentCity", "");
            String cityCode = preferences.getString("currentCityCode", "");
            if (cityName.equals("") || cityCode.equals("")) {
                firsrtEnterApp();
                CityChooseActivity.startCityChoose(LoadingActivity.this, "", CityChooseActivity.FROM_LOADING_ACTIVITY, HomePageActivity.class);
            } else {
                Intent it = new Intent(LoadingActivity.this, HomePageActivity.class);
                startActivity(it);
            }
        }
        finish();
    }

    /**
     * Builds a text dialog with a single button; clicking it dismisses the dialog and finishes
     * this activity.
     */
    private void createHintDialog(){
        final TextDialog dlg = new TextDialog(this);
        dlg.showTitle(R.string.urgent_hint);
        dlg.setLayoutPadding(15, 15, 15, 15);
        dlg.setContentGravity(Gravity.LEFT);
        dlg.setContent(R.string.urgent_hint_content);

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                finish();
            }
        };

        dlg.showButton1(getString(R.string.to_uninstall), l);
        dlg.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only sets the flag; the super call still does the normal back handling, which finishes
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mCancel = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
    }

    @Override
    public void onTaskRunError(int tag) {
    }

    @Override
    public void onTaskRunCanceled(int tag) {
    }
}

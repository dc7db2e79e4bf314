/*
 * Shows a screen recommending an additional app, with a checkbox for installing it. The enter
 * button takes the user into the app and, if the box is checked, starts the APK download through
 * DownloadApkService. The city stored in the home_setting preferences decides the next screen: if
 * the city name or code is missing, the city chooser runs before the home page. On a mobile data
 * connection the download waits for a yes or no in a dialog.
 */
package com.android.cheyooh.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.android.cheyooh.activity.usedcar.CityChooseActivity;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.service.DownloadApkService;
import com.android.cheyooh.util.NetTools;
import com.android.cheyooh.view.dialog.TextDialog;

/**
 * 360推荐
 */
@SuppressLint("NewApi")
public class Recommend360Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_360);
        findViewById(R.id.enter_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("home_setting", 0);
                String city = sp.getString("currentCity", "");
                String cityCode = sp.getString("currentCityCode", "");
                // Both the city name and the code must be stored; their "" defaults mean no city
                // has been chosen.
                if (city.equals("") || cityCode.equals("")) {
                    CityChooseActivity.startCityChoose(Recommend360Activity.this,
                            "", HomePageActivity.class);
                } else {
                    Intent intent = new Intent(Recommend360Activity.this, HomePageActivity.class);
                    startActivity(intent);
                }
                // Stores false under "first" before any download choice, so it is saved whether or
                // not the box is checked.
                SharedPreferences preferences = getSharedPreferences("360", 0);
                preferences.edit().putBoolean("first", false).commit();
                CheckBox cb = (CheckBox) findViewById(R.id.install_360);
                if (cb.isChecked()) {
                    // On mobile data the download needs confirmation; on any other connection it
                    // starts at once.
                    if (NetTools.isMobileState(Recommend360Activity.this)) {
                        final TextDialog dlg = new TextDialog(Recommend360Activity.this);
                        dlg.setContent(getString(R.string.sure_to_download)).showTitle(R.string.tip);
                        dlg.showButton1(getString(R.string.yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlg.cancel();
                                DownloadApkService.triggerDownload(Recommend360Activity.this,
                                        "http://shouji.360.cn/360safe/105637/360MobileSafe.apk", "360MobileSafe.apk");
                                finish();
                            }
                        });
                        dlg.showButton2(getString(R.string.no), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlg.cancel();
                                finish();
                            }
                        });
                        dlg.show();
                        // Returns early so the activity stays open until a dialog button is
                        // pressed, and each button then closes it.
                        return;
                    } else {
                        // Off mobile data no dialog is shown and the download is triggered
                        // directly.
                        DownloadApkService.triggerDownload(Recommend360Activity.this,
                                "http://shouji.360.cn/360safe/105637/360MobileSafe.apk", "360MobileSafe.apk");
                        finish();
                    }
                }
                // When the box is unchecked, the activity closes here without downloading.
                finish();
            }
        });
    }
}

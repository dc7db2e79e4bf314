/*
 * Shows one tip read from an asset file named by the "path" extra. The file is read as UTF-8: its
 * first line becomes the title, and the remaining lines, joined with line breaks, become the body.
 * If the asset cannot be opened or read, the failure is logged and the body shows the load-failed
 * text.
 */
package com.android.cheyooh.activity.usedcar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * One buying tip: the asset the extra "path" names (tips/N), whose first line is the tip's title
 * and the rest its text.
 */
public class TipsDetailActivity extends Activity {
    private static final String TAG = "TipsDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips_detail_layout);

        Button back = (Button) findViewById(R.id.title_left_layout);
        back.setText(R.string.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.title_right_button).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.buy_usedcar_tips);

        String path = getIntent().getStringExtra("path");
        TextView title = (TextView) findViewById(R.id.tips_detail_title_tv);
        TextView content = (TextView) findViewById(R.id.tips_detail_content_tv);
        try {
            InputStream in = getAssets().open(path);
            // Naming UTF-8 makes the text decode the same whatever the device's default charset
            // is.
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                // On an empty asset readLine returns null and the title is left blank.
                title.setText(br.readLine());
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    // A line break goes between lines, not after the last one: the lines "a" and
                    // "b" give "a\nb".
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(line);
                }
                content.setText(sb.toString());
            } finally {
                // Closing the reader also closes the asset stream beneath it, and it happens even
                // if reading failed.
                br.close();
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "no tip at " + path);
            // A failure part way through can leave the title already set while the body shows the
            // error text.
            content.setText(R.string.load_failed);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

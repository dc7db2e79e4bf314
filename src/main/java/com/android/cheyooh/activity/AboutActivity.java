/*
 * Shows the app's about screen. The title bar's back indicator finishes the activity. The version
 * name from NetTools is shown when it is not empty, and a long press on the channel row shows the
 * channel number in a toast. Resume and pause are reported to the analytics agent.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.NetTools;
import com.android.cheyooh.view.TitleBarLayout;
import com.android.cheyooh.view.TitleBarLayout.TitleBarListener;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends Activity implements TitleBarListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; calling it later throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_layout);
		initTitle();
		initViews();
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

	private void initTitle() {
		TitleBarLayout titleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
		titleLayout.showBackIndicator(true);
		titleLayout.showNavigation(false);
		titleLayout.setTitleBarListener(this);
		titleLayout.setTitleText(R.string.about_app);
	}
	
	private void initViews() {
		TextView versionTv = (TextView) findViewById(R.id.about_version_name);
		String version = NetTools.getVersionName(this);
		// A null or empty version leaves the layout's default text in place.
		if(version != null && !version.equals("")) {
			versionTv.setText(version);
		}
		findViewById(R.id.about_layout_channel).setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String channel = NetTools.getChannelNumber(AboutActivity.this);
				// A null channel becomes an empty string, so the toast shows blank text.
				if(channel == null) {
					channel = "";
				}
				Toast.makeText(AboutActivity.this, channel, Toast.LENGTH_SHORT).show();
				// Returning false leaves the long press unconsumed, so a click on the row can
				// still follow.
				return false;
			}
		});
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onNaviItemClick(int position) {
	}
}

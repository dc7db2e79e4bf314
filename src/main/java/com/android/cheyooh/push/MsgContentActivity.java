/*
 * Shows one message whose title and body arrive as intent extras under KEY_TITLE and KEY_CONTENT,
 * as MsgCenterActivity sends them. It also reports resume and pause to MobclickAgent.
 */
package com.android.cheyooh.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.view.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

public class MsgContentActivity extends Activity implements TitleBarLayout.TitleBarListener {

	public static final String KEY_TITLE = "title";
	public static final String KEY_CONTENT = "content";

	private String mTitle;
	private String mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Has to run before setContentView. The layout's TitleBarLayout takes the place of the
		// system title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.msg_content_layout);
		// Reads the extras first, because initContent uses them.
		getData();
		initTitle();
		initContent();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void getData() {
		Intent intent = getIntent();
		mTitle = intent.getStringExtra(KEY_TITLE);
		mContent = intent.getStringExtra(KEY_CONTENT);

		// Missing or empty content is replaced with a fixed notice. A missing title stays null and
		// shows as blank text.
		if (TextUtils.isEmpty(mContent)) {
			mContent = "内容无效！";
		}
	}

	private void initTitle() {
		TitleBarLayout titleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
		titleLayout.showBackIndicator(true);
		titleLayout.showNavigation(false);
		titleLayout.setTitleBarListener(this);
		titleLayout.setTitleText(R.string.message);
	}

	private void initContent() {
		TextView titleTv = (TextView) findViewById(R.id.msg_content_title_tv);
		TextView contentTv = (TextView) findViewById(R.id.msg_content_tv);

		titleTv.setText(mTitle);
		// The leading spaces indent the first line of the body.
		contentTv.setText("        " + mContent);
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onNaviItemClick(int position) {
	}

}

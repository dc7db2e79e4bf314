/*
 * Shows the accident report menu, whose three rows open the site record list, the insurance phone
 * screen and the reporting process screen. The title bar's back indicator finishes the activity,
 * and resume and pause are reported to the analytics agent.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.view.TitleBarLayout;
import com.android.cheyooh.view.TitleBarLayout.TitleBarListener;
import com.umeng.analytics.MobclickAgent;

public class AccidentReportActivity extends Activity implements OnClickListener, TitleBarListener {

	private TitleBarLayout mTitleLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.accident_report_layout);
		initTitle();
		initViews();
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

	private void initTitle() {
		mTitleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
		mTitleLayout.showBackIndicator(true);
		mTitleLayout.showNavigation(false);
		mTitleLayout.setTitleBarListener(this);
		mTitleLayout.setTitleText(R.string.accident_report);
	}

	private void initViews() {
		// All three rows share onClick, which picks the target screen by view id.
		findViewById(R.id.accident_report_layout_site_record_line).setOnClickListener(this);
		findViewById(R.id.accident_report_layout_insurance_phone_line).setOnClickListener(this);
		findViewById(R.id.accident_report_layout_report_process_line).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accident_report_layout_site_record_line:
			// One Intent variable serves every case because the case labels share a single scope.
			Intent it = new Intent(this, AccidentRecordActivity.class);
			this.startActivity(it);
			break;
		case R.id.accident_report_layout_insurance_phone_line:
			it = new Intent(this, InsurancePhoneActivity.class);
			startActivity(it);
			break;
		case R.id.accident_report_layout_report_process_line:
			it = new Intent(this, ReportProcessActivity.class);
			startActivity(it);
			break;
		}
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onNaviItemClick(int position) {
	}
}

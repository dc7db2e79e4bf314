/*
 * Edit screen for a car the user has already saved, filling the hooks of BaseEditCarActivity.
 * initData takes the car from the "car" extra and looks up that city's rule; without the extra,
 * the city comes from the "home_setting" preferences. initViewsValue fills the form only when both
 * the car and a rule are present. isValid blocks a save that has no change, and getNetEngine sends
 * the edited car together with its plate number from before the edit.
 */
package com.android.cheyooh.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.android.cheyooh.Models.CityRuleList;
import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.EditCarNetEngine;
import com.umeng.analytics.MobclickAgent;

public class EditCarActivity extends BaseEditCarActivity {

	public static final String EXTRA_KEY_USER_CAR = "user_car";
	
	private static final String TAG = "EditCarActivity";

	private String mOldlpn;
	
	public static final int REQUEST_EDIT_CAR_CODE = 1003;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_car_layout);
		initTitle(R.string.edit_car);
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		UserCarInfo car;
		String city;
		if (bundle != null && (car = (UserCarInfo) bundle.getSerializable("car")) != null) {
			mCar = car;
			// The plate number before editing is kept, because the car's own plate may change
			// while it is edited; it is passed to EditCarNetEngine alongside the car.
			mOldlpn = mCar.getLpn();
			city = mCar.getVao();
			mVao = city;
			
		} else {
			// 读取保存的城市
			SharedPreferences sp = getSharedPreferences("home_setting", MODE_PRIVATE);
			city = sp.getString("currentCity", "");
		}
		
		// init car rule with city
		CityRuleList ruleList = new CityRuleList(this, 1);
        // mCityRule is set only when the rule list parses; otherwise it stays null and
        // initViewsValue fills nothing.
        if (ruleList.isParserSuccess()) {
        	mCityRule = ruleList.getCityRule(city);
        } 
	}
	
	@Override
	protected void initViewsValue() {
		if (mCityRule == null || mCar == null) {
			return;
		}
		String lpn = mCar.getLpn();
		// The plate is split into its first character as the region and the rest as the number,
		// for example 7 characters give 1 and 6.
		mRegion = lpn.substring(0, 1);
		mLpn = lpn.substring(1);
		mVao = mCar.getVao();
		mVin = mCar.getVin();
		mVfn = mCar.getVfn();
		
		// fill values
		mVaoTv.setText(mVao);
		mLpnRegionTv.setText(mRegion);
		mLpnTv.setText(mLpn);
		mVinEt.setText(mVin);
		mVfnEt.setText(mVfn);

	}
	
	@Override
	protected void onUmengEvent(int id) {
		switch (id) {
			// vao
			case R.id.edit_car_vao_layout:
				MobclickAgent.onEvent(this, "1_7_1_1");
				break;
				
			case -2:
				MobclickAgent.onEvent(this, "1_7_1_8_1_2");
				break;
				
			case -1:
				MobclickAgent.onEvent(this, "1_7_1_8_1_1");
				break;
				
			// lpn region
			case R.id.edit_car_lpn_region:
				MobclickAgent.onEvent(this, "1_7_1_8");
				break;
				
			// save
			case R.id.btn_save:
				MobclickAgent.onEvent(this, "1_7_1_6");
				break;
				
			// look faq
			case R.id.edit_car_look_faq:
				MobclickAgent.onEvent(this, "1_4_6", "edit car");
				break;
		}
	}

	@Override
	protected BaseNetEngine getNetEngine() {
		return new EditCarNetEngine(mCar, mOldlpn);
	}

	@Override
	protected boolean isValid() {
		boolean isValid = true;
		
		// 检查是否有改动
		if (!hasChange()) {
			// With no change, saving is refused and the user is told so.
			isValid = false;
			Toast.makeText(this, R.string.no_change, Toast.LENGTH_SHORT).show();
		}
		return isValid;
	}

	@Override
	protected void finishOnResult(Intent intent) {
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected int getSourceType() {
		return 1;
	}
}

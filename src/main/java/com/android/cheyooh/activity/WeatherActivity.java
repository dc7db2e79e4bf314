/*
 * Shows the weather for a saved city: today's conditions plus three following days, each with a
 * weekday label and up to three restriction entries. The city name and code are read from the
 * "home_setting" preferences, and the code is passed to a network engine run on its own thread by
 * a NetTask. The task's callbacks switch between the loading, retry and content views. A title-bar
 * action opens the city chooser, and a chosen city is saved back to the same preferences before a
 * new fetch starts. The result code returned on back tells the caller whether the chooser was
 * opened.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cheyooh.Models.WeatherOfDay;
import com.android.cheyooh.activity.usedcar.CityChooseActivity;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.NetCacheStrategy.CacheByDayStrategy;
import com.android.cheyooh.network.engine.WeatherNetEngine;
import com.android.cheyooh.network.resultdata.WeatherResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.AsyncImageLoader;
import com.android.cheyooh.util.CalendarUtil;
import com.android.cheyooh.util.Constants;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.view.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

public class WeatherActivity extends Activity implements NetTask.NetTaskListener,View.OnClickListener,TitleBarLayout.TitleBarListener {

	private static final String TAG = WeatherActivity.class.getSimpleName();
	public static final int REQ_CODE_WEATHER_CITY = 1009;

	private View mWaitView;
	private View mRetryView;
	private View mContentView;
	private TitleBarLayout mTitleLayout;
	private String mCityName;	
	/**
	 * Stays RESULT_CANCELED until the title action opens the city chooser, and becomes RESULT_OK
	 * from then on, whether or not a city is actually picked.
	 */
	private int mResultCode = Activity.RESULT_CANCELED;
	/**
	 * Only the code is sent to the weather engine; the name is used for the title and the city
	 * chooser.
	 */
	private String mCityCode;
	/**用于获取天气信息*/
	private NetTask mNetTask;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_layout);
		// The city must be loaded before initTitle builds the title from it. initViews must also
		// run before startGetWeather, because switchViews touches those views.
		loadCityData();
		initTitle();
		initViews();
		startGetWeather(mCityName, mCityCode);
	}

	private void loadCityData() {
		SharedPreferences sp = getSharedPreferences("home_setting", MODE_PRIVATE);
		// When nothing has been saved yet, both values come back empty and are still used as they
		// are.
		mCityName = sp.getString("currentCity", "");
		mCityCode = sp.getString("currentCityCode", "");
		LogUtil.e(TAG,"loadCityData  - city="+mCityName +" code="+mCityCode);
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

	private void initViews(){
		mWaitView = findViewById(R.id.weather_oil_wait_layout);
		mRetryView = findViewById(R.id.weather_oil_error_layout);
		mContentView = findViewById(R.id.weather_oil_content);
		// Only the retry layout is clickable; tapping it runs the same fetch again in onClick.
		mRetryView.setOnClickListener(this);
	}
	
	private void initTitle(){
		mTitleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
		mTitleLayout.showBackIndicator(true);
		mTitleLayout.showNavigation(false);
		mTitleLayout.setTitleBarListener(this);
		mTitleLayout.setTitleText(mCityName + "天气");
		mTitleLayout.addIconAction(R.drawable.icon_city_locate,1);
		// The listener ignores the action id, so any title action opens the city chooser.
		mTitleLayout.setActionListener(new TitleBarLayout.ActionListener() {

			@Override
			public void onActionPerformed(int id) {
				MobclickAgent.onEvent(WeatherActivity.this, "1_2_1");
				mResultCode = Activity.RESULT_OK;
				CityChooseActivity.startCityChoose(WeatherActivity.this, mCityName, CityChooseActivity.FROM_WEATHER_ACTIVITY);
			}
		});
	}

	private void startGetWeather(String cityName ,String cityCode){
		// The loading view is shown first, and the retry or content view replaces it when the task
		// reports back.
		switchViews(true, false);
		WeatherNetEngine engine = new WeatherNetEngine(cityCode);
		engine.setCacheStrategy(new CacheByDayStrategy());
		// Tag 0 is the only tag that onTaskRunSuccessful acts on.
		mNetTask =  new NetTask(this, engine, 0);
		mNetTask.setListener(this);
		new Thread(mNetTask).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mNetTask != null){
			// Cancels any fetch still running and drops both the listener and the reference, so
			// this activity is no longer registered with the task.
			mNetTask.cancel();
			mNetTask.setListener(null);
			mNetTask = null;
		}
	}
	
	private void saveCityData(){
		SharedPreferences sp = getSharedPreferences("home_setting", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// These are the same keys that loadCityData reads, so the chosen city is used the next
		// time the screen opens.
		editor.putString("currentCity", mCityName);
		editor.putString("currentCityCode", mCityCode);
		editor.commit();
	}

	/**
	 * @param loading 是否切换到加载页面
	 * @param retry 是否切换到重试页面
	 */
	private void switchViews(boolean loading, boolean retry){
		// When loading is true, the retry flag is ignored. Each of the three states leaves exactly
		// one of the views visible.
		if(loading){
			mWaitView.setVisibility(View.VISIBLE);
			mContentView.setVisibility(View.GONE);
			mRetryView.setVisibility(View.GONE);
		}else {
			mWaitView.setVisibility(View.GONE);
			if(retry){
				mContentView.setVisibility(View.GONE);
				mRetryView.setVisibility(View.VISIBLE);
			}else{
				mContentView.setVisibility(View.VISIBLE);
				mRetryView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
		LogUtil.e(TAG,"onTaskRunSuccessful city"+mCityName +" engine"+engine.toString());
		if(tag == 0)	{
			WeatherResultData result = (WeatherResultData) engine.getResultData();
			// A missing result or an empty day list goes to the retry view, the same as an error
			// or a cancel.
			if(result == null || result.getWeatherDatas() == null || result.getWeatherDatas().size() <= 0 ){
				LogUtil.e(TAG,"switchViews");
				switchViews(false, true);
			}else{
				// The background is loaded from the URL in the result, with a bundled default
				// drawable as fallback.
				setWeatherBackgroundView(result.getmCityBgUrl(),R.drawable.weather_detail_default_bg);
				setWeatherViews(result.getWeatherDatas());
				switchViews(false, false);
			}
		}
	}

	@Override
	public void onTaskRunError(int tag) {
		LogUtil.e(TAG,"onTaskRunError city");
		switchViews(false, true);
	}

	@Override
	public void onTaskRunCanceled(int tag) {
		LogUtil.e(TAG,"onTaskRunCanceled city");
		switchViews(false, true);
	}
	
	private void setWeatherBackgroundView(String url,int defId){
		AsyncImageLoader imageLoader = AsyncImageLoader.getInstance(this);
		imageLoader.displayImage(url, (ImageView)findViewById(R.id.weather_background), defId, false);
	}

	private void setWeatherViews(ArrayList<WeatherOfDay> weatherArray){
		
		// Index 0 is today. The check in onTaskRunSuccessful ensures the list is not empty before
		// this runs.
		WeatherOfDay weatherToday = weatherArray.get(0);
		ImageView wicon;
		TextView wdesc;
		TextView wtemp;
		TextView wrest1;
		TextView wrest2;
		TextView wrest3;
		TextView wwashtip;
		//设置今天的信息
		wicon = (ImageView) findViewById(R.id.weather_icon);
		wdesc = (TextView) findViewById(R.id.weather_desc);
		wtemp = (TextView) findViewById(R.id.weather_temp);
		wwashtip = (TextView) findViewById(R.id.weather_washtip);
		displayWeatherImage(wicon, Constants.WeatherIconType.large, weatherToday.getPicId(),R.drawable.weather_default_large);
		wdesc.setText(weatherToday.getDescribe());
		// Today's temperature is shown as "low/high℃", for example 3/12℃. The following days use "
		// ~ " instead.
		wtemp.setText(weatherToday.getTemperatureLow()+"/"+weatherToday.getTemperatureHight()+"℃");
		wwashtip.setText(weatherToday.getWashCar());
		//设置第一天的信息
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so one is added; for example, March gives 2 + 1 = 3.
		int sMonth = calendar.get(Calendar.MONTH)+1;
		int sday = calendar.get(Calendar.DAY_OF_MONTH);
		CalendarUtil calendarUtil = new CalendarUtil(calendar.get(Calendar.YEAR),sMonth, sday);
		// Each later section moves one more day forward, so the labels read tomorrow, then the day
		// after, then the day after that.
		calendarUtil.add(Calendar.DAY_OF_MONTH, 1);
		TextView wdate1 = (TextView) findViewById(R.id.weather_week_day_1);
		wdate1.setText(getString(R.string.week)+calendarUtil.getChineseWeek());
		TextView wtemp1 = (TextView) findViewById(R.id.weather_temp_1);
		// The weekday label is always set, but the icon, text and restrictions for a day are
		// filled only if the list has that day. Otherwise those views keep their layout defaults.
		if(weatherArray.size() > 1){
			WeatherOfDay weather = weatherArray.get(1);
			ImageView wicon1 = (ImageView) findViewById(R.id.weather_icon_1);
			wrest1 = (TextView) findViewById(R.id.weather_restrict_1_1);
			wrest2 = (TextView) findViewById(R.id.weather_restrict_1_2);
			wrest3 = (TextView) findViewById(R.id.weather_restrict_1_3);
			TextView wdesc1 = (TextView) findViewById(R.id.weather_desc_1);
			wdesc1.setText(weather.getDescribe());
			displayWeatherImage(wicon1, Constants.WeatherIconType.small, weather.getPicId(),R.drawable.weather_default_small);
			wtemp1.setText(weather.getTemperatureLow()+" ~ "+weather.getTemperatureHight()+"℃");
			String restrict = weather.getRestrict();
			// An empty or null restriction hides the whole restriction row for that day.
			if(TextUtils.isEmpty(restrict)){
				findViewById(R.id.weather_restrict_layout_1).setVisibility(View.GONE);
			}else{
				findViewById(R.id.weather_restrict_layout_1).setVisibility(View.VISIBLE);
				// Up to three comma-separated entries are shown; extras are ignored. A slot whose
				// entry is missing is hidden.
				String[] restricts = restrict.split(",");
				// Slots two and three are hidden first so that a shorter list leaves them hidden.
				// Example: "1,6" shows "1" and "6" and keeps slot three hidden.
				wrest2.setVisibility(View.GONE);
				wrest3.setVisibility(View.GONE);
				// This loop only logs the entries.
				for (int i = 0; i < restricts.length; i++) {
					LogUtil.e(TAG, restricts[i]);
				}
				// String.split drops trailing empty entries, so "3,," gives one entry. A leading
				// comma, as in ",5", leaves the first slot hidden.
				if(!TextUtils.isEmpty(restricts[0])){
					wrest1.setVisibility(View.VISIBLE);
					wrest1.setText(restricts[0]);
				}else{
					wrest1.setVisibility(View.GONE);
				}
				if(restricts.length > 1){
					if(!TextUtils.isEmpty(restricts[1])){
						wrest2.setVisibility(View.VISIBLE);
						wrest2.setText(restricts[1]);
					}else{
						wrest2.setVisibility(View.GONE);
					}
				}
				if(restricts.length > 2){
					if(!TextUtils.isEmpty(restricts[2])){
						wrest3.setVisibility(View.VISIBLE);
						wrest3.setText(restricts[2]);
					}else{
						wrest3.setVisibility(View.GONE);
					}
				}
			}
		}
		//设置第二天的信息
		calendarUtil.add(Calendar.DAY_OF_MONTH, 1);
		TextView wdate2 = (TextView) findViewById(R.id.weather_week_day_2);
		wdate2.setText(getString(R.string.week)+calendarUtil.getChineseWeek());
		// Index 2 fills the second forecast row, using the same restriction rules as the first
		// row.
		if(weatherArray.size() > 2){
			WeatherOfDay weather = weatherArray.get(2);
			ImageView wicon2 = null;
			TextView wtemp2 = null;
			wicon2 = (ImageView) findViewById(R.id.weather_icon_2);
			wtemp2 = (TextView) findViewById(R.id.weather_temp_2);
			wrest1 = (TextView) findViewById(R.id.weather_restrict_2_1);
			wrest2 = (TextView) findViewById(R.id.weather_restrict_2_2);
			wrest3 = (TextView) findViewById(R.id.weather_restrict_2_3);
			TextView wdesc2 = (TextView) findViewById(R.id.weather_desc_2);
			wdesc2.setText(weather.getDescribe());
			displayWeatherImage(wicon2, Constants.WeatherIconType.small, weather.getPicId(),R.drawable.weather_default_small);
			wtemp2.setText(weather.getTemperatureLow()+" ~ "+weather.getTemperatureHight()+"℃");
			String restrict = weather.getRestrict();
			if(TextUtils.isEmpty(restrict)){
				findViewById(R.id.weather_restrict_layout_2).setVisibility(View.GONE);
			}else{
				findViewById(R.id.weather_restrict_layout_2).setVisibility(View.VISIBLE);
				String[] restricts = restrict.split(",");
				wrest2.setVisibility(View.GONE);
				wrest3.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(restricts[0])){
					wrest1.setVisibility(View.VISIBLE);
					wrest1.setText(restricts[0]);
				}else{
					wrest1.setVisibility(View.GONE);
				}
				if(restricts.length > 1){
					if(!TextUtils.isEmpty(restricts[1])){
						wrest2.setVisibility(View.VISIBLE);
						wrest2.setText(restricts[1]);
					}else{
						wrest2.setVisibility(View.GONE);
					}
				}
				if(restricts.length > 2){
					if(!TextUtils.isEmpty(restricts[2])){
						wrest3.setVisibility(View.VISIBLE);
						wrest3.setText(restricts[2]);
					}else{
						wrest3.setVisibility(View.GONE);
					}
				}
			}
		}
		//设置第三天的信息
		calendarUtil.add(Calendar.DAY_OF_MONTH, 1);
		TextView wdate3 = (TextView) findViewById(R.id.weather_week_day_3);
		wdate3.setText(getString(R.string.week)+calendarUtil.getChineseWeek());
		// Index 3 fills the last row, using the same restriction rules as the rows above.
		if(weatherArray.size() > 3){
			WeatherOfDay weather = weatherArray.get(3);
			ImageView wicon3 = null;
			TextView wtemp3 = null;
			wicon3 = (ImageView) findViewById(R.id.weather_icon_3);
			wtemp3 = (TextView) findViewById(R.id.weather_temp_3);
			wrest1 = (TextView) findViewById(R.id.weather_restrict_3_1);
			wrest2 = (TextView) findViewById(R.id.weather_restrict_3_2);
			wrest3 = (TextView) findViewById(R.id.weather_restrict_3_3);
			TextView wdesc3 = (TextView) findViewById(R.id.weather_desc_3);
			wdesc3.setText(weather.getDescribe());
			displayWeatherImage(wicon3, Constants.WeatherIconType.small, weather.getPicId(),R.drawable.weather_default_small);
			wtemp3.setText(weather.getTemperatureLow()+" ~ "+weather.getTemperatureHight()+"℃");
			String restrict = weather.getRestrict();
			if(TextUtils.isEmpty(restrict)){
				findViewById(R.id.weather_restrict_layout_3).setVisibility(View.GONE);
			}else{
				findViewById(R.id.weather_restrict_layout_3).setVisibility(View.VISIBLE);
				String[] restricts = restrict.split(",");
				wrest2.setVisibility(View.GONE);
				wrest3.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(restricts[0])){
					wrest1.setVisibility(View.VISIBLE);
					wrest1.setText(restricts[0]);
				}else{
					wrest1.setVisibility(View.GONE);
				}
				if(restricts.length > 1){
					if(!TextUtils.isEmpty(restricts[1])){
						wrest2.setVisibility(View.VISIBLE);
						wrest2.setText(restricts[1]);
					}else{
						wrest2.setVisibility(View.GONE);
					}
				}
				if(restricts.length > 2){
					if(!TextUtils.isEmpty(restricts[2])){
						wrest3.setVisibility(View.VISIBLE);
						wrest3.setText(restricts[2]);
					}else{
						wrest3.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	private void displayWeatherImage(ImageView imageview,	Constants.WeatherIconType picType, String picId,	int defaultPicId) {
		// The drawable name is built from the enum constant's name and the id. For example, small
		// with picId "7" looks up weather_icon_small_7.
		int id = getResources().getIdentifier(
				String.format("weather_icon_%s_%s", picType, picId),
				"drawable",
				getPackageName());
		// getIdentifier returns 0 when no drawable has that name, so the given default image is
		// used instead.
		if(id == 0){
			id = defaultPicId;
		}
		imageview.setImageResource(id);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String[] cityInfo = CityChooseActivity
				.getCityChooseResult(requestCode, resultCode, data);
		// A null array means this result carries no city choice, and nothing changes.
		if(cityInfo != null){
			String name = cityInfo[0];
			String code = cityInfo[1];
			// Only a city with both a name and a code replaces the current one. The title is
			// updated, the city is saved, and the weather is fetched again.
			if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(code)){
				// Logs the old city before it is overwritten.
				LogUtil.d(TAG, "onActivityResult city"+mCityName+" code"+mCityCode);
				mCityName = name;
				mCityCode = code;
				mTitleLayout.setTitleText(mCityName + "天气");
				saveCityData();
				startGetWeather(name, code);
			}else{
				LogUtil.d(TAG, "city choose error");
			}
		}
	}
	
	@Override
	public void onBackClick() {
		// The caller receives RESULT_OK only if the city chooser was opened.
		setResult(mResultCode);
		finish();
	}

	@Override
	public void onNaviItemClick(int position) {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weather_oil_error_layout:
			// The retry uses whatever city is current, including one just picked.
			startGetWeather(mCityName, mCityCode);
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The hardware back key sets the same result before the default handling finishes the
			// activity.
			setResult(mResultCode);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}

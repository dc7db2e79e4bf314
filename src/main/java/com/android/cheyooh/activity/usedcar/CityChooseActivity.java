/*
 * Lets the user pick a city from a list read from the bundled cities asset, from a type-ahead
 * search box, or from a row filled in by AMap location, then hands the chosen name and code
 * onward. Row 1 of mData is the location row: doAutoLocation resets it to a placeholder,
 * startAutoLocation sets mIsGettingPosition, and onFinish replaces it with the matched city or an
 * error row and clears the flag. Both list taps and search picks end in finishOnResult, which logs
 * analytics keyed by mFrom and then either starts a target activity or returns the choice as the
 * activity result. Callers open the screen with the startCityChoose overloads and decode the reply
 * with getCityChooseResult.
 */
package com.android.cheyooh.activity.usedcar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.amap.api.location.AMapLocation;
import com.android.cheyooh.Models.CityListProto.City;
import com.android.cheyooh.Models.CityListProto.CityList;
import com.android.cheyooh.adapter.CityListAdapter;
import com.android.cheyooh.adapter.CitySearchWordsAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.AutoLocation;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.UITools;
import com.android.cheyooh.view.PinnedHeaderListView;
import com.android.cheyooh.view.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 城市选择界面
 * 
 */
public class CityChooseActivity extends Activity
							implements AutoLocation.AutoLocationListener, AdapterView.OnItemClickListener, View.OnClickListener, TitleBarLayout.TitleBarListener {

	/**
	 * Extras key for an Activity class passed as a Serializable; when present, the chosen city is
	 * forwarded to that activity instead of being returned.
	 */
	public static final String TARGET_ACTIVITY = "targetActivity";
	public static final String FROM = "from";
	/**
	 * City codes for the location row: AL_STATUS_NORMAL marks the locating placeholder and is also
	 * the fallback id in getCityChooseResult, while AL_STATUS_ERROR marks a failed location.
	 */
	public static final String AL_STATUS_NORMAL = "-1";
	public static final String AL_STATUS_ERROR = "-2";
	
	/**
	 * Used by every startCityChoose overload and checked again by getCityChooseResult.
	 */
	public static final int REQUEST_CODE = 1003;
	/**
	 * Values for the FROM extra; only FROM_LOADING_ACTIVITY, FROM_AD_BANNER and
	 * FROM_WEATHER_ACTIVITY pick specific analytics events in this class.
	 */
	public static final int FROM_LOADING_ACTIVITY = 0;
	public static final int FROM_AD_BANNER = 1;
	public static final int FROM_WEATHER_ACTIVITY = 2;
	public static final int FROM_ADDCAR_ACTIVITY = 3;
	public static final int FROM_EDITCAR_ACTIVITY = 4;
	public static final int FROM_QUERY_ACTIVITY = 5;
	public static final int FROM_OTHRER = 6;
	
	private static final String TAG = "CityChooseActivity";
	
	private PinnedHeaderListView mListView = null;
	/**
	 * The same list is handed to both the list adapter and the search adapter; index 1 is the
	 * location row, which is replaced in place by doAutoLocation and onFinish.
	 */
	private List<City> mData = null;
	private AutoCompleteTextView mSearchWords = null;
	/**
	 * Read from the intent; it drives the search hint and the same-city analytics in
	 * finishOnResult.
	 */
	private String mDeafaultCity = null;
	
	private int mFrom;
	
	private CityListAdapter mAdapter;
	private AutoLocation mAutoLocation;
	/**
	 * True from startAutoLocation until onFinish; while it is true, taps on row 1 are ignored.
	 */
	private boolean mIsGettingPosition = false;
	private TitleBarLayout mTitleLayout;
	private Class<? extends Activity> mTargetActivity;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_choose_layout);
		
		// Order matters: the intent must be read before initSearchWords uses mDeafaultCity,
		// loadData must fill mData before both adapters are built, and location starts last
		// because onFinish writes into mData and mAdapter.
		reciveIntent();
		loadData();
		initTitle();
		initListView();
		initSearchWords();
		
		startAutoLocation();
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops only the AutoLocation instance currently held in mAutoLocation.
		if (mAutoLocation != null)
			mAutoLocation.stop();
	}

	/** 初始化标题栏 */
	private void initTitle() {
		mTitleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
		mTitleLayout.showNavigation(false);
		// On the first launch, with no city saved yet, the back arrow is hidden and the title bar
		// listener is never registered, so onBackClick cannot fire from the title bar.
		if (isFirstIn()) {
			mTitleLayout.showBackIndicator(false);
		} else {
			mTitleLayout.showBackIndicator(true);
			mTitleLayout.setTitleBarListener(this);
		}
		mTitleLayout.setTitleText(R.string.choose_city);
	}
	
	private void startAutoLocation() {
		// The flag is set before the request starts so that row 1 stays untappable until onFinish
		// runs.
		mIsGettingPosition = true;
		mAutoLocation = new AutoLocation(this, this);
		mAutoLocation.startLocation();
	}
	
	/**
	 * 加载城市列表数据，数据存在公用的assets/cities中
	 */
	private void loadData() {
		try {
			// The asset is a serialized protobuf CityList; its rows are copied into an ArrayList
			// because protobuf lists cannot be modified and row 1 is later replaced with set.
			InputStream ifs = getAssets().open("cities");
			CityList list = CityList.parseFrom(ifs);
			List<City> data = list.getCityList();
			mData = new ArrayList<City>();
			mData.addAll(data);
			ifs.close();
		} catch (Exception e) {
			// Any failure is only logged, so mData remains as it was, which is null on the first
			// load.
			e.printStackTrace();
			LogUtil.e(TAG, "loadData error");
		}
	}
	
	/**
	 * 初始化城市列表
	 */
	private void initListView() {
		mListView = (PinnedHeaderListView) findViewById(R.id.city_choose_listview);
		// The section header is inflated against the list for layout parameters but not attached,
		// because PinnedHeaderListView draws it itself.
		mListView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.city_list_section, mListView, false));
		mAdapter = new CityListAdapter(this, mData, new CityListAdapter.AutoLocationCallback() {
			
			@Override
			public void doAutoLocation() {
				// Swaps row 1 for a locating placeholder that keeps the old row's belongTo and
				// type, refreshes the list, then starts a new location request.
				City city = mData.get(1);
				City.Builder builder = City.newBuilder();
				builder.setBelongTo(city.getBelongTo()).setPinyin("#####")
						.setType(city.getType()).setName("正在定位城市...").setCode(AL_STATUS_NORMAL);
				City newCity = builder.build();
				mData.set(1, newCity);
				mAdapter.notifyDataSetChanged();
				startAutoLocation();
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// On every scroll while the list is not GONE, the pinned header is updated from
				// the first visible position.
				if (view.getVisibility() != View.GONE) {
					if (view instanceof PinnedHeaderListView) {
						((PinnedHeaderListView)view).configureHeaderView(firstVisibleItem);
					}
				}
			}
		});
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * 初始化搜索框
	 */
	private void initSearchWords() {
		mSearchWords = (AutoCompleteTextView) findViewById(R.id.city_choose_search_edit);
		mSearchWords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The city is read from the search adapter's own list, so position indexes the
				// suggestions shown rather than mData.
				UITools.hideSoftInput(mSearchWords);
				mSearchWords.dismissDropDown();
				CitySearchWordsAdapter adapet = (CitySearchWordsAdapter) mSearchWords.getAdapter();
				ArrayList<City> list = adapet.getObjects();
				City c = list.get(position);
				String cityName = c.getName();
				String cityId = c.getCode();
				selectSearchCityUmengEvent(cityName);
				finishOnResult(cityName, cityId);
			}
		});
		// Suggestions appear after the first typed character.
		mSearchWords.setThreshold(1);
		mSearchWords.setAdapter(new CitySearchWordsAdapter(this, mData));
		// With a default city the hint reads the current-city prefix followed by that name;
		// otherwise the generic hint is shown.
		if (mDeafaultCity != null && mDeafaultCity.length() != 0) {
			String tips = getResources().getString(R.string.current_city);
			mSearchWords.setHint(tips + mDeafaultCity);
		} else {
			mSearchWords.setHint(R.string.city_search_default_hint);
		}
	}
	
	private void selectCityEvent(String city) {
		String event = null;
		switch (mFrom) {
			case FROM_LOADING_ACTIVITY:
				event = "0_1";
				break;
			case FROM_AD_BANNER:
				event = "1_1_1";
				break;
			case FROM_WEATHER_ACTIVITY:
				event = "1_2_1_1";
				break;
			default:
				break;
		}
		MobclickAgent.onEvent(this, event, city);
	}
	
	private void selectSameCityEvent(String city, boolean same) {
		String event = null;
		switch (mFrom) {
		case FROM_AD_BANNER:
			if (same) {
				event = "1_1_1_1";
			} else {
				event = "1_1_1_2";
			}
			break;
		case FROM_WEATHER_ACTIVITY:
			if (same) {
				event = "1_2_1_1_1";
			} else {
				event = "1_2_1_1_2";
			}
			break;
		default:
			break;
		}
		MobclickAgent.onEvent(this, event, city);
	}
	
	/** 读取启动参数：调用来源、默认城市和选择后要跳转的界面 */
	private void reciveIntent() {
		Intent i = getIntent();
		// FROM falls back to FROM_LOADING_ACTIVITY when the caller omitted it, e.g.
		// startCityChoose(c, name) leaves mFrom at 0.
		mFrom = i.getIntExtra(FROM, FROM_LOADING_ACTIVITY);
		Bundle bundle = i.getExtras();
		mDeafaultCity = bundle.getString("defaultCity");
		// Holds null when the caller did not pass a target class.
		mTargetActivity = (Class<? extends Activity>) bundle.getSerializable(TARGET_ACTIVITY);
	}
	
	private void finishOnResult(String cityName, String cityId) {
		selectCityEvent(cityName);
		// The same-city event is logged only when a default city was given; it is marked same only
		// when the chosen name equals it exactly.
		if (!TextUtils.isEmpty(mDeafaultCity)) {
			selectSameCityEvent(cityName, mDeafaultCity.equals(cityName) ? true : false);
		}
		// With a target, the target is started with cityName and cityId extras and this screen
		// finishes without setResult, so the original caller receives RESULT_CANCELED and
		// getCityChooseResult returns null.
		if (mTargetActivity != null) {
			Intent intent = new Intent(this, mTargetActivity);
			Bundle bundle = new Bundle();
			bundle.putString("cityName", cityName);
			bundle.putString("cityId", cityId);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("cityName", cityName);
			bundle.putString("cityId", cityId);
			intent.putExtras(bundle);
			// Without a target, the choice goes back to the caller as RESULT_OK with the same two
			// extras.
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * 跳转到城市选择界面。
	 * 
	 * @param c
	 * @param defaultCity 默认显示的城市名称
	 */
	public static void startCityChoose(Context c, String defaultCity) {
		// c has to be an Activity because of the cast; no FROM is passed, so mFrom defaults to
		// FROM_LOADING_ACTIVITY.
		Intent i = new Intent(c, CityChooseActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("defaultCity", defaultCity);
		i.putExtras(bundle);
		((Activity)c).startActivityForResult(i, REQUEST_CODE);
	}
	
	/**
	 * 跳转到城市选择界面。
	 * 
	 * @param c
	 * @param defaultCity 默认显示的城市名称
	 * @param from 区别是从哪儿调用此界面，具体的值参见CityChooseActivity的常量
	 */
	public static void startCityChoose(Context c, String defaultCity, int from) {
		Intent i = new Intent(c, CityChooseActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("defaultCity", defaultCity);
		bundle.putInt(FROM, from);
		i.putExtras(bundle);
		((Activity)c).startActivityForResult(i, REQUEST_CODE);
	}
	
	/**
	 * 跳转到城市选择界面并在选择后跳转到对应的界面。
	 * 
	 * @param c
	 * @param defaultCity 默认显示的城市名称
	 * @param target 用户选择了城市后要跳转到哪个界面，在真正
	 * 				开始跳转前，所选择的城市信息会以"cityName"和"cityId"
	 * 				存储在Intent的extra中，接收的界面可以从中获取选择的结果
	 */
	public static void startCityChoose(Context c, String defaultCity, Class<? extends Activity> target) {
		Intent i = new Intent(c, CityChooseActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("defaultCity", defaultCity);
		bundle.putSerializable(TARGET_ACTIVITY, target);
		i.putExtras(bundle);
		((Activity)c).startActivityForResult(i, REQUEST_CODE);
	}
	
	/**
	 * 跳转到城市选择界面并在选择后跳转到对应的界面。
	 * 
	 * @param c
	 * @param defaultCity 默认显示的城市名称
	 * @param from 区别是从哪儿调用此界面，具体的值参见CityChooseActivity的常量
	 * @param target 用户选择了城市后要跳转到哪个界面，在真正
	 * 				开始跳转前，所选择的城市信息会以"cityName"和"cityId"
	 * 				存储在Intent的extra中，接收的界面可以从中获取选择的结果
	 */
	public static void startCityChoose(Context c, String defaultCity, int from, Class<? extends Activity> target) {
		Intent i = new Intent(c, CityChooseActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(FROM, from);
		bundle.putString("defaultCity", defaultCity);
		bundle.putSerializable(TARGET_ACTIVITY, target);
		i.putExtras(bundle);
		((Activity)c).startActivityForResult(i, REQUEST_CODE);
	}
	
	/**
	 * 跳转到城市选择界面。
	 * 
	 * @param c
	 * @param f
	 * @param defaultCity 默认显示的城市名称
	 */
	public static void startCityChoose(Context c, Fragment f, String defaultCity) {
		// The result is delivered to the fragment's onActivityResult; c is only used to build the
		// intent.
		Intent i = new Intent(c, CityChooseActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("defaultCity", defaultCity);
		i.putExtras(bundle);
		f.startActivityForResult(i, REQUEST_CODE);
	}
	
	/**
	 * 跳转到城市选择界面。
	 * 
	 * @param c
	 * @param f
	 * @param defaultCity 默认显示的城市名称
	 * @param from 区别是从哪儿调用此界面，具体的值参见CityChooseActivity的常量
	 */
	public static void startCityChoose(Context c, Fragment f, String defaultCity, int from) {
		Intent i = new Intent(c, CityChooseActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(FROM, from);
		bundle.putString("defaultCity", defaultCity);
		i.putExtras(bundle);
		f.startActivityForResult(i, REQUEST_CODE);
	}
	
	/**
	 * 获取到CityChoose界面选择的城市信息
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return 选择的城市数组，0为城市名，1为城市ID
	 */
	public static String[] getCityChooseResult(int requestCode, int resultCode, Intent data) {
		// Returns null unless the result is RESULT_OK, the request code is REQUEST_CODE, and the
		// intent and its extras are present; otherwise it returns {cityName, cityId}.
		String[] ss = null;
		
		if (resultCode == RESULT_OK && requestCode ==REQUEST_CODE && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle == null) {
				LogUtil.w(TAG, "bundle is null");
			} else {
				String cityName = bundle.getString("cityName");
				String cityId = bundle.getString("cityId");
				// A reply without an id gets AL_STATUS_NORMAL, so index 1 is never null.
				if (cityId == null)
					cityId = AL_STATUS_NORMAL;
				ss = new String[2];
				ss[0] = cityName;
				ss[1] = cityId;
				LogUtil.i(TAG, "cityName:" + cityName + " cityId:" + cityId);
			}
		} else {
			LogUtil.w(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
		}
		
		return ss;
	}
	
	
	///////////////////////////////////////////////////
	//////              以下为接口方法               //////
	///////////////////////////////////////////////////

	//定位完成时调用
	@Override
	public void onFinish(AMapLocation location, int error) {
		String name = null;
		String code = null;
		LogUtil.i(TAG, "location onFinish    error=" + error + "city :" + location.getCity() + location.getCityCode());
		// An error value of 0 is treated as success; any other value, or an empty city name,
		// leaves name null and ends in the error row.
		if (error == 0) {
			String cityName = location.getCity();
			code = location.getCityCode();
			if (!TextUtils.isEmpty(cityName)) {
				boolean findRes = false;
				City c;
				for (Iterator<City> iterator = mData.iterator(); iterator.hasNext(); ) {
					c = iterator.next();
					// Names are matched by containment in either direction: equal lengths need an
					// exact match, otherwise the shorter name must appear inside the longer one,
					// e.g. a located 北京市 (3 chars) matches the list entry 北京 (2 chars) through
					// indexOf.
					if (cityName.length() == c.getName().length()) {
						if (cityName.equals(c.getName())) {
							findRes = true;
						}
					} else if (cityName.length() > c.getName().length()) {
						if (cityName.indexOf(c.getName()) != -1) {
							findRes = true;
						}
					} else {
						if (c.getName().indexOf(cityName) != -1) {
							findRes = true;
						}
					}
					
					// The first match in list order wins, and both name and code are then taken
					// from the list entry, replacing the code AMap reported.
					if (findRes) {
						name = c.getName();
						code = c.getCode();
						break;
					}
				}
			}
		}
		// The location row is rebuilt rather than edited because protobuf messages cannot be
		// changed; belongTo and type are carried over from the old row.
		City city = mData.get(1);
		City.Builder builder = City.newBuilder();
		builder.setBelongTo(city.getBelongTo());
		builder.setPinyin("#####");
		builder.setType(city.getType());
		
		// Name is set only on a list match, so a located city missing from the list still produces
		// the error row even though code was filled from AMap.
		if (name != null && code != null) {
			builder.setName(name);
			builder.setCode(code);
		} else {
			builder.setName("定位失败，请检查您的网络");
			builder.setCode(AL_STATUS_ERROR);
		}
		City newCity = builder.build();
		mData.set(1, newCity);
		mAdapter.notifyDataSetChanged();
		mIsGettingPosition = false;
	}

	//城市列表项点击回调
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogUtil.e(TAG, "isGettingPosition:" + mIsGettingPosition + " position:" + position);
		// While locating, row 1 holds only the placeholder, so tapping it does nothing.
		if (mIsGettingPosition && position ==  1) {
			return ;
		}
		
		City c = mData.get(position);
		String cityName = c.getName();
		String cityId = c.getCode();
		
		
		// Analytics bucket by position: 1 is the located city, 3 through 12 count as hot cities,
		// and every other row, including 0 and 2, counts as other.
		if (position == 1) {
			selectLocationCityUmengEvent(cityName);
		} else if (2 < position && position < 13) {
			selectHotCityUmengEvent(cityName);
		} else {
			selectOtherCityUmengEvent(cityName);
		}
		finishOnResult(cityName, cityId);
	}
	
	private void selectLocationCityUmengEvent(String city) {
		if (mFrom == FROM_LOADING_ACTIVITY) {
			MobclickAgent.onEvent(this, "0_2", city);
		} else if (mFrom == FROM_AD_BANNER) {
			MobclickAgent.onEvent(this, "1_1_1_3", city);
		} else if (mFrom == FROM_WEATHER_ACTIVITY) {
			MobclickAgent.onEvent(this, "1_2_1_1_3", city);
		}
	}
	
	private void selectSearchCityUmengEvent(String city) {
		if (mFrom == FROM_LOADING_ACTIVITY) {
			MobclickAgent.onEvent(this, "0_5", city);
		} else if (mFrom == FROM_AD_BANNER) {
			MobclickAgent.onEvent(this, "1_1_1_6", city);
		} else if (mFrom == FROM_WEATHER_ACTIVITY) {
			MobclickAgent.onEvent(this, "1_2_1_1_6", city);
		}
	}
	
	private void selectHotCityUmengEvent(String city) {
		if (mFrom == FROM_LOADING_ACTIVITY) {
			MobclickAgent.onEvent(this, "0_3", city);
		} else if (mFrom == FROM_AD_BANNER) {
			MobclickAgent.onEvent(this, "1_1_1_4", city);
		} else if (mFrom == FROM_WEATHER_ACTIVITY) {
			MobclickAgent.onEvent(this, "1_2_1_1_4", city);
		}
	}
	
	private void selectOtherCityUmengEvent(String city) {
		if (mFrom == FROM_LOADING_ACTIVITY) {
			MobclickAgent.onEvent(this, "0_4", city);
		} else if (mFrom == FROM_AD_BANNER) {
			MobclickAgent.onEvent(this, "1_1_1_5", city);
		} else if (mFrom == FROM_WEATHER_ACTIVITY) {
			MobclickAgent.onEvent(this, "1_2_1_1_5", city);
		}
	}
	
	private boolean isFirstIn() {
		// First launch means either the saved city name or its code in the home_setting
		// preferences is missing or empty.
		SharedPreferences sp = getSharedPreferences("home_setting", MODE_PRIVATE);
		String city = sp.getString("currentCity", "");
		String code = sp.getString("currentCityCode", "");
		return city.equals("") || code.equals("");
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_layout) {
			finish();
		}
	}


	@Override
	public void onBackClick() {
		// Closes without setResult, so the caller receives RESULT_CANCELED.
		finish();
	}


	@Override
	public void onNaviItemClick(int position) {}
}

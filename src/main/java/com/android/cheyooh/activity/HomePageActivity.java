/*
 * Hosts the four-tab home screen and the background requests that feed it. onCreate registers a
 * push tag, saves any city handed over in the launching intent, builds a CustomTabbar whose
 * selections go to a FragmentAdapter, and registers a connectivity receiver. NetTask threads
 * report back through onTaskRunSuccessful, which uses the NET_TAG constants to decide what to do.
 * It stores notification flags, banners, activities and tool ads on the shared CheyoohApp
 * instance, then tells the registered IUpdateAdViewCallBack. The receiver only asks for ad data
 * the app object still lacks, and onDestroy clears that data so a later instance fetches it again.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.android.cheyooh.CheyoohApp;
import com.android.cheyooh.Models.HomeBanner;
import com.android.cheyooh.Models.ToolBoxModel;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.adapter.FragmentAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.fragment.HomeFragment;
import com.android.cheyooh.fragment.InfoFragment;
import com.android.cheyooh.fragment.ToolBoxFragment;
import com.android.cheyooh.fragment.UserCenterFragment;
import com.android.cheyooh.network.engine.ActivityNetEngine;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.HomeBannerNetEngine;
import com.android.cheyooh.network.engine.NewNotifyNetEngine;
import com.android.cheyooh.network.engine.ToolsNetEngine;
import com.android.cheyooh.network.engine.UserTagNetEngine;
import com.android.cheyooh.network.resultdata.ActivityResultData;
import com.android.cheyooh.network.resultdata.HomeBannerResultData;
import com.android.cheyooh.network.resultdata.NewNotifyResultData;
import com.android.cheyooh.network.resultdata.ToolsResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.push.TagUtils;
import com.android.cheyooh.util.CityDAO;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.NetTools;
import com.android.cheyooh.util.UsedCarFilter;
import com.android.cheyooh.view.CustomTabbar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class HomePageActivity extends FragmentActivity implements CustomTabbar.TabSelectListener, NetTask.NetTaskListener {
	private CustomTabbar tabbar;
	private FragmentAdapter mAdapter;
	private static final String TAG = "HomePageActivity";
	/**
	 * Start tab passed to the FragmentAdapter; nothing in this class changes it, so the home
	 * screen opens on tab 0.
	 */
	private int mSelectIndex = 0;
	private CheyoohApp app;
	/**
	 * Set from the notify result, and exposed through setHasNewArticle and hasNewArticle so other
	 * code can read or clear it.
	 */
	private boolean hasNewArticle = false;
	/**
	 * Starts true so the first onStart fetches notification counts; onStart resets it and onStop
	 * can set it again.
	 */
	private boolean needFresh = true;

	/**
	 * onTaskRunSuccessful tells results apart by this tag alone, so each request kind needs its
	 * own value.
	 */
	private static final int NET_TAG_JPUSH_USER = 0;
	public static final int NET_TAG_NEW_NOTIFY = 1;
	public static final int NET_TAG_BANNER = 4;
	public static final int NET_TAG_ACTIVITY = 5;
	public static final int NET_TAG_TOOLS = 6;

	// 检测两次返回按键点击的时间，若超过一定时间再按则不退出应用。
	private long mLastClickBackTime = 0;

	/**
	 * May be null; results are then still stored on app, but no view is told to update.
	 */
	private IUpdateAdViewCallBack mUpdateAdViewCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_page_layout);
		// umeng
		initUmeng();
		// 注册推送tag
		registJpushTag();
		// Stored as a static on the application class so code outside this activity can reach it.
		CheyoohApp.activity = this;
		app = (CheyoohApp) getApplication();
		setCityInfo();
		initView();

		// Each connectivity change runs mNetReceiver, the only place banners, activities and tool
		// ads are requested; it is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mNetReceiver, filter);
	}

	private void initUmeng() {
		// 意见反馈提醒消息
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
		UmengUpdateAgent.update(this);
	}

	/**
	 * 注册jpush tag
	 */
	private void registJpushTag() {
		// No listener is set on this task, and onTaskRunSuccessful has no branch for
		// NET_TAG_JPUSH_USER, so its result is not read here.
		new Thread(new NetTask(this, new UserTagNetEngine(this),
				NET_TAG_JPUSH_USER)).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.i(TAG, "onStart :" + needFresh);
		// Example: the first start fetches; a restart after onStop within the same task does not;
		// a restart after the user went to another task does.
		if (needFresh) {
			needFresh = false;
			freshNewNotify();
		}
	}

	/**
	 * The result comes back through onTaskRunSuccessful with NET_TAG_NEW_NOTIFY.
	 */
	private void freshNewNotify() {
		NewNotifyNetEngine engine = new NewNotifyNetEngine();
		NetTask task = new NetTask(this, engine, NET_TAG_NEW_NOTIFY);
		task.setListener(this);
		Thread thread = new Thread(task);
		thread.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only index 3 (user center) is acted on: onSelectTab switches the fragment and logs the
		// event, and setUserCenterTabSelected moves the bar highlight. A missing extra defaults to
		// 0 and changes nothing.
		int index = intent.getIntExtra("index", 0);
		if (index == 3) {
			onSelectTab(index);
			tabbar.setUserCenterTabSelected();
		}
	}

	public void updateUserCenterRedPoint(int newReply) {
		// Tab 3 gets the red-dot icons when there are new replies or the app reports an order red
		// point. For example, newReply 0 with the order point visible still shows the dot.
		if (newReply > 0 || app.isOrderRedPointVisiable()) {
			modifyDrawable(3, R.drawable.home_tab_4_normal_newreply, R.drawable.home_tab_4_focus_newreply);
		} else {
			modifyDrawable(3, R.drawable.home_tab_4_normal, R.drawable.home_tab_4_focus);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityManager activityManager = (ActivityManager) super.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) gives at most the top task. If that task is not ours, the user left
		// for another app, so the next onStart refreshes. Another activity of this app on top
		// leaves needFresh unchanged.
		List<ActivityManager.RunningTaskInfo> allTaskInfo = activityManager.getRunningTasks(1);
		for (ActivityManager.RunningTaskInfo ti : allTaskInfo) {
			if (getTaskId() != ti.id) {
				needFresh = true;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the app-level ad data makes a later home instance see null and request it again
		// when the network changes.
		unregisterReceiver(mNetReceiver);
		app.setAdModels(null);
		app.setBannerModels(null);
		app.setActivityModels(null);
		UsedCarFilter.instance().clear();
		super.onDestroy();
	}

	private void setCityInfo() {
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// Both city name and code must be non-empty. They are then written to the home_setting
		// preferences and the push city tag is set; otherwise nothing is saved.
		if (data != null) {
			String name = data.getString("cityName");
			String code = data.getString("cityId");
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(code)) {
				SharedPreferences sp = getSharedPreferences("home_setting", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("currentCity", name);
				editor.putString("currentCityCode", code);
				editor.commit();

				TagUtils.setCityTag(this, name);
				LogUtil.d(TAG, "city info saved:" + name);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press shows a toast, records the time and consumes the key. A second press
		// within 2000 ms finishes the activity. Example: presses at 10000 and 11500 ms differ by
		// 1500 and exit; presses at 10000 and 12500 ms differ by 2500, so the toast shows again
		// and the time becomes 12500.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			if (mLastClickBackTime != 0
					&& Math.abs(currentTime - mLastClickBackTime) < 2 * 1000) {
				finish();
				flag = super.onKeyDown(keyCode, event);
			} else {
				Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
				mLastClickBackTime = currentTime;
				flag = true;
			}
		} else if(keyCode == KeyEvent.KEYCODE_HOME){
			 LogUtil.e(TAG,"home event :");
			 flag = super.onKeyDown(keyCode, event);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}

	private void initView() {
		tabbar = (CustomTabbar) findViewById(R.id.info_main_tabbar);
		tabbar.setTextSize(12.0f);
		ArrayList<String> tabs = new ArrayList<String>();
		tabs.add(getString(R.string.query_wz));
		tabs.add(getString(R.string.infmormation));
		tabs.add(getString(R.string.tool_box));
		tabs.add(getString(R.string.user_center));
		ArrayList<Integer> normalTabs = new ArrayList<Integer>();
		normalTabs.add(R.drawable.home_tab_1_normal);
		normalTabs.add(R.drawable.home_tab_2_normal);
		normalTabs.add(R.drawable.home_tab_3_normal);
		normalTabs.add(R.drawable.home_tab_4_normal);

		ArrayList<Integer> selectTabs = new ArrayList<Integer>();
		selectTabs.add(R.drawable.home_tab_1_focus);
		selectTabs.add(R.drawable.home_tab_2_focus);
		selectTabs.add(R.drawable.home_tab_3_focus);
		selectTabs.add(R.drawable.home_tab_4_focus);

		// The title, normal-icon and focus-icon lists are parallel by index. Their order must
		// match the fragment list below and the indices used in onSelectTab, onNewIntent and the
		// modifyDrawable calls (1 for articles, 3 for user center).
		tabbar.setTabs(tabs, normalTabs, selectTabs, R.color.home_tab_text_normal, R.color.home_tab_text_selected,
				android.R.color.transparent, android.R.color.transparent, 0, false, -1,
				1);
		tabbar.setTabSelectListener(this);
		tabbar.setHorizontalLineEnable(false);

		ArrayList<Fragment> views = new ArrayList<Fragment>();
		views.add(new HomeFragment());
		views.add(new InfoFragment());
		views.add(new ToolBoxFragment());
		views.add(new UserCenterFragment());
		// The adapter shows fragments in the tab_content container, starting at mSelectIndex;
		// onSelectTab later switches it through notifyChange.
		mAdapter = new FragmentAdapter(this, views, R.id.tab_content, mSelectIndex);
	}

	/**
	 * Public and null-guarded, so callers reaching it before initView has set tabbar do nothing
	 * instead of failing.
	 */
	public void modifyDrawable(int index, int normalResId, int focusResId) {
		if (tabbar != null) {
			tabbar.modifyDrawable(index, normalResId, focusResId);
		}
	}

	@Override
	public boolean onSelectTab(int index) {
		// Tabs 0 to 3 log analytics events "1" to "4"; any other index logs nothing but is still
		// passed to the adapter.
		switch (index) {
		case 0:
			MobclickAgent.onEvent(this, "1");
			break;
		case 1:
			MobclickAgent.onEvent(this, "2");
			break;
		case 2:
			MobclickAgent.onEvent(this, "3");
			break;
		case 3:
			MobclickAgent.onEvent(this, "4");
			break;
		}
		mAdapter.notifyChange(index);
		return true;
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

	/**
	 * Marks the login screen with forward=1. When activity is this one, onActivityResult hands the
	 * result to the current fragment.
	 */
	public static void triggerLogin(final Activity activity, final int requestCode) {
		Intent it = new Intent(activity, UserLoginActivity.class);
		it.putExtra("forward", 1);
		activity.startActivityForResult(it, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to whichever fragment is current now, whatever fragment started the
		// request.
		mAdapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
		// Counts above zero become boolean flags on app. The user-center dot is only updated when
		// logged in. A new-article count above zero sets the tab 1 notify icons; a count of zero
		// only clears the flag.
		if (tag == NET_TAG_NEW_NOTIFY) {
			NewNotifyResultData result = (NewNotifyResultData) engine.getResultData();
			if (result != null && result.getErrorCode() == 0) {
				int reply = result.getNewReply();
				boolean hasAgencyNewPay = (result.getHasAleadyPay() > 0) ? true : false;
				boolean hasAgencyComplete = (result.getHasPayComplete() > 0) ? true : false;
				boolean hasWaitPay = (result.getHasWaitPayOrder() > 0) ? true : false;
				app.setHasAgencyComplete(hasAgencyComplete);
				app.setHasAgencyNewPay(hasAgencyNewPay);
				app.setHasWaitPayOrder(hasWaitPay);
				if (UserInfo.isLogin(this)) {
					updateUserCenterRedPoint(reply);
				}
				int article = result.getNewArticle();
				if (article > 0) {
					hasNewArticle = true;
					modifyDrawable(1, R.drawable.home_tab_2_normal_notify, R.drawable.home_tab_2_focus_notify);
				} else {
					hasNewArticle = false;
				}
			}

		} else if (tag == NET_TAG_BANNER) {
			HomeBannerResultData result = (HomeBannerResultData) engine.getResultData();
			if (result != null && result.getErrorCode() == 0) {
				List<HomeBanner> banners = result.getDataList();
				// Only a non-empty list is stored, so an empty result leaves the app field empty
				// and the next connectivity change asks again.
				if (banners != null && banners.size() > 0) {
					app.setBannerModels(banners);
					updateAdViewCallback(NET_TAG_BANNER);
				}
			}

		} else if (tag == NET_TAG_ACTIVITY) {
			ActivityResultData result = (ActivityResultData) engine.getResultData();
			if (null != result && result.getErrorCode() == 0) {
				// Stored whole without an emptiness check, so any successful result stops the
				// receiver from requesting activities again.
				app.setActivityModels(result);
				updateAdViewCallback(NET_TAG_ACTIVITY);
			}
		} else if (tag == NET_TAG_TOOLS) {
			ToolsResultData result = (ToolsResultData) engine.getResultData();
			if (result != null && result.getErrorCode() == 0) {
				List<ToolBoxModel> models = result.getToolModel();
				if (models != null && models.size() > 0) {
					app.setAdModels(models);
					updateAdViewCallback(NET_TAG_TOOLS);
				}
			}
		}
	}

	/**
	 * Passing the tag lets the callback tell whether banners, activities or tool ads changed.
	 */
	private void updateAdViewCallback(int adTag) {
		if (mUpdateAdViewCallback != null) {
			mUpdateAdViewCallback.updateAdView(adTag);
		}
	}

	/**
	 * Errors and cancellations are ignored, so the app fields keep their old values until a later
	 * request succeeds.
	 */
	@Override
	public void onTaskRunError(int tag) {

	}

	@Override
	public void onTaskRunCanceled(int tag) {
	}

	public void setHasNewArticle(boolean hasNewArticle) {
		this.hasNewArticle = hasNewArticle;
	}

	public boolean hasNewArticle() {
		return this.hasNewArticle;
	}

	private BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (NetTools.isNetworkAvailable(HomePageActivity.this)) {
				// Activities are refetched only when null; tool ads and banners are also refetched
				// when empty.
				if (app.getActivityModels() == null) {
					getActivities();
				}

				if (app.getAdModels() == null || app.getAdModels().size() == 0) {
					getToolsAd();
				}

				if (app.getBannerModels() == null || app.getBannerModels().size() == 0) {
					getAdBanners();
				}
			} else {
				LogUtil.e(TAG, "network not connected");
			}

		}
	};

	private void getToolsAd() {
		ToolsNetEngine engine = new ToolsNetEngine();
		NetTask task = new NetTask(HomePageActivity.this, engine, NET_TAG_TOOLS);
		task.setListener(HomePageActivity.this);
		new Thread(task).start();
	}

	public void getAdBanners() {
		// Without city info no banner request is made; element 1 of the array is what the banner
		// engine is given.
		String[] cityInfos = CityDAO.getCityInfo(this);
		if (cityInfos != null) {
			HomeBannerNetEngine engine = new HomeBannerNetEngine(cityInfos[1]);
			NetTask task = new NetTask(HomePageActivity.this, engine,
					NET_TAG_BANNER);
			task.setListener(HomePageActivity.this);
			new Thread(task).start();
		}
	}

	/**
	 * 获取活动的网络方法
	 */
	private void getActivities() {
		ActivityNetEngine engine = new ActivityNetEngine();
		NetTask task = new NetTask(HomePageActivity.this, engine, NET_TAG_ACTIVITY);
		task.setListener(HomePageActivity.this);
		new Thread(task).start();
	}

	/**
	 * Only one callback is held; each call replaces the one before.
	 */
	public void setAdCallback(IUpdateAdViewCallBack callback) {
		mUpdateAdViewCallback = callback;
	}

	public interface IUpdateAdViewCallBack {
		void updateAdView(int tag);
	}
}

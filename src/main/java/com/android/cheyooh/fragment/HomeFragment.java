/*
 * Home screen fragment that lists the user's stored cars under a weather and oil price banner, an
 * optional two-tile middle ad and a bottom ad that can be dismissed. The first onCreateView
 * inflates the views and fetches weather and oil prices for the stored city on a background
 * NetTask. Later calls reuse the same view tree and refresh ads from data cached in the
 * application object. Tapping a car syncs car data when logged in and then opens a violation
 * query, and a long press deletes the car. reloadCars rebuilds headers, footer and layout weights
 * whenever cars or ad images change.
 */
package com.android.cheyooh.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.CheyoohApp;
import com.android.cheyooh.Models.ActivityModel;
import com.android.cheyooh.Models.HomeBanner;
import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.activity.ActivitiesActivity;
import com.android.cheyooh.activity.AddCarActivity;
import com.android.cheyooh.activity.HomePageActivity;
import com.android.cheyooh.activity.HomePageActivity.IUpdateAdViewCallBack;
import com.android.cheyooh.activity.TrafficViolationQueryActivity;
import com.android.cheyooh.activity.WeatherActivity;
import com.android.cheyooh.activity.usedcar.CityChooseActivity;
import com.android.cheyooh.adapter.CarManageAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.UserCarDatabase;
import com.android.cheyooh.interfaces.SynDataInfo;
import com.android.cheyooh.interfaces.SynDataInfoRes;
import com.android.cheyooh.netlib.NetLib;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.DeleteCarNetEngine;
import com.android.cheyooh.network.engine.WeatherOilNetEngine;
import com.android.cheyooh.network.resultdata.ActivityResultData;
import com.android.cheyooh.network.resultdata.SimpleResultData;
import com.android.cheyooh.network.resultdata.WeatherOilResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.network.task.NetTask.NetTaskListener;
import com.android.cheyooh.service.DownloadApkService;
import com.android.cheyooh.util.AsyncImageLoader;
import com.android.cheyooh.util.AsyncImageLoader.ImageDownloadStste;
import com.android.cheyooh.util.CityDAO;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.NetTools;
import com.android.cheyooh.util.SynCarInfo;
import com.android.cheyooh.util.SynDataContext;
import com.android.cheyooh.view.HomeBannerView;
import com.android.cheyooh.view.HomeBannerView.HomeBannerListener;
import com.android.cheyooh.view.ListViewEx;
import com.android.cheyooh.view.dialog.TextDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener, HomeBannerListener,
		NetTaskListener, OnCancelListener, SynDataInfoRes,ImageDownloadStste,IUpdateAdViewCallBack {

	private static final String TAG = "HomeFragment";

	/** net tag: get weather and oil price */
	private static final int NET_TAG_WEATHER = 0;

	/** net tag: del car */
	private static final int NET_TAG_DEL_CAR = 2;

	/**
	 * Root view kept after the view is destroyed, so onCreateView can detach it from its old
	 * parent and return it instead of inflating again.
	 */
	private View mView;

	private HomePageActivity mActivity;

	private CheyoohApp app;

	private ListViewEx mListView;

	private HomeBannerView mBannerView;

	private ProgressDialog mProgressDialog;

	/**
	 * Cars loaded from the local database by reloadCars. A list position maps to an index here
	 * after subtracting the list's header count.
	 */
	private List<UserCarInfo> mCars;
	/**
	 * Car tapped last, kept so synDataResult can check it against the database again after the
	 * sync finishes.
	 */
	private UserCarInfo clickCarInfo;

	private SynDataContext mSynDataUtil;

	private CarManageAdapter mAdapter;

	private SynDataInfo synDataInfo;

	private View mAddView;
	private ImageView mClear;
	private ImageView mActivityPic;
	private RelativeLayout mBottomBannerLayout;
	/**
	 * Set from cached application data. Its picture URL is matched in imageDownloadState to reveal
	 * the bottom banner.
	 */
	private ActivityModel mBottomActivityModel;
	
	List<HomeBanner> mBannersData;

	/**
	 * Plate value of the car being deleted on the server, passed to DeleteCarNetEngine by
	 * startDeleteCar.
	 */
	private String mDelCarLpn = null;
	private NetTask mNetTask;
	private NetTask mDelTask;
	private LinearLayout addCarLayout;
	private LinearLayout mMiddleBannerLayout;
	private ImageView mLeftBannerIv;
	private TextView mLeftBannerTv;
	/**
	 * reloadCars adds the middle header only when both middle models are non-null and the network
	 * is available.
	 */
	private ActivityModel mMiddleLeftActivityModel;
	private ActivityModel mMiddleRightActivityModel;
	private LinearLayout mLeftBannerLayout;
	private LinearLayout mRightBannerLayout;
	private TextView mRightBannerTv;
	private ImageView mRightBannerIv;
	private View mFooterView;
	/**
	 * Car chosen in the delete dialog. deleteLocalCar removes this car, either directly or after
	 * the server confirms the delete.
	 */
	private UserCarInfo mDeleteCar = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a HomePageActivity, because any other activity makes this cast throw.
		mActivity = (HomePageActivity) activity;
		app = (CheyoohApp)mActivity.getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SynCarInfo reports sync results back through synDataResult. The shared progress dialog
		// sends its cancel to onCancel, which stops the sync and any running net task.
		synDataInfo = new SynCarInfo(mActivity, this);
		mSynDataUtil = new SynDataContext(mActivity, synDataInfo);
		mProgressDialog = mSynDataUtil.createProgressDialog();
		mProgressDialog.setOnCancelListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuse path: the cached tree is returned and only ad data is refreshed, which picks up
		// ads that arrived while the view was gone.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				// A View can have only one parent, so the cached tree must leave its old container
				// before the framework attaches it again.
				parent.removeView(mView);
			}
			updateActivitiesAdData();
			updateBannerData();
			mActivity.setAdCallback(this);
			return mView;
		} else {
			mView = inflater.inflate(R.layout.home_fragment, container, false);
			// Inflated without a parent so reloadCars can add it as a list footer and remove it
			// again.
			mFooterView = inflater.inflate(R.layout.add_footer_view, null);;
			initViews(mView);
			initNetData();
			mActivity.setAdCallback(this);
			return mView;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the callback stops the activity from pushing ad updates into views that are no
		// longer shown.
		mActivity.setAdCallback(null);
	}

	/**
	 * init data from network
	 */
	private void initNetData() {
		// The stored city array holds the city name at index 0 and the city code at index 1, and
		// the rest of this class reads it that way.
		String cityCode = CityDAO.getCityInfo(mActivity)[1];
		getWeatherOil(cityCode);

	}

	private void getWeatherOil(String cityCode) {
		WeatherOilNetEngine engine = new WeatherOilNetEngine(cityCode);
		mNetTask = new NetTask(mActivity, engine, NET_TAG_WEATHER);
		mNetTask.setListener(this);
		// The task runs on its own thread and reports back with NET_TAG_WEATHER. mNetTask keeps it
		// so onCancel can stop it.
		new Thread(mNetTask).start();
	}

	/**
	 * init all views
	 *
	 * @param v
	 */
	private void initViews(View v) {
		mListView = (ListViewEx) v.findViewById(R.id.home_fragment_listview);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mAddView = v.findViewById(R.id.home_fragment_add_view);
		v.findViewById(R.id.home_fragment_add_car_button)
				.setOnClickListener(this);
		// The banner is built in code and becomes the first list header in reloadCars.
		mBannerView = new HomeBannerView(mActivity);
		String[] cityInfo = CityDAO.getCityInfo(mActivity);
		if (cityInfo != null) {
			mBannerView.setCity(cityInfo[0]);
		}
		mBannerView.setListener(this);
		mBottomBannerLayout = (RelativeLayout) v.findViewById(R.id.layout_bottom_banner);
		// Hidden at first; imageDownloadState shows it once the bottom ad's picture has loaded.
		mBottomBannerLayout.setVisibility(View.GONE);
		mBottomBannerLayout.setOnClickListener(this);
		mClear = (ImageView) v.findViewById(R.id.clear);
		mClear.setOnClickListener(this);
		mActivityPic = (ImageView) v.findViewById(R.id.iv_activity_pic);

		// Inflated without a parent because it is added as a list header only when both middle ads
		// exist.
		mMiddleBannerLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.layout_home_middle_banner, null);
		mLeftBannerIv = (ImageView) mMiddleBannerLayout.findViewById(R.id.iv_left_banner);
		mRightBannerIv = (ImageView) mMiddleBannerLayout.findViewById(R.id.iv_right_banner);
		mLeftBannerTv = (TextView) mMiddleBannerLayout.findViewById(R.id.tv_left_text);
		mRightBannerTv = (TextView) mMiddleBannerLayout.findViewById(R.id.tv_right_text);
		mLeftBannerLayout = (LinearLayout) mMiddleBannerLayout.findViewById(R.id.layout_left_banner);
		mRightBannerLayout = (LinearLayout) mMiddleBannerLayout.findViewById(R.id.layout_right_banner);

		mLeftBannerLayout.setOnClickListener(this);
		mRightBannerLayout.setOnClickListener(this);
		addCarLayout = (LinearLayout) mView.findViewById(R.id.layout_add_car);

	}

	@Override
	public void onStart() {
		// Reloading here picks up cars added or changed in other activities, such as
		// AddCarActivity, when the user returns.
		reloadCars();
		super.onStart();
	}

	private void reloadCars() {
		mCars = UserCarDatabase.instance(mActivity).findAllCar();
		if (mCars == null) {
			mCars = new ArrayList<UserCarInfo>();
		}

		// Headers and footer are removed before being added back, so repeated reloads do not stack
		// duplicates.
		mListView.removeHeaderView(mBannerView);
		mListView.removeHeaderView(mMiddleBannerLayout);
		mListView.removeFooterView(mFooterView);

		// The adapter is cleared before the headers are added back, since ListView on older
		// platform versions accepts headers only before an adapter is set.
		mListView.setAdapter(null);
		mListView.addHeaderView(mBannerView);
		if (NetTools.isNetworkAvailable(mActivity) && mMiddleLeftActivityModel != null && mMiddleRightActivityModel != null) {
			mListView.addHeaderView(mMiddleBannerLayout);
		}

		mAdapter = new CarManageAdapter(mActivity);
		mAdapter.setList(mCars);
		mListView.setAdapter(mAdapter);
		// With no cars the add-car area gets weight 1 and the list weight 0, so the add prompt
		// fills the space. With cars the weights swap, and the footer add row takes the prompt's
		// place.
		if (mCars.size() == 0) {
			mAddView.setVisibility(View.VISIBLE);
			LayoutParams l = (LinearLayout.LayoutParams) addCarLayout.getLayoutParams();
			l.weight = 1;
			mAddView.setLayoutParams(l);
			LayoutParams l1 = (LinearLayout.LayoutParams) mListView.getLayoutParams();
			l1.weight = 0;
			mListView.setLayoutParams(l1);
		} else {
			mAddView.setVisibility(View.GONE);
			mListView.addFooterView(mFooterView);
			LayoutParams l = (LinearLayout.LayoutParams) addCarLayout.getLayoutParams();
			l.weight = 0;
			mAddView.setLayoutParams(l);
			LayoutParams l1 = (LinearLayout.LayoutParams) mListView.getLayoutParams();
			l1.weight = 1;
			mListView.setLayoutParams(l1);
		}

		// A banner that is already visible stays so. Otherwise hideBottoBannerLayout chooses GONE
		// or INVISIBLE from the car count.
		if (mBottomBannerLayout.getVisibility() == View.VISIBLE) {
			mBottomBannerLayout.setVisibility(View.VISIBLE);
		} else {
			hideBottoBannerLayout();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.home_fragment_add_car_button:
			MobclickAgent.onEvent(mActivity, "1_4");
			Intent it = new Intent(mActivity, AddCarActivity.class);
			startActivity(it);
			break;
		case R.id.layout_bottom_banner:
			if (mBottomActivityModel != null) {
				Intent intent = new Intent(mActivity, ActivitiesActivity.class);
				intent.putExtra("url", mBottomActivityModel.getActicityUrl());
				intent.putExtra("imageUrl", mBottomActivityModel.getActivityPic());
				startActivity(intent);
			}
			break;
		case R.id.clear:
			hideBottoBannerLayout();
			break;
		case R.id.layout_left_banner:
			if (mMiddleLeftActivityModel!= null) {
				MobclickAgent.onEvent(mActivity, "1_10");
				Intent leftIntent = new Intent(mActivity, ActivitiesActivity.class);
				leftIntent.putExtra("url", mMiddleLeftActivityModel.getActicityUrl());
				leftIntent.putExtra("imageUrl", mMiddleLeftActivityModel.getActivityPic());
				leftIntent.putExtra(ActivitiesActivity.KEY_ACTIVITY_MODEL, mMiddleLeftActivityModel);
				startActivity(leftIntent);
			}
			break;
		case R.id.layout_right_banner:
			if (mMiddleRightActivityModel != null) {
				MobclickAgent.onEvent(mActivity, "1_11");
				Intent rightIntent = new Intent(mActivity, ActivitiesActivity.class);
				rightIntent.putExtra("url", mMiddleRightActivityModel.getActicityUrl());
				rightIntent.putExtra("imageUrl", mMiddleRightActivityModel.getActivityPic());
				rightIntent.putExtra(ActivitiesActivity.KEY_ACTIVITY_MODEL, mMiddleRightActivityModel);
				startActivity(rightIntent);
			}
			break;
		default:
			break;
		}
	}

	private void hideBottoBannerLayout() {
		// With cars the banner is GONE, so the list takes back its space. With no cars it is
		// INVISIBLE and keeps its space in the layout.
		if (mCars != null && mCars.size() > 0) {
			mBottomBannerLayout.setVisibility(View.GONE);
		} else {
			mBottomBannerLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the progress dialog stops the car sync and both kinds of net task.
		mSynDataUtil.cancelSynData();
		if (null != mNetTask) {
			mNetTask.cancel();
			// Besides cancelling the task, this clears its listener and drops the reference, which
			// detaches the fragment from it.
			mNetTask.setListener(null);
			mNetTask = null;
		}

		if (null != mDelTask) {
			mDelTask.cancel();
			mDelTask.setListener(null);
			mDelTask = null;
		}
	}

	/**
	 * start sync car info to network
	 */
	private void syncCar() {
		// The progress dialog opened here is closed in synDataResult.
		mSynDataUtil.showProgressDlg(R.string.loading_syn);
		mSynDataUtil.synData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with an OK result starts a car sync.
		if (requestCode == 1
				&& resultCode == Activity.RESULT_OK) {
			syncCar();
		}

		// For the city chooser, weather, oil and banners are refetched only when the
		// chosen code differs from the stored one.
		if (requestCode == CityChooseActivity.REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			// The result array holds the chosen city name at index 0 and its code at index 1.
			String[] s = CityChooseActivity.getCityChooseResult(requestCode,
					resultCode, data);
			if (s != null) {
				String oldCityCode = CityDAO.getCityInfo(mActivity)[1];
				Log.e(TAG, "onActivityResult,oldCityCode : "
						+ oldCityCode + ",citycode : " + s[1] + ",city : "
						+ s[0] + "same ?" + isNeedUpdateWeather(s[1]));
				if (isNeedUpdateWeather(s[1])) {
					CityDAO.setCityInfo(mActivity, s[0], s[1]);
					getWeatherOil(s[1]);
					mActivity.getAdBanners();//update banners
				}
			} else {
				LogUtil.e(TAG, "choose city error");
			}
		}
		// 1009 is the request code onWeatherDetail uses for WeatherActivity. On OK, weather and
		// banners are fetched again for the stored city without comparing codes.
		if (requestCode == 1009 && resultCode == Activity.RESULT_OK) {
			String[] city = CityDAO.getCityInfo(mActivity);
			if (city != null) {
				getWeatherOil(city[1]);
				mActivity.getAdBanners();//update banners
			}
		}
	}

	private boolean isNeedUpdateWeather(String cityCode) {
		String[] oldInfo = CityDAO.getCityInfo(mActivity);
		// Example: stored code X and chosen code X returns false, so nothing is fetched again.
		// Chosen code Y, or no stored info at all, returns true. TextUtils.equals also treats two
		// nulls as equal.
		if (oldInfo == null || !TextUtils.equals(cityCode, oldInfo[1])) {
			return true;
		}else {
			return false;
		}
	}

	@Override
	public void onTaskRunCanceled(int tag) {
	}

	@Override
	public void onTaskRunError(int tag) {

		// Weather errors are ignored. Only a failed delete closes the dialog and shows the failure
		// toast.
		if (NET_TAG_DEL_CAR == tag) {
			mSynDataUtil.closeProgressDlg();
			deleteCarFail();
		}
	}
	/**
	 * Registers the uninstall survey through NetLib on a separate thread. Every Throwable is
	 * caught and printed, so a failure never reaches the caller.
	 */
	private void startUnistallFeedback(){
		LogUtil.e(TAG, "register uninstall survery");
		try {
			new Thread(){
				public void run() {
					if (mActivity == null) {
						LogUtil.e(TAG, "activity is null");
					}else{
						try {
							String component = NetLib.getAvailableBrowser(mActivity);
							NetLib.watchUninstall(component,
									mActivity.getPackageName(),
									NetLib.getUserSerial(mActivity),
									NetLib.getUninstallSurveryUrl(mActivity));
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				};
			}.start();

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	@Override
	public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {

		LogUtil.e(TAG, "onTaskRunSuccessful tag:" + tag);
		if (NET_TAG_WEATHER == tag) {// get weather info and oil prices
			// Runs after each successful weather fetch, including fetches after a city change, so
			// the registration repeats.
			startUnistallFeedback();
			WeatherOilResultData result = (WeatherOilResultData) engine
					.getResultData();
			// An error code of 0 marks success. The city is read again because onActivityResult
			// may have just stored a new one.
			if (result != null && result.getErrorCode() == 0) {
				String[] cityInfo = CityDAO.getCityInfo(mActivity);
				if (cityInfo != null) {
					mBannerView.setCity(cityInfo[0]);
				}

				mBannerView.setWeatherAndOil(result);
			}
		} else if (NET_TAG_DEL_CAR == tag) {// delete car info result
			mSynDataUtil.closeProgressDlg();
			SimpleResultData result = (SimpleResultData) engine
					.getResultData();
			// The car is removed locally only after the server reports error code 0. Otherwise it
			// stays and a failure toast is shown.
			if (result != null && result.getErrorCode() == 0) {
				MobclickAgent.onEvent(mActivity, "1_6_1");
				deleteLocalCar();// delete car info locally
			} else {
				deleteCarFail();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// An empty list shows the add view instead, so taps on the list are ignored.
		if (mCars.size() == 0) {
			return;
		}
		// Example: with 2 headers and 3 cars, positions 0 and 1 are headers and 2 to 4 are cars
		// (index is position minus 2). Position 5 is the footer add row, which opens
		// AddCarActivity.
		if (position == mCars.size()+mListView.getHeaderViewsCount()) {
			MobclickAgent.onEvent(mActivity, "1_4");
			Intent it = new Intent(mActivity, AddCarActivity.class);
			startActivity(it);
		} else if (position < mListView.getHeaderViewsCount()) {
			return;
		} else {
			clickCarInfo = mCars.get(position-mListView.getHeaderViewsCount());
			// When logged in, the sync runs first and synDataResult starts the query. Otherwise
			// the query opens at once.
			if (UserInfo.isLogin(mActivity)) {
				syncCar();
			} else {
				MobclickAgent.onEvent(mActivity, "1_5");
				TrafficViolationQueryActivity.query(mActivity, this, clickCarInfo,
						TrafficViolationQueryActivity.FROM_HOME);
			}
		}
	}

	private void startDeleteCar() {
		mSynDataUtil.showProgressDlg(R.string.loading_wait);
		// Uses the plate value that the delete dialog stored in mDelCarLpn.
		DeleteCarNetEngine engine = new DeleteCarNetEngine(mDelCarLpn);
		mDelTask = new NetTask(mActivity, engine, NET_TAG_DEL_CAR);
		mDelTask.setListener(this);
		new Thread(mDelTask).start();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Returning true consumes a long press on an empty list. Positions on or past the footer
		// return false, which leaves the press unconsumed.
		if (mCars.size() == 0) {
			return true;
		} else if (position >= mCars.size()+mListView.getHeaderViewsCount()) {
			return false;
		}
		MobclickAgent.onEvent(mActivity, "1_6");
		// The index is fixed when the dialog opens, so it uses the header count at the time of the
		// long press.
		final int carIndex = position - mListView.getHeaderViewsCount();

		final TextDialog dlg = new TextDialog(mActivity);

		dlg.showTitle(R.string.tip)
				.setContent(R.string.confirm_to_delete)
				.showButton1(getString(R.string.confirm),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dlg.cancel();
								try {
									if (NetTools
											.isNetworkAvailable(mActivity)) {
										// The index is computed when the dialog opens, so it uses
										// the header count at the long press.
										mDeleteCar = mCars.get(
												carIndex);
										String local = mDeleteCar.getLocal();
										// if car is uploaded
										if (local != null && local.equals("1")) {
											mDelCarLpn = mDeleteCar.getLpn();
											startDeleteCar();
										} else {
											deleteLocalCar();// delete car
																// info
																// locally
											mDelCarLpn = null;
										}
									} else {
										// Offline, nothing is deleted, even a car that exists only
										// on the device, and the failure toast is shown.
										deleteCarFail();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
				.showButton2(getString(R.string.cancel),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.cancel();
							}
						}).show();
		return true;

	}

	private void deleteCarFail() {
		Toast.makeText(mActivity,
				mActivity.getResources().getString(R.string.delete_car_fail),
				Toast.LENGTH_SHORT).show();
	}

	private void deleteLocalCar() {
		// Deletes mDeleteCar, then reloads the list so the removed row disappears.
		UserCarDatabase.instance(mActivity).delete(mDeleteCar);
		reloadCars();
		Toast.makeText(
				mActivity,
				mActivity.getResources().getString(R.string.delete_car_success),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCityChoose() {
		MobclickAgent.onEvent(mActivity, "1_1");
		String[] cityInfo = CityDAO.getCityInfo(mActivity);
		if (cityInfo != null) {
			// The chooser opens with the stored city name. Its result arrives in onActivityResult
			// under CityChooseActivity.REQUEST_CODE.
			CityChooseActivity.startCityChoose(mActivity, this, cityInfo[0], CityChooseActivity.FROM_AD_BANNER);
		}
	}

	@Override
	public void onWeatherDetail() {
		MobclickAgent.onEvent(mActivity, "1_2");
		Intent it = new Intent(mActivity, WeatherActivity.class);
		// onActivityResult matches 1009 to refresh weather and banners.
		startActivityForResult(it, 1009);
	}

	@Override
	public void onBannerClicked(int type, final String url, String imgUrl) {
		// Type 4 opens the URL in ActivitiesActivity. Type 3 downloads a file whose name is
		// guessed from the URL. Any other type is only logged.
		if (type == 4) {
			Intent i = new Intent(mActivity, ActivitiesActivity.class);
			i.putExtra("url", url);
			startActivity(i);
		} else if (type == 3) {
			final String name = URLUtil.guessFileName(url, null, null);
			if (TextUtils.isEmpty(name)) {
				LogUtil.d(TAG, "can not guess the file name");
				return;
			}
			// On mobile data the user confirms the download first. On any other connection it
			// starts at once.
			if (NetTools.isMobileState(mActivity)) {
				final TextDialog dlg = new TextDialog(mActivity);
				dlg.setContent(mActivity.getString(R.string.sure_to_download))
						.showTitle(R.string.tip);
				dlg.showButton1(mActivity.getString(R.string.yes),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.cancel();
								DownloadApkService.triggerDownload(mActivity,
										url, name);
							}
						});
				dlg.showButton2(mActivity.getString(R.string.no),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dlg.cancel();
							}
						});
				dlg.show();
			} else {
				DownloadApkService.triggerDownload(mActivity, url, name);
			}
		} else {
			LogUtil.d(TAG, "type error:" + type);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner carousel switches only while the fragment is resumed, and onPause stops it.
		mBannerView.startSwitch();
	}

	@Override
	public void onPause() {
		super.onPause();
		mBannerView.stopSwitch();
	}

	@Override
	public void synDataResult(boolean successful) {
		// The dialog is closed and the list reloaded first, so the list shows the synced cars. The
		// tapped car is then looked up again, and null means it no longer exists.
		mSynDataUtil.closeProgressDlg();
		reloadCars();
		clickCarInfo = clickCarInfo.isExsitsInDb(mActivity);

		if (successful) {
			// if car is deleted
			if (null == clickCarInfo) {
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(R.string.car_delete),
						Toast.LENGTH_SHORT).show();
			} else {
				MobclickAgent.onEvent(mActivity, "1_5");
				TrafficViolationQueryActivity.query(mActivity, this,
						clickCarInfo,
						TrafficViolationQueryActivity.FROM_HOME);
			}
		} else {
			Toast.makeText(mActivity,
					mActivity.getResources().getString(R.string.loading_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void imageDownloadState(String imageUrl) {
		// AsyncImageLoader calls this when an image finishes loading. The URL is matched against
		// each model to find the slot. The bottom slot reveals its banner, and the middle slots
		// set their names and reload the list so the middle header can be added.
		if(mBottomActivityModel != null && imageUrl.equals(mBottomActivityModel.getActivityPic())){
			mBottomBannerLayout.setVisibility(View.VISIBLE);
		}else if(mMiddleLeftActivityModel != null && imageUrl.equals(mMiddleLeftActivityModel.getActivityPic())) {
			mLeftBannerTv.setText(mMiddleLeftActivityModel.getActivityName());
			reloadCars();
		}else if(mMiddleRightActivityModel != null && imageUrl.equals(mMiddleRightActivityModel.getActivityPic())) {
			mRightBannerTv.setText(mMiddleRightActivityModel.getActivityName());
			reloadCars();
		}
	}

	@Override
	public void updateAdView(int adTag) {
		// The banner tag refreshes the top banner carousel and the activity tag the activity ads.
		switch (adTag) {
		case HomePageActivity.NET_TAG_BANNER:
			updateBannerData();
			break;
		case HomePageActivity.NET_TAG_ACTIVITY:
			updateActivitiesAdData();
			break;
		default:
			break;
		}
	}
	private void updateActivitiesAdData(){
		// Models are taken only while unset: the middle pair while the left model is null and the
		// bottom model while it is null. Later pushes do not replace ads already shown.
		ActivityResultData activityResult = app.getActivityModels();
		if (activityResult != null) {
			if (mMiddleLeftActivityModel == null) {
				mMiddleLeftActivityModel = app.getActivityModels().getLeftMiddleActivityModel();
				mMiddleRightActivityModel = app.getActivityModels().getRightMiddleActivityModel();
				updateDoubleTabAdView();
			}
			if (mBottomActivityModel == null) {
				mBottomActivityModel = app.getActivityModels().getActivityModel();
				updateBottomAdView();
			}
		}
	}
	private void updateBannerData(){
		// A null or empty banner list leaves the current banners in place.
		List<HomeBanner> banners = app.getBannerModels();
		if (banners != null && banners.size() != 0) {
			mBannersData = banners;
			mBannerView.setBanners(mBannersData);
		}
	}
	private void updateDoubleTabAdView(){
		// A middle tile loads only when its activity URL is non-empty. Its image loads
		// asynchronously over a transparent placeholder and reports back to imageDownloadState.
		if (mMiddleLeftActivityModel != null && !TextUtils.isEmpty(mMiddleLeftActivityModel.getActicityUrl())) {
			AsyncImageLoader.getInstance(mActivity).displayImage(mMiddleLeftActivityModel.getActivityPic(), mLeftBannerIv, R.drawable.transparent, true, this);
			mLeftBannerTv.setText(mMiddleLeftActivityModel.getActivityName());
		}
		if (mMiddleRightActivityModel != null && !TextUtils.isEmpty(mMiddleRightActivityModel.getActicityUrl())) {
			AsyncImageLoader.getInstance(mActivity).displayImage(mMiddleRightActivityModel.getActivityPic(), mRightBannerIv, R.drawable.transparent, true, this);
			mRightBannerTv.setText(mMiddleRightActivityModel.getActivityName());
		}
	}
	
	private void updateBottomAdView(){
		// A bottom ad without a picture URL keeps its banner hidden, following the same car-count
		// rule as a dismissed banner.
		if (mBottomActivityModel != null && !TextUtils.isEmpty(mBottomActivityModel.getActivityPic())) {
			AsyncImageLoader.getInstance(mActivity).displayImage(mBottomActivityModel.getActivityPic(), mActivityPic, R.drawable.transparent, true, this);
		}else {
			hideBottoBannerLayout();
		}
	}
}

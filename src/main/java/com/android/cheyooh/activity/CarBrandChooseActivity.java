/*
 * Lets the user pick a car brand, drilling down through further levels if asked, and returns the
 * chain of choices to the calling activity. Callers start it with startCarChoose and decode the
 * reply with getCarChooseResult. Each CarBrandChooseFragment reports a choice through
 * onSelectedBrand, which pushes it on mResultData. In multi-level mode a choice of type 1 opens
 * another fragment for that brand on the back stack; any other choice, or any choice in
 * single-level mode, finishes. onFragmentDestroy pops the stack, and the stack is copied across
 * configuration changes.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.android.cheyooh.Models.CarBrandInfoData;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.fragment.usedcar.CarBrandChooseFragment;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.view.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.Stack;

public class CarBrandChooseActivity extends FragmentActivity implements
		CarBrandChooseFragment.CarBrandChooseFragmentListener, TitleBarLayout.TitleBarListener {
	private static final String TAG = "CarBrandChooseActivity";
	/**
	 * Request code that getCarChooseResult checks before reading a reply.
	 */
	public static final int REQUEST_CODE = 888;
	public static final String KEY_LEVEL = "level";
	public static final int VIEW_SINGLE_LEVEL = 0;
	public static final int VIEW_MULTI_LEVEL = 1;
	private int mViewLevel = VIEW_SINGLE_LEVEL;
	/**
	 * Choices from the first level to the current one. The top is the latest choice, and the next
	 * fragment and the result are built from it.
	 */
	private Stack<CarBrandInfoData> mResultData;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After a configuration change, the copy made in onRetainCustomNonConfigurationInstance
		// comes back here, so choices survive rotation.
		Object retained = getLastCustomNonConfigurationInstance();
		if (retained instanceof Stack) {
			mResultData = (Stack<CarBrandInfoData>) retained;
		} else {
			mResultData = new Stack<CarBrandInfoData>();
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_brand_choose_layout);

		getData();
		initTitle();
		// On recreation the fragment manager restores the fragments itself, so only a fresh start
		// adds the first one; onAttachFragment then reconnects the listener.
		if (savedInstanceState == null) {
			addAndShowFragment();
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof CarBrandChooseFragment) {
			((CarBrandChooseFragment) fragment).setCarBrandChooseFragmentListener(this);
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// A copy is handed over, so the retained stack is a separate object from this instance's
		// stack.
		Stack<CarBrandInfoData> copy = new Stack<CarBrandInfoData>();
		copy.addAll(mResultData);
		return copy;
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

	private void getData() {
		Intent intent = getIntent();
		mViewLevel = intent.getIntExtra(KEY_LEVEL, VIEW_SINGLE_LEVEL);
	}

	private void initTitle() {
		TitleBarLayout titleBar = (TitleBarLayout) findViewById(R.id.title_layout);
		titleBar.showBackIndicator(true);
		titleBar.showNavigation(false);
		titleBar.setTitleBarListener(this);
		titleBar.setTitleText(R.string.car_brand_choose);
	}

	private void addAndShowFragment() {
		String brandId = "";
		if (mViewLevel == VIEW_SINGLE_LEVEL) {
			// Single-level mode always gives the fragment brand id -1. Multi-level mode uses the
			// latest choice's id, or an empty id for the first level.
			brandId = "-1";
		} else {
			if (mResultData.size() == 0) {
				brandId = "";
			} else {
				brandId = mResultData.peek().getBrandId();
			}
		}
		CarBrandChooseFragment fragment = new CarBrandChooseFragment();
		Bundle bundle = new Bundle();
		bundle.putString("brandId", brandId);
		fragment.setArguments(bundle);
		fragment.setCarBrandChooseFragmentListener(this);

		// The first level is added without a back-stack entry, so back from it finishes the
		// activity. Deeper levels replace it and can be popped by onBackClick.
		if (mResultData.size() == 0) {
			// first, just add it
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(R.id.car_brand_choose_fragment, fragment).commit();
		} else {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.car_brand_choose_fragment, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	private void finishOnResult() {
		String brandName = "";
		// Joins names from the bottom of the stack with ##, so choosing A then B gives A##B;
		// picture and id come from the top. Only onSelectedBrand calls this, right after a push,
		// so the stack is not empty here.
		for (int i = 0; i < mResultData.size() - 1; i++) {
			brandName += mResultData.get(i).getName() + "##";
		}
		brandName += mResultData.get(mResultData.size() - 1).getName();

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("carNames", brandName);
		bundle.putString("picUrl", mResultData.peek().getPicUrl());
		bundle.putString("brandId", mResultData.peek().getBrandId());
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onSelectedBrand(CarBrandInfoData data) {
		if (data != null) {
			mResultData.push(data);

			if (mViewLevel == VIEW_SINGLE_LEVEL) {
				finishOnResult();
			} else {
				// Type 1 marks a choice with a further level; any other type ends the selection.
				if (data.getType() == 1) {
					addAndShowFragment();
				} else {
					finishOnResult();
				}
			}
		}
	}

	@Override
	public void onFragmentDestroy() {
		// Removes the latest choice; a null or empty stack is left as is.
		if (mResultData != null && mResultData.size() != 0) {
			mResultData.pop();
		}
	}

	@Override
	public void onNaviItemClick(int viewId) {

	}

	@Override
	public void onBackClick() {
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		// Back steps up one level when a deeper fragment is shown, otherwise it closes without
		// setting a result.
		if (count > 0) {
			fm.popBackStack();
		} else {
			finish();
		}
	}

	public static void startCarChoose(Context context, int viewLevel) {
		Intent intent = new Intent(context, CarBrandChooseActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_LEVEL, viewLevel);
		intent.putExtras(bundle);
		((Activity) context).startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * <pre>
	 * 1、判断请求码、返回码
	 * 2、获得Bundle--》key值：carNames、picUrl、brandId
	 * </pre>
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return 返回String数组，返回结果为空则返回null, String数组的顺序为：brandName， brandPic， brandId
	 */
	public static String[] getCarChooseResult(int requestCode, int resultCode,
			Intent data) {
		String[] result = null;
		
		// Anything other than RESULT_OK with this request code and non-null data yields null; a
		// reply without extras also yields null.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle == null) {
				LogUtil.w(TAG, "bundle is null");
			} else {
				String brandName = bundle.getString("carNames");
				String brandPic = bundle.getString("picUrl");
				String brandId = bundle.getString("brandId");
				LogUtil.i(TAG, "brandId:" + brandId + "    brandName="
						+ brandName + "   brandPic=" + brandPic);
				result = new String[] { brandName, brandPic, brandId };
			}
		} else {
			LogUtil.w(TAG, "requestCode:" + requestCode + " resultCode:"
					+ resultCode + " data:" + data);
		}
		return result;
	}
}

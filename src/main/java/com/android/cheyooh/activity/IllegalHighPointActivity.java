/*
 * Shows high-frequency violation points in three pages, switched by three bottom bars: nearby
 * points and latest sticker points drawn as markers on the map inherited from BaseMapActivity, and
 * a ranking list. pageType holds the active page (1 near, 2 sticker, 3 ranker), and setBg keeps it
 * in step with the highlighted bar. Each page's view object is built on its first selection and
 * refreshed on later ones. The views report through the IllegalDelegate methods, and
 * loadDataComplete picks the map, ranking or error view. The near view is first built from
 * onMapViewCreate, not from onCreate.
 */
package com.android.cheyooh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.illegal.view.BaseHighIllegalView;
import com.android.cheyooh.illegal.view.IllegalPointRankerView;
import com.android.cheyooh.illegal.view.NearIllegalView;
import com.android.cheyooh.illegal.view.StickerIllegalView;
import com.android.cheyooh.interfaces.IllegalDelegate;
import com.android.cheyooh.util.NetTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 高频违章
 */
public class IllegalHighPointActivity extends BaseMapActivity implements View.OnClickListener, IllegalDelegate {

	private RelativeLayout mNearBottomBar;
	private RelativeLayout mStickerBottomBar;
	private RelativeLayout mRankerBottomBar;

	/**
	 * Both the near and the sticker views draw into this container; the ranking uses mRankerView.
	 */
	private FrameLayout mNearView;
	private LinearLayout mRankerView;

	// 1=附近高点, 2=最新路贴高点, 3=高点排行榜
	private int pageType = 1;

	/**
	 * These stay null until their page is first built with a known location, or, for the ranking,
	 * first selected.
	 */
	private BaseHighIllegalView mNearIllegalPointView;
	private BaseHighIllegalView mStickerIllegalPointView;
	private IllegalPointRankerView mRankerIllegalView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illegal_high_point);
		initView();
		initMap(savedInstanceState, true);
		initTitleView(R.string.illegal_title, true);
		initWaitView();
		// With no network the map container is shown at once, so the wait view is not left up.
		if (!NetTools.isNetworkAvailable(this)) {
			showMapView();
		}
	}

	private void initView() {
		mNearBottomBar = (RelativeLayout) findViewById(R.id.bottom_layout_near);
		mStickerBottomBar = (RelativeLayout) findViewById(R.id.bottom_layou_sticker);
		mRankerBottomBar = (RelativeLayout) findViewById(R.id.bottom_layout_ranker);

		mNearView = (FrameLayout) findViewById(R.id.layout_near);
		mRankerView = (LinearLayout) findViewById(R.id.layout_rank);

		mNearBottomBar.setOnClickListener(this);
		mStickerBottomBar.setOnClickListener(this);
		mRankerBottomBar.setOnClickListener(this);
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onNaviItemClick(int id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_layout_near:
			// Tapping the active bar does nothing. The map pages clear markers before refreshing
			// so one page's markers do not mix with the other's; the ranking does not use the map,
			// so it skips this.
			if (pageType != 1) {
				if (mNearIllegalPointView == null) {
					initNearView();
				} else {
					clearAllMarker();
					mNearIllegalPointView.refreshView();
				}
			
				setBg(1);
			}
			break;
		case R.id.bottom_layou_sticker:
			if (pageType != 2) {
				if (mStickerIllegalPointView == null) {
					initStickerView();
				} else {
					clearAllMarker();
					mStickerIllegalPointView.refreshView();
				}
				setBg(2);
			}
			break;
		case R.id.bottom_layout_ranker:
			if (pageType != 3) {
				if (mRankerIllegalView == null) {
					initRankerView();
				} else {
					mRankerIllegalView.refreshView();
				}
				setBg(3);
			}
			break;
		default:
			break;
		}
	}
	
	private void showMapView(){
		hideWaitView();
		mNearView.setVisibility(View.VISIBLE);
		mRankerView.setVisibility(View.GONE);
	}
	
	private void showRankerView(){
		hideWaitView();
		mNearView.setVisibility(View.GONE);
		mRankerView.setVisibility(View.VISIBLE);
	}
	
	private void hideMapAndRankerView(){
		mNearView.setVisibility(View.GONE);
		mRankerView.setVisibility(View.GONE);
	}

	@Override
	public void onLocation() {
		MobclickAgent.onEvent(this, "3_6_1_2");
		location();
	}

	@Override
	public void addMarkers(ArrayList<MarkerOptions> o) {
		addIllegalMarkers(o);
	}

	@Override
	public void moveToOnePoint(LatLng l) {
		moveToPoint(l);
	}

	@Override
	public void onMapViewCreate() {
		if(pageType == 1 || pageType == 2) {
			showMapView();
		}
		
		// initNearView highlights the current pageType rather than forcing page 1, and replaces
		// any near view already held.
		initNearView();
	}

	private void initNearView() {
		setBg(pageType);
		clearAllMarker();
		// With no location yet no view is built and the field stays null, so the next tap on the
		// near bar tries again.
		if(getLatlng() != null){
			mNearIllegalPointView = new NearIllegalView(mNearView, this, this, getLatlng(),
					aMap);
			mNearIllegalPointView.initView();
		} else {
			showMapView();
		}
	}

	private void initStickerView() {
		clearAllMarker();
		showWaitView();
		hideMapAndRankerView();
		// Same rule as the near page: with no location the map container is shown and the field
		// stays null.
		if(getLatlng() != null){
			mStickerIllegalPointView = new StickerIllegalView(mNearView, this, this, getLatlng(),
					aMap);
			mStickerIllegalPointView.initView();
		} else {
			showMapView();
		}
	}

	private void initRankerView() {
		showWaitView();
		hideMapAndRankerView();
		// The ranking needs only the auto-located city name, not a position.
		mRankerIllegalView = new IllegalPointRankerView(mRankerView, IllegalHighPointActivity.this,this,  getAutoCityName());
		mRankerIllegalView.initView();
	}

	@Override
	public void loadDataComplete(int type, int errorCode) {
		// Types 1 and 2 always show the map. Type 3 shows the ranking only when errorCode is 4;
		// any other code hides both containers and shows the error view.
		switch (type) {
		case 1:
		case 2:
			showMapView();
			break;

		case 3:
			if (errorCode == 4) {
				showRankerView();
			} else {
				hideMapAndRankerView();
				showErrorView(false, -1);
			}
			break;

		default:
			break;
		}
	}

	private void setBg(int type) {
		// Recording pageType here keeps onClick's "already active" checks in step with the
		// highlighted bar.
		pageType = type;
		switch (type) {
		case 1:
			mNearBottomBar.setBackgroundResource(R.drawable.addcar_item_pressed);
			mStickerBottomBar.setBackgroundResource(R.drawable.white);
			mRankerBottomBar.setBackgroundResource(R.drawable.white);
			break;

		case 2:
			mNearBottomBar.setBackgroundResource(R.drawable.white);
			mStickerBottomBar.setBackgroundResource(R.drawable.addcar_item_pressed);
			mRankerBottomBar.setBackgroundResource(R.drawable.white);
			break;
		case 3:
			mNearBottomBar.setBackgroundResource(R.drawable.white);
			mStickerBottomBar.setBackgroundResource(R.drawable.white);
			mRankerBottomBar.setBackgroundResource(R.drawable.addcar_item_pressed);
			break;

		default:
			break;
		}
	}

	@Override
	protected void reloadData() {
		// In this class the error view is only shown for the ranking page, so the reload goes to
		// the ranking view with the current city name.
		mRankerIllegalView.reloadData(getAutoCityName());
	}

	@Override
	protected void onDestroy() {
		// Each page view that was built is released before the map activity tears down.
		if (mNearIllegalPointView != null) {
			mNearIllegalPointView.onViewDestory();
		}
		if (mStickerIllegalPointView != null) {
			mStickerIllegalPointView.onViewDestory();
		}
		if (mRankerIllegalView != null) {
			mRankerIllegalView.onViewDestory();
		}
		super.onDestroy();
	}

}

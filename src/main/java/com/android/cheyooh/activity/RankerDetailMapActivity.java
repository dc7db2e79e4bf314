/*
 * Shows one violation hotspot on a map together with its list of violation types. When the base
 * class reports the map is ready, it reads the IllegalPointModel from the intent, places a marker
 * at its coordinates and lists its types. After 1.5 s the camera moves to the position UITools
 * computes from the marker, and the wait view is hidden. The back key and the title-bar back
 * button log the same analytics event and close the screen.
 */
package com.android.cheyooh.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.cheyooh.Models.IllegalPointModel;
import com.android.cheyooh.Models.IllegalType;
import com.android.cheyooh.adapter.IllegalTypeAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.UITools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜详情地图界面
 *
 */
public class RankerDetailMapActivity extends BaseMapActivity {

	private ListView listView;
	
	private IllegalPointModel model;
	
	private IllegalTypeAdapter mAdapter;
	
	private List<IllegalType> mData = new ArrayList<IllegalType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_high_violate_detail);
		initWaitView();
		initMap(savedInstanceState, false);
		initTitleView(R.string.illegal_detail_title, true);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.lv_details);
		
		// Without a model the address, count and list are left unset.
		if(model != null) {
			TextView addrTextView = (TextView) findViewById(R.id.tv_address);
			TextView countTextView = (TextView) findViewById(R.id.tv_count);
			addrTextView.setText(model.getAddress());
			countTextView.setText(getString(R.string.illegal_count, model.getIllegalCount()));
			mAdapter = new IllegalTypeAdapter(this, mData);
			listView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initData() {
		// The point arrives serialized under the "model" key.
		model = (IllegalPointModel) getIntent().getSerializableExtra("model");
		if(model != null) {
			mData = model.getIllegalTypeList();
			posLocate(model.getLat(), model.getLng());
		}
	}

	private void posLocate(final String ilat, final String ilon) {
		// parseDouble throws if the latitude or longitude text is not a number.
		double lat = Double.parseDouble(ilat);
		double lon = Double.parseDouble(ilon);
		final LatLng ll = new LatLng(lat, lon);
		// Jumps straight to the point at zoom level 16 before the delayed adjustment.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 16));
		
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(ll);
		markerOption.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.illegal_marker));
		final Marker m = aMap.addMarker(markerOption);
		
		// After 1500 ms the camera is animated to the computed center, and only then is the wait
		// view hidden.
		new Handler().postDelayed(new Runnable() {
            public void run() {
                //延时后移动地图镜头并隐藏等待界面
        		LatLng l = UITools.getMapCenterLatLng(RankerDetailMapActivity.this, m, aMap);
        		aMap.animateCamera(CameraUpdateFactory.changeLatLng(l));
        	    hideWaitView();
            }
        }, 1500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MobclickAgent.onEvent(RankerDetailMapActivity.this, "3_6_3_1_1");
		finish();
	}
	
	@Override
	public void onBackClick() {
		MobclickAgent.onEvent(RankerDetailMapActivity.this, "3_6_3_1_1");
		finish();
	}

	@Override
	public void onNaviItemClick(int position) {
	}

	/**
	 * Data is loaded only here, once the map exists, because posLocate uses aMap. initData runs
	 * first so that model and mData are set before initViews builds the adapter.
	 */
	@Override
	public void onMapViewCreate() {
		initData();
		initViews();
	}

}

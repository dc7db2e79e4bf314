/*
 * Abstract base for views that draw point data on a shared AMap: the constructor stores the map
 * and the user's position, then wires the iv_location button to the delegate's onLocation.
 * Subclasses call setUpMap before drawing, so this instance becomes the map's marker-click,
 * map-click and info-window handler.
 */
package com.android.cheyooh.illegal.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.interfaces.IllegalDelegate;

public abstract class BaseIllegalPointView extends BaseHighIllegalView implements
		AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.InfoWindowAdapter {

	protected LatLng mCurrentLatlng;

	private ImageView mLocationView;

	protected AMap aMap;

	public BaseIllegalPointView(View view, IllegalDelegate illegalDelegate,
			Activity activity, LatLng currentLatLng, AMap aMap) {
		super(view, illegalDelegate, activity);
		this.aMap = aMap;
		mCurrentLatlng = currentLatLng;
		initBaseView();
	}

	private void initBaseView() {
		mLocationView = (ImageView) mView.findViewById(R.id.iv_location);
		mLocationView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIllegalDelegate.onLocation();
			}
		});
	}

	/**
	 * 配置地图 去耦合
	 */
	protected void setUpMap(AMap aMap) {
		// Each setter holds one handler, so whichever view calls setUpMap last receives the shared
		// map's events; the nulls detach the previous view first.
		aMap.setOnMarkerClickListener(null);
		aMap.setOnMapClickListener(null);
		aMap.setInfoWindowAdapter(null);

		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapClickListener(this);
		aMap.setInfoWindowAdapter(this);
	}
}

/*
 * startLocation asks the AMap network provider for updates every 2000 ms or 10 m. The first
 * non-null AMapLocation tears the request down and then calls onFinish with the error code taken
 * from its exception. A null mLocationManager marks that no location request is running.
 */
package com.android.cheyooh.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;

/**
 * 自动定位：取一次当前位置（城市、地址、经纬度），得到后即停止定位并回调 onFinish。
 */
public class AutoLocation implements AMapLocationListener {

	public interface AutoLocationListener {
		/**
		 * @param location 定位结果，失败时也不为 null
		 * @param state 0 表示成功，其他为定位的错误码
		 */
		void onFinish(AMapLocation location, int state);
	}

	private final Context mContext;
	private final AutoLocationListener mListener;
	private LocationManagerProxy mLocationManager;

	public AutoLocation(Context context, AutoLocationListener listener) {
		mContext = context;
		mListener = listener;
	}

	/** 开始定位；正在定位时重新开始。 */
	public void startLocation() {
		// Tears down any running request first, so no two managers feed this listener at once.
		stop();
		mLocationManager = LocationManagerProxy.getInstance(mContext);
		mLocationManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 2000, 10, this);
	}

	/** 停止定位，之后不再回调；可重复调用。 */
	public void stop() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
			mLocationManager.destory();
			mLocationManager = null;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Only the first answer counts: location stops before the listener hears of it.
		if (mLocationManager == null || location == null) {
			return;
		}
		stop();
		// Failures reach the listener too: the state is nonzero and the location object is still
		// passed.
		mListener.onFinish(location, location.getAMapException().getErrorCode());
	}

	/**
	 * Plain Android locations are ignored; only the AMap overload answers.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}

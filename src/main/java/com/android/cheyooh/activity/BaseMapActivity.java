/*
 * Base for screens that show an AMap map under a wait/error overlay. Subclasses set the layout,
 * call initMap, initTitleView and initWaitView, and implement onMapViewCreate. That hook is
 * reached by one of two paths, chosen by showLocationPos. With it off, the hook runs as soon as
 * the map reports it has loaded. With it on, setUpMap registers this class as the location source,
 * and the first location fix zooms the camera and calls the hook. Later fixes move an animated
 * position marker and record the latest coordinates and city for getLatlng and getAutoCityName,
 * until onPause deactivates updates.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.ImageCacheUtil;
import com.android.cheyooh.util.MapConstants;
import com.android.cheyooh.view.TitleBarLayout;

import java.util.ArrayList;

public abstract class BaseMapActivity extends Activity implements LocationSource,
        AMapLocationListener, TitleBarLayout.TitleBarListener, AMap.OnMapLoadedListener {
	protected AMap aMap;
	protected MapView mapView;
	protected TitleBarLayout title;
	protected View mWaitView;
	private Marker marker;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private String mCityName;
	private ProgressBar mWaitPgb;
	private TextView mWaitTv;
	private MyLocationStyle myLocationStyle;
	private LatLng latlng;
	/**
	 * The first fix handled by onLocationChanged sets this to false, and nothing resets it.
	 * onMapViewCreate therefore runs from the location path at most once per activity.
	 */
	private boolean isFirstLocation = true;
	/**
	 * Also decides whether onDestroy forwards to mapView.onDestroy.
	 */
	private boolean isMapLoaded = false;//地图是否已加载完成
    private boolean mShowLocationPos;//是否展示点击当前的图标

	/**
	 * 初始化地图
	 * @param savedInstanceState
	 * @param showLocationPos 是否显示点击当前位置的图标
	 */
	protected void initMap(Bundle savedInstanceState, boolean showLocationPos) {
		mapView = (MapView) findViewById(R.id.map);
		// MapView needs onCreate with the saved state before getMap is used.
		mapView.onCreate(savedInstanceState);
        mShowLocationPos = showLocationPos;
		// The null check keeps the load listener, UI settings and setUpMap from being applied a
		// second time if initMap is called again.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnMapLoadedListener(this);
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMap.getUiSettings().setMyLocationButtonEnabled(false);
            if(showLocationPos) {
                setUpMap();
            }
		}
	}

	protected void initTitleView(int titleId, boolean hasBack) {
		title = (TitleBarLayout) findViewById(R.id.title_layout);
		title.showBackIndicator(hasBack);
		title.showNavigation(false);
		title.setTitleText(titleId);
		title.setTitleBarListener(this);
	}

	protected void initWaitView() {
		mWaitView = findViewById(R.id.wait_view_layout);
		mWaitPgb = (ProgressBar) findViewById(R.id.wait_view_layout_progress_bar);
		mWaitTv = (TextView) findViewById(R.id.wait_view_layout_textview);
	}

	private void setUpMap() {
		// Three frames cycled by the position marker. period(50) sets the frame interval, and the
		// 0.5 anchor centres the icon on the position.
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(getPointBitmap(R.drawable.point1));
		giflist.add(getPointBitmap(R.drawable.point2));
		giflist.add(getPointBitmap(R.drawable.point3));

		marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icons(giflist)
				.period(50));

		myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置连续定位模式下的定位蓝点，只在连续定位模式下显示，单次定位模式下不显示
		myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationRotateAngle(180);
		aMap.setLocationSource(this);// 设置定位监听
		// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	/**
	 * Takes the bitmap from the shared LRU cache when present and decodes the drawable resource
	 * only on a miss. The decoded bitmap is not put into the cache here.
	 */
	private BitmapDescriptor getPointBitmap(int value) {
		BitmapDescriptor b;
		Bitmap point = ImageCacheUtil.getLruCacheImageUtil(this).getBitmapFromCache(
				value);
		if (point == null) {
			point = BitmapFactory.decodeResource(getResources(), value);
		}
		b = BitmapDescriptorFactory.fromBitmap(point);
		return b;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stopping updates here also clears mListener, so any fix that arrives afterwards is
		// ignored by onLocationChanged.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView is destroyed only once onMapLoaded has run.
		if (isMapLoaded) {
            mapView.onDestroy();
        }
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// mListener is non-null only between activate and deactivate.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			mCityName = aLocation.getCity();
			marker.setPosition(new LatLng(aLocation.getLatitude(), aLocation
					.getLongitude()));
			float bearing = aMap.getCameraPosition().bearing;
			aMap.setMyLocationRotateAngle(bearing);// 设置小蓝点旋转角度
			latlng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
			// Only the first fix zooms to MapConstants.ZOOM and hands control to the subclass
			// through onMapViewCreate.
			if (isFirstLocation && latlng != null) {
				isFirstLocation = false;
				aMap.moveCamera(CameraUpdateFactory.zoomTo(MapConstants.ZOOM));
				if (latlng != null) {
					onMapViewCreate();
				}
			}
		}
	}

	/**
	 * 激活定位
	 * */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The guard keeps a repeated activate from creating a second manager or registering for
		// updates twice. deactivate nulls the manager, so the next activate starts fresh.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			/*
			 * 第一个参数是定位provider，第二个参数时间最短是2000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
			 */
			mAMapLocationManager.requestLocationUpdates("lbs",
					2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 * */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onMapLoaded() {
		isMapLoaded = true;
        if(!mShowLocationPos) {//如果不显示 当前位置的图标，则直接初始化
            onMapViewCreate();
		}
	}

	public abstract void onMapViewCreate();

	public LatLng getLatlng() {
		return latlng;
	}

	/**
	 * Adds the markers without moving the camera to them. It then puts the position marker back at
	 * the last fix and reapplies the location icon.
	 */
	public void addIllegalMarkers(ArrayList<MarkerOptions> marks) {
		if (aMap != null) {
			aMap.addMarkers(marks, false);
			marker.setPosition(latlng);
			setMyLocationSytle();
		}
	}

	/**
	 * 重新设置定位图标
	 */
	private void setMyLocationSytle() {
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));
		aMap.setMyLocationStyle(myLocationStyle);
	}

	public void moveToPoint(LatLng l) {
		aMap.animateCamera(CameraUpdateFactory.changeLatLng(l));
	}

	protected void hideWaitView() {
		mWaitView.setVisibility(View.GONE);
	}

	protected void location() {
		// Does nothing until the first fix has set latlng.
		if (latlng != null)
			aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng));
	}

	protected void clearAllMarker() {
		aMap.clear();
	}

	protected String getAutoCityName() {
		// Falls back to a fixed city name when no fix has supplied one or the city came back
		// empty. The fallback is stored, and the next fix overwrites it.
		if (mCityName == null || mCityName.equals("")) {
			mCityName = "北京";
		}
		return mCityName;
	}

	/**
	 * 网络断开啊 什么的错误
	 * 
	 */
	@SuppressWarnings("deprecation")
	protected void showErrorView(boolean isHintNoDate, int hintResId) {
		// With isHintNoDate false, a retry button is shown. With it true, a no-data image is shown
		// with the hint text, and any click listener is removed from the image.
		mWaitView.setVisibility(View.VISIBLE);
		mWaitPgb.setVisibility(View.GONE);
		mWaitTv.setVisibility(View.VISIBLE);
		ImageView imageView = (ImageView) mWaitView.findViewById(R.id.wait_view_layout_button);
		if (!isHintNoDate) {// 有数据但是没有网络
			mWaitTv.setText(R.string.ptrl_refresh_fail);
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.wait_view_retry);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Puts the overlay back into its loading state before calling reloadData. The
					// overlay stays visible until a subclass calls hideWaitView or showErrorView
					// again.
					mWaitPgb.setVisibility(View.VISIBLE);
					mWaitTv.setText(R.string.ptrl_refreshing_please_wait);
					mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(View.GONE);
					mWaitView.setOnClickListener(null);
					reloadData();
				}
			});
		} else {// 没有网络也没有数据
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.no_data);
			imageView.setOnClickListener(null);
			mWaitTv.setText(hintResId);
		}
	}

	protected void showWaitView() {
		mWaitView.setVisibility(View.VISIBLE);
	}

	/**
	 * 重新加载
	 */
	protected void reloadData() {
	}
}

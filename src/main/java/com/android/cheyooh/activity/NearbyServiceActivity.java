/*
 * Shows a map centred on the device's position and lets the user pick a nearby service from a
 * grid, which starts a place search whose hits are drawn on the map. The map calls activate and
 * deactivate to start and stop location updates, and each fix is passed on to the map's listener
 * to draw the position dot. A grid tap builds a search query, shows a progress dialog and searches
 * asynchronously. onPoiSearched closes the dialog and draws the results, but only for the query it
 * last started.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.android.cheyooh.Models.NearByServicePOI;
import com.android.cheyooh.adapter.NearByServiceAdaper;
import com.android.cheyooh.beijing.R;

import java.util.List;

/**
 * 周边服务查询
 * 
 */
public class NearbyServiceActivity extends Activity implements OnMapLoadedListener,
		AMapLocationListener, LocationSource, OnCameraChangeListener,
		OnPoiSearchListener {
	private MapView mMapView;
	private AMap aMap;
	/**
	 * Created lazily by the first activate and released and set to null by deactivate, so a later
	 * activate builds a new one.
	 */
	private LocationManagerProxy aMapLocationManager;
	/**
	 * Set by the map in activate and cleared in deactivate; location fixes reach the map only
	 * while this is non-null.
	 */
	private OnLocationChangedListener mListener;
	/**
	 * Zoom used when activate animates to the last known position; onCameraChangeFinish replaces
	 * it with the user's last zoom.
	 */
	private float zoomLevel = 18f;// 默认放大级别

	private GridView mGridView; // 搜索gridview
	private NearByServiceAdaper mAdaper;
	private ProgressDialog mProgressDialog;
	private PoiResult poiResult; // poi返回的结果
	/**
	 * Kept so onPoiSearched can tell the current search from an earlier one still arriving.
	 */
	private PoiSearch.Query query;// Poi查询条件类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_by_service);

		mMapView = (MapView) findViewById(R.id.map);
		mGridView = (GridView) findViewById(R.id.gridViewSearch);

		// 初始化地图
		initMap(savedInstanceState);
		// 初始化网格
		initGridView();
	}

	// 初始化gridview
	private void initGridView() {
		mAdaper = new NearByServiceAdaper(this);
		mGridView.setAdapter(mAdaper);
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				// The tapped position indexes the adapter's own list, so the grid and mList must
				// stay in the same order.
				NearByServicePOI poi = mAdaper.mList.get(postion);
				queryPoi(poi);
			}
		});
	}

	private void initMap(Bundle savedInstanceState) {
		// Must run before getMap, because the map view has to be created first.
		mMapView.onCreate(savedInstanceState);// 此方法必须重写
		if (mMapView != null) {
			aMap = mMapView.getMap();
			aMap.setOnMapLoadedListener(this);
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示

			setUpMap();

		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// Registering this as location source before enabling the location layer makes the map
		// call activate and deactivate on this class.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// 设置定位的类型为定位模式
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	@Override
	public void onMapLoaded() {

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// An error code of 0 marks a good fix; any other fix is dropped, so the dot keeps its last
		// position.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点

			}
		}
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

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// Only the first activate asks for updates, from the network provider, at most every 2000
		// ms or 10 m; later calls reuse the same manager.
		if (aMapLocationManager == null) {
			aMapLocationManager = LocationManagerProxy.getInstance(this);
			// 参数依次为定位provider、最短时间间隔（毫秒）、距离间隔（米）和定位监听者
			aMapLocationManager.requestLocationUpdates(
					LocationProviderProxy.AMapNetwork, 2000, 10, this);
		}
		// 获取最近的一次定位数据，并显示在地图上
		AMapLocation location = aMapLocationManager
				.getLastKnownLocation(LocationProviderProxy.AMapNetwork);
		// Before any fix there may be no last location; then the camera is not moved.
		if (location != null) { // 判断一下获取到的位置信息是否为空
			LatLng latLng = new LatLng(location.getLatitude(),
					location.getLongitude());
			// 放大到当前的位置，并显示蓝点效果
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoomLevel, 0, 0)), 1000, null);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (aMapLocationManager != null) {
			// Updates are removed before the manager is destroyed, so no callback reaches this
			// class afterwards.
			aMapLocationManager.removeUpdates(this);
			aMapLocationManager.destory();
		}
		aMapLocationManager = null;
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// 记住当前的放大级别
		zoomLevel = position.zoom;
	}

	/**
	 * 开始进行poi搜索
	 */
	private void queryPoi(NearByServicePOI poi) {
		// An empty poiValue means a keyword search on searchName; otherwise a search by type with
		// no keyword. For example, poiValue "" and searchName "X" give Query("X", "", ...).
		if ("".equals(poi.poiValue)) {
			query = new PoiSearch.Query(poi.searchName, "", "0755");// 第一个参数表示查询关键字，第二个参数表示poi搜索类型，第三个参数表示城市区号或者城市名
		}else {
			query = new PoiSearch.Query("", poi.poiValue, "0755");// 第一个参数表示查询关键字，第二个参数表示poi搜索类型，第三个参数表示城市区号或者城市名
		}
		// Only the first page is asked for, with at most 20 places.
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(1);// 设置查询页码

		// The dialog stays up until onPoiSearched closes it.
		createProgressDialog();

		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Any code but 0 is shown as a network error.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {
				
				// Only a result for the current query is used; an older one is ignored and the
				// dialog is left open for the current search.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					poiResult.getPageCount();
					List<PoiItem> poiItems = poiResult.getPois();
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();

					closeProgressDlg();
					if (poiItems != null && poiItems.size() > 0) {
						// Earlier markers are cleared so only this search's places are shown.
						aMap.clear();// 清理之前的图标

						PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
						poiOverlay.removeFromMap();
						poiOverlay.addToMap();
						// Moves the camera so that every returned place fits on screen.
						poiOverlay.zoomToSpan();
					} else if (suggestionCities != null
							&& suggestionCities.size() > 0) {
						
					} else {
						Toast.makeText(NearbyServiceActivity.this, "没有搜索结果",
								Toast.LENGTH_SHORT).show();
					}

				}
			} else {
				closeProgressDlg();
				Toast.makeText(NearbyServiceActivity.this, "没有搜索结果",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			closeProgressDlg();
			Toast.makeText(NearbyServiceActivity.this, "网络错误",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示进度条对话框
	 */
	private ProgressDialog createProgressDialog() {
		// Each call makes a new dialog and replaces the stored reference.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage(getResources().getString(
				R.string.loading_syn));
		mProgressDialog.show();
		return mProgressDialog;
	}

	/**
	 * 隐藏进度条对话框
	 */
	public void closeProgressDlg() {
		// Clearing the reference makes a second call do nothing.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
}

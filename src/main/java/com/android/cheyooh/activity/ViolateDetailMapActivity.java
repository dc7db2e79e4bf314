/*
 * Shows one traffic violation's details and places its location on the map. The location text is
 * trimmed and sent as an asynchronous POI search in the given city. When nothing is found, the
 * search is retried with a shorter name. Once the name is too short to shorten, the city itself is
 * geocoded instead. The search callbacks move the map using the map object from the base activity,
 * and the title bar and back key report the same analytics event before closing.
 */
package com.android.cheyooh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.offlinemap.Province;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.android.cheyooh.Models.TrafficViolation;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.view.ViolatePoiOverlay;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ViolateDetailMapActivity extends BaseMapActivity implements 
				PoiSearch.OnPoiSearchListener,GeocodeSearch.OnGeocodeSearchListener {

	/**
	 * The query from the latest search; older results that come back after a retry are matched
	 * against it and dropped.
	 */
	private PoiSearch.Query query;// Poi查询条件类
	private String mCityName;
	/**
	 * The name used in the latest POI search, kept so a failed search can retry with a shorter
	 * form of it.
	 */
	private String mpoiName;
	private GeocodeSearch geocoderSearch;
	/**
	 * This panel is made visible only when the city geocode fallback succeeds.
	 */
	private LinearLayout mInfoRl;
	private TrafficViolation model ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initViews, which reads the model that initData sets.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_violate_detail);
		initTitleView(R.string.violation_detail, true);
		initWaitView();
		initData();
		initViews();
		initMap(savedInstanceState,false);
	}

	private void initViews() {
		mInfoRl = (LinearLayout) findViewById(R.id.rl_info);
		
		// The labels are filled only when a violation was passed in the intent.
		if(model !=null){
			TextView addr = (TextView) findViewById(R.id.tv_address);
			TextView reason = (TextView) findViewById(R.id.tv_reason);
			TextView point = (TextView) findViewById(R.id.tv_points);
			TextView money = (TextView) findViewById(R.id.tv_money);
			
			addr.setText(model.getLocation());
			reason.setText(model.getReason());
			point.setText(model.getPoints()+"");
			money.setText(model.getPenalty()+"");
		}
	}

	private void initData() {
		// The violation and city come from the launching intent under the keys "violation_model"
		// and "city".
		this.model = (TrafficViolation) getIntent().getSerializableExtra("violation_model");
		
		this.mCityName = getIntent().getStringExtra("city");
		posiSearch(model.getLocation(), mCityName);
		
		// This Province object is used only to build the log line below.
		Province p = new Province();
		p.setProvinceName(mCityName);
		LogUtil.i("posiSearch :", "poiDesc :" + p.getProvinceCode() + " code:" + mCityName);
	}
	
	private void posiSearch(String poiDesc,String cityName) {
		
		// A location containing a full-width space is cut at it, so only the first part is
		// searched.
		if(poiDesc !=null && poiDesc.contains("　")){
			mpoiName = handlerDesc(poiDesc);
		}else{
			mpoiName = poiDesc;
		}
		
		LogUtil.e("posiSearch :", "poiDesc :" + mpoiName + " code:" + cityName);
		// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query = new PoiSearch.Query(mpoiName, "", cityName);
		// One result per page is enough, because only the best match is shown.
		query.setPageSize(1);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页

		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	private String handlerDesc(String poiDesc) {
		
		return poiDesc.split("　")[0];
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onNaviItemClick(int position) {
		
	}
	
	
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
		
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		LogUtil.e("city :", " code:"+rCode);
		// A code of 0 is taken as success; other codes end the lookup with no map change.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Each retry replaces the query field, so a reply that belongs to an older query
				// is ignored.
				if (!result.getQuery().equals(query)) {
					return;
				}
				
				List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
				List<SuggestionCity> suggestionCities = result.getSearchSuggestionCitys(); // 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
				
				if (poiItems != null && poiItems.size() > 0) {
					ViolatePoiOverlay poiOverlay = new ViolatePoiOverlay(aMap, poiItems);
					// The overlay is removed and added again, then the camera zooms to fit its
					// markers.
					poiOverlay.removeFromMap();
					poiOverlay.addToMap();
					poiOverlay.zoomToSpan();
				} else if (suggestionCities != null
						&& suggestionCities.size() > 0) {
					// Suggested cities are only logged, and the map stays as it is.
					LogUtil.e("city :" ," suggestionCities.size()  valid:");
				}else{
					if (mpoiName != null && mpoiName.length() > 1) {
						// Each retry drops two characters, for example "ABCDE" to "ABC" to "A".
						// Once the name has one character or fewer left, the city is geocoded
						// instead.
						posiSearch(mpoiName.substring(0, mpoiName.length() - 2), mCityName);
					} else {
						showCityMap(mCityName);
					}
				}
			}else{
				LogUtil.e("city :", " result not valid:");
			}
		}
		
	}

	private void showCityMap(String cityName) {
		GeocodeQuery query = new GeocodeQuery(cityName, null);// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode
		// The geocoder is made on first use and reused afterwards, with this activity as its
		// listener.
		if(geocoderSearch == null){
			geocoderSearch = new GeocodeSearch(this);
			geocoderSearch.setOnGeocodeSearchListener(this);
		}
		geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
	}
	
	 @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
            	
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                // The map animates to the first geocoded point at zoom level 12, and the info
                // panel is then shown.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(convertToLatLng(address.getLatLonPoint()), 12));
                
                mInfoRl.setVisibility(View.VISIBLE);
            }
        }
    }

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		
	}
	
	public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MobclickAgent.onEvent(this, "1_8");
		finish();
	}

	@Override
	public void onBackClick() {
		MobclickAgent.onEvent(this, "1_8");
		finish();
	}

	@Override
	public void onMapViewCreate() {
		// Removes the wait view shown in onCreate once the map view exists.
		hideWaitView();
	}

}

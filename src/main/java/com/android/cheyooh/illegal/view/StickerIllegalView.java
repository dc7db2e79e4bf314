/*
 * Loads road segments near the user's position and draws each as a marker at its centre plus a
 * line from its start to its end on the shared map. A successful response stores the models and
 * calls refreshView, which builds marker options and polylines on a background thread. Each
 * polyline is kept in driveRouteMap under its centre's "lat&lng" string. Tapping a marker resets
 * the previous marker and line, highlights the new pair found under the marker's position, and
 * moves the map there. Tapping the map resets both.
 */
package com.android.cheyooh.illegal.view;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.android.cheyooh.Models.IllegalRoadModel;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.interfaces.IllegalDelegate;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.IllegalRoadNetEngine;
import com.android.cheyooh.network.resultdata.IllegalRoadResultData;
import com.android.cheyooh.network.task.NetTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerIllegalView extends BaseIllegalPointView implements
		NetTask.NetTaskListener, AMap.OnMarkerClickListener, AMap.OnMapClickListener,
		AMap.InfoWindowAdapter {

	private IllegalRoadNetEngine illegalRoadNetEngine;

	private List<IllegalRoadModel> models;

	private Marker clickMarker;

	private Polyline clickDriveRoute;

	private Map<String, Polyline> driveRouteMap = new HashMap<String, Polyline>();

	public StickerIllegalView(View view, IllegalDelegate illegalDelegate,
			Activity activity, LatLng currentLatlng, AMap aMap) {
		super(view, illegalDelegate, activity, currentLatlng, aMap);
	}

	@Override
	public void initView() {
		initNetTask();
		getNetData();
	}

	public void getNetData() {
		// illegalRoadNetEngine is assigned only in getNetEngine, so this sends whatever engine
		// that method built.
		mNetTask.setEngine(illegalRoadNetEngine);
		new Thread(mNetTask).start();
	}

	/**
	 * 点击地图空白处
	 */
	@Override
	public void onMapClick(LatLng arg0) {
		// Both the marker and its line go back to the normal look and both references are cleared,
		// so the next tap counts as a new selection.
		if (clickMarker != null) {
			clickMarker.hideInfoWindow();
			clickMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
					.decodeResource(mActivity.getResources(),
							R.drawable.illegal_road)));
			clickMarker = null;
		}
		if (clickDriveRoute != null) {
			drawRoute(clickDriveRoute, R.color.map_route_normal);
			clickDriveRoute = null;
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated each time AMap asks and filled by render from the marker's title
		// and snippet.
		View infoWindow = mActivity.getLayoutInflater().inflate(
				R.layout.window_illegal_road, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	private void render(Marker marker, View view) {
		TextView title = (TextView) view.findViewById(R.id.tv_road_name);
		TextView illegalCount = (TextView) view
				.findViewById(R.id.tv_illegal_count);
		title.setText(marker.getTitle());
		illegalCount.setText(marker.getSnippet());

	}

	@Override
	public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
		IllegalRoadResultData resultData = (IllegalRoadResultData) engine
				.getResultData();
		if (resultData != null && resultData.getErrorCode() == 0) {
			this.models = resultData.getIllegalRoads();
			// Clearing drops keys from the previous response; the lines already on the map are not
			// removed here.
			driveRouteMap.clear();
			refreshView();
		}
	}

	private MarkerOptions createMarkerOptions(IllegalRoadModel model) {
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(model.getCenterLatLng());
		markerOption.draggable(true);
		markerOption
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(mActivity.getResources(),
								R.drawable.illegal_road)));
		markerOption.setFlat(true);
		// render reads title and snippet back, so these are what the info window shows; the
		// snippet is illegal_route_count formatted with the count.
		markerOption.title(model.getRoadName());
		markerOption.snippet(mActivity.getResources().getString(
				R.string.illegal_route_count, model.getIllegalCount()));
		return markerOption;
	}

	@Override
	public void onTaskRunError(int tag) {
		mIllegalDelegate.loadDataComplete(2, 5);
	}

	@Override
	public void onTaskRunCanceled(int tag) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// Same rule as NearIllegalView: both coordinates must differ from the user's position and
		// from any selected marker's, or nothing changes.
		if (marker != null
				&& mCurrentLatlng.latitude != marker.getPosition().latitude
				&& mCurrentLatlng.longitude != marker.getPosition().longitude
				&& (clickMarker == null || clickMarker.getPosition().latitude != marker
						.getPosition().latitude && clickMarker.getPosition().longitude != marker
						.getPosition().longitude)) {
			if (clickMarker != null) {
				clickMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(mActivity.getResources(),
								R.drawable.illegal_road)));
			}
			// Restoring the old line before the lookup keeps at most one line in the click colour.
			if (clickDriveRoute != null) {
				drawRoute(clickDriveRoute, R.color.map_route_normal);
			}
			clickMarker = marker;
			// The key matches because refreshView stores each line under the road's centre, the
			// same point createMarkerOptions uses as the marker position; a centre of 39.9, 116.4
			// gives "39.9&116.4" in both places.
			Polyline drivingRouteOverlay = driveRouteMap.get(marker
					.getPosition().latitude
					+ "&"
					+ marker.getPosition().longitude);
			clickDriveRoute = drivingRouteOverlay;
			// If no line was stored for this key, the value is null and no line is highlighted.
			if (drivingRouteOverlay != null) {
				drawRoute(drivingRouteOverlay, R.color.map_route_click);
			}
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
					.decodeResource(mActivity.getResources(),
							R.drawable.illegal_road_click)));
			MobclickAgent.onEvent(mActivity, "3_6_2_1");
			mIllegalDelegate.moveToOnePoint(marker.getPosition());
		}
		// Unlike NearIllegalView, returning false leaves the click unconsumed for AMap.
		return false;
	}

	private void drawRoute(Polyline drivingRouteOverlay, int driveColor) {
		// getColor turns the colour resource id into the ARGB value that Polyline.setColor
		// expects.
		drivingRouteOverlay.setColor(mActivity.getResources().getColor(
				driveColor));
	}

	@Override
	public void refreshView() {
		setUpMap(aMap);
		View markerLayout = mView.findViewById(R.id.layout_marker);
		markerLayout.setVisibility(View.GONE);
		// Any non-null list, even an empty one, reports 2 with 4; only a null list reports 2 with
		// 5.
		if (models != null) {
			mIllegalDelegate.loadDataComplete(2, 4);
			new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
					for (int i = 0; i < models.size(); i++) {
						IllegalRoadModel model = models.get(i);
						markerOptions.add(createMarkerOptions(model));
						// Lines are added straight to aMap from this thread, 20 wide and geodesic,
						// while the markers go to the delegate in one addMarkers call after the
						// loop.
						if (aMap != null) {
							Polyline polyline = aMap
									.addPolyline((new PolylineOptions())
											.add(model.getStartLatLng(),
													model.getEndLatLng())
											.width(20)
											.geodesic(true)
											.color(mActivity.getResources()
													.getColor(
															R.color.map_route_normal)));
							driveRouteMap.put(model.getCenterLatLng().latitude
									+ "&"
									+ model.getCenterLatLng().longitude,
									polyline);
						}
					}
					mIllegalDelegate.addMarkers(markerOptions);
				}
			}).start();

		} else {
			mIllegalDelegate.loadDataComplete(2, 5);
		}
	}

	@Override
	protected BaseNetEngine getNetEngine() {
		// Built once from the position held at the first call, longitude first; later calls return
		// the same engine.
		if (illegalRoadNetEngine == null) {
			illegalRoadNetEngine = new IllegalRoadNetEngine(
					String.valueOf(mCurrentLatlng.longitude),
					String.valueOf(mCurrentLatlng.latitude));
		}
		return illegalRoadNetEngine;
	}

}

/*
 * Loads points around the user's position, drops a marker for each on the shared map, and fills a
 * panel with the address, count and type list of the tapped marker. A successful response stores
 * the models and calls refreshView. refreshView registers the map handlers and builds marker
 * options on a background thread. The same thread fills illegalMap, keyed by position, before
 * handing the markers to the delegate. onMarkerClick swaps icons, opens the panel and fills it
 * from illegalMap. onMapClick closes the panel. clickMarker holds the selected marker across these
 * handlers.
 */
package com.android.cheyooh.illegal.view;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.cheyooh.Models.IllegalPointModel;
import com.android.cheyooh.Models.IllegalType;
import com.android.cheyooh.adapter.IllegalTypeAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.interfaces.IllegalDelegate;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.IllegalPointNetEngine;
import com.android.cheyooh.network.resultdata.IllegalPointResultData;
import com.android.cheyooh.util.TopExitAnimationListener;
import com.android.cheyooh.util.UITools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearIllegalView extends BaseIllegalPointView {

	private IllegalPointNetEngine illegalPointNetEngine;

	private List<IllegalPointModel> models;

	private Map<String, IllegalPointModel> illegalMap = new HashMap<String, IllegalPointModel>();

	private RelativeLayout illegalMarkerLayout;

	private TextView illegalCount;

	private TextView illegalAddress;

	private ListView listView;

	private IllegalTypeAdapter illegalTypeAdapter;

	private Marker clickMarker;

	private List<IllegalType> illegalTypes = new ArrayList<IllegalType>();

	public NearIllegalView(View view, IllegalDelegate illegalDelegate,
			Activity activity, LatLng currentLatlng, AMap aMap) {
		super(view, illegalDelegate, activity, currentLatlng, aMap);
	}

	@Override
	public void initView() {
		initview();
		initNetTask();
		getNetData();
	}

	public void initview() {
		illegalMarkerLayout = (RelativeLayout) mView
				.findViewById(R.id.layout_marker);
		illegalCount = (TextView) mView.findViewById(R.id.tv_illegal_count);
		illegalAddress = (TextView) mView.findViewById(R.id.tv_illegal_address);
		listView = (ListView) mView.findViewById(R.id.lv_illegal_type);
		illegalTypeAdapter = new IllegalTypeAdapter(mActivity, illegalTypes);
		listView.setAdapter(illegalTypeAdapter);
	}

	public void getNetData() {
		// illegalPointNetEngine is assigned only in getNetEngine, so this sends whatever engine
		// that method built; repeated calls reuse it.
		mNetTask.setEngine(illegalPointNetEngine);
		new Thread(mNetTask).start();
	}

	@Override
	public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
		IllegalPointResultData resultData = (IllegalPointResultData) engine
				.getResultData();
		if (resultData != null && resultData.getErrorCode() == 0) {
			this.models = resultData.getIllegalPoints();
			// Clearing before refreshView drops keys from an earlier response, so a lookup cannot
			// return a point no longer listed.
			illegalMap.clear();
			refreshView();
		}
	}

	@Override
	public void refreshView() {
		setUpMap(aMap);
		if (clickMarker != null) {
			// The selection is forgotten on each refresh; its icon is not reset here.
			clickMarker = null;
		}
		if (models != null && models.size() > 0) {
			// The delegate hears 1 with 4 before the markers are built; a null or empty list sends
			// 1 with 5 instead.
			mIllegalDelegate.loadDataComplete(1, 4);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Building each option, including decoding its icon bitmap, runs off the
					// calling thread; the finished list reaches the delegate in one addMarkers
					// call.
					ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
					for (int i = 0; i < models.size(); i++) {
						IllegalPointModel model = models.get(i);
						// The key joins the marker position's lat and lng doubles with "&", the
						// same form loadIllegalTypeList rebuilds from the clicked marker.
						MarkerOptions option = createMarkerOption(model);
						illegalMap.put(option.getPosition().latitude + "&"
								+ option.getPosition().longitude, model);
						markerOptions.add(option);
					}
					mIllegalDelegate.addMarkers(markerOptions);
				}
			}).start();
		} else {
			mIllegalDelegate.loadDataComplete(1, 5);
		}
	}

	@Override
	public void onTaskRunError(int tag) {
		mIllegalDelegate.loadDataComplete(1, 5);
	}

	@Override
	public void onTaskRunCanceled(int tag) {

	}

	private MarkerOptions createMarkerOption(IllegalPointModel model) {
		MarkerOptions markerOption = new MarkerOptions();
		// Coordinates arrive as strings: a null one throws NullPointerException and a non-numeric
		// one NumberFormatException, which ends the marker loop.
		markerOption.position(new LatLng(Double.parseDouble(model.getLat()),
				Double.parseDouble(model.getLng())));
		markerOption.draggable(true);
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(mActivity.getResources(),
						R.drawable.illegal_marker)));
		markerOption.setFlat(true);
		return markerOption;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// A tap counts as a new selection only when both latitude and longitude differ from the
		// user's position. If a marker is already selected, both must also differ from that
		// marker's; otherwise icons and panel stay as they are.
		if (marker != null
				&& mCurrentLatlng.latitude != marker.getPosition().latitude
				&& mCurrentLatlng.longitude != marker.getPosition().longitude
				&& (clickMarker == null || clickMarker.getPosition().latitude != marker
						.getPosition().latitude && clickMarker.getPosition().longitude != marker
						.getPosition().longitude)) {
			// The previous selection gets its normal icon back first, so only one marker shows the
			// clicked icon.
			if (clickMarker != null) {
				clickMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(mActivity.getResources(),
								R.drawable.illegal_marker)));
			}
			clickMarker = marker;
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
					.decodeResource(mActivity.getResources(),
							R.drawable.illegal_marker_click)));
			showIllegalTypeWindow();
			loadIllegalTypeList(marker);
		}
		MobclickAgent.onEvent(mActivity, "3_6_1_1");
		// Logging, centring and the move run on every tap, even when the marker was not taken as a
		// new selection; clickMarker then still names the earlier selection, or null.
		LatLng l = UITools.getMapCenterLatLng(mActivity, clickMarker, aMap);
		mIllegalDelegate.moveToOnePoint(l);
		// Returning true tells AMap the click is handled, so its own marker-click behaviour does
		// not run.
		return true;
	}

	private void showIllegalTypeWindow() {
		// The entry animation plays only when the panel was hidden, so tapping another marker just
		// refreshes its contents.
		if (illegalMarkerLayout.getVisibility() == View.GONE) {
			illegalMarkerLayout.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(mActivity,
					R.anim.top_panel_entry);
			illegalMarkerLayout.startAnimation(anim);
		}
	}

	private void loadIllegalTypeList(Marker marker) {
		IllegalPointModel model = illegalMap.get(marker.getPosition().latitude
				+ "&" + marker.getPosition().longitude);
		// model is null when the key lookup misses, e.g. after the marker was dragged.
		if (model == null) {
			return;
		}
		illegalAddress.setText(model.getAddress());
		illegalCount.setText(mActivity.getResources().getString(
				R.string.illegal_count, model.getIllegalCount()));
		// The field is replaced by the model's list; when that list is null the adapter keeps the
		// previous marker's rows.
		illegalTypes = model.getIllegalTypeList();
		if (illegalTypes != null) {
			illegalTypeAdapter.setList(illegalTypes);
			illegalTypeAdapter.notifyDataSetChanged();
		}
	}

	private void hideIllegalTypeWindow() {
		// Only a visible panel is animated out, so a map tap with the panel already hidden changes
		// nothing here.
		if (illegalMarkerLayout.getVisibility() == View.VISIBLE) {
			illegalMarkerLayout.setVisibility(View.GONE);
			Animation anim = AnimationUtils.loadAnimation(mActivity,
					R.anim.top_panel_exit);
			anim.setAnimationListener(new TopExitAnimationListener(
					illegalMarkerLayout, View.GONE));
			illegalMarkerLayout.startAnimation(anim);
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
		hideIllegalTypeWindow();
		// Restoring the icon and clearing the selection lets the next marker tap count as new.
		if (clickMarker != null) {
			clickMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
					.decodeResource(mActivity.getResources(),
							R.drawable.illegal_marker)));
			clickMarker = null;
		}
	}

	@Override
	public View getInfoContents(Marker arg0) {
		// Both adapter methods return null, so this view supplies no custom info-window view.
		return null;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	@Override
	protected BaseNetEngine getNetEngine() {
		// Built once from the position held at the first call, longitude first; later calls return
		// the same engine, so a changed mCurrentLatlng is not sent.
		if (illegalPointNetEngine == null) {
			illegalPointNetEngine = new IllegalPointNetEngine(
					String.valueOf(mCurrentLatlng.longitude),
					String.valueOf(mCurrentLatlng.latitude));
		}
		return illegalPointNetEngine;
	}
}

package com.android.cheyooh.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.android.cheyooh.beijing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViolatePoiOverlayTest {
    private PoiResult mResult;

    /** As the violation map does: search the place in the city, then mark what was found. */
    @Test
    public void marksTheFoundPlacesWithTheViolationIconAndShowsThemAll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView mapView = new MapView(activity, null);
        activity.setContentView(mapView);
        AMap aMap = mapView.getMap();

        PoiSearch.Query query = new PoiSearch.Query("建国", "", "北京");
        query.setPageNum(0);
        PoiSearch search = new PoiSearch(activity, query);
        search.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                mResult = result;
            }

            @Override
            public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
            }
        });
        search.searchPOIAsyn();
        shadowOf(Looper.getMainLooper()).idle();

        List<PoiItem> pois = mResult.getPois();
        ViolatePoiOverlay overlay = new ViolatePoiOverlay(aMap, pois);
        overlay.removeFromMap();
        overlay.addToMap();
        overlay.zoomToSpan();

        List<Marker> shown = aMap.getMapScreenMarkers();
        assertEquals(pois.size(), shown.size());
        List<String> titles = new ArrayList<String>();
        for (Marker m : shown) {
            titles.add(m.getTitle());
            assertEquals(R.drawable.illegal_marker,
                    shadowOf(m.getIcons().get(0).getBitmap()).getCreatedFromResId());
        }
        assertTrue(titles.contains("中国石化建国门加油站"));
        assertTrue(titles.contains("车洁士洗车建国路店"));
        LatLng target = aMap.getCameraPosition().target;
        assertEquals(39.9, target.latitude, 0.05);
        assertEquals(116.43, target.longitude, 0.1);
    }
}

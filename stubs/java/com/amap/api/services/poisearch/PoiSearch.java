// Stand-in for AMap search SDK's PoiSearch: searches the places of amap-poi.json by keyword, type and city and answers on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {
    /** rCode when the data cannot be read or the query names neither a keyword nor a type. */
    private static final int ERROR = 1;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    /**
     * A keyword (matched in a place's name, address or type), a type (type codes such as "010100"
     * match every code under them; other text is matched in the type name; several are joined by
     * '|') and a city (name, citycode or adcode; empty for the whole country). Pages count from 1;
     * a page below 1 is read as the first.
     */
    public static class Query {
        private final String mKeyword;
        private final String mType;
        private final String mCity;
        private int mPageSize = 20;
        private int mPageNum;

        public Query(String query, String ctgr, String city) {
            mKeyword = query == null ? "" : query;
            mType = ctgr == null ? "" : ctgr;
            mCity = city == null ? "" : city;
        }

        public void setPageSize(int size) {
            mPageSize = size;
        }

        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }
    }

    private final Query mQuery;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void searchPOIAsyn() {
        final OnPoiSearchListener listener = mListener;
        // The search runs on the calling thread and only the answer is posted; the SDK searches in
        // the background.
        final PoiResult result = search();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, result == null ? ERROR : 0);
                }
            }
        });
    }

    private PoiResult search() {
        PlaceData data = PlaceData.get();
        if (data == null || (mQuery.mKeyword.length() == 0 && mQuery.mType.length() == 0)) {
            return null;
        }
        PlaceData.City city = data.findCity(mQuery.mCity);
        boolean wholeCountry = mQuery.mCity.length() == 0;
        List<PlaceData.Place> hits = new ArrayList<PlaceData.Place>();
        Map<String, Integer> elsewhere = new LinkedHashMap<String, Integer>();
        for (PlaceData.Place p : data.pois) {
            if (!matches(p)) {
                continue;
            }
            if (wholeCountry || (city != null && city.citycode.equals(p.city))) {
                hits.add(p);
            } else {
                String name = data.cityOf(p).name;
                elsewhere.put(name, elsewhere.containsKey(name) ? elsewhere.get(name) + 1 : 1);
            }
        }
        int size = Math.max(mQuery.mPageSize, 1);
        int first = (Math.max(mQuery.mPageNum, 1) - 1) * size;
        ArrayList<PoiItem> page = new ArrayList<PoiItem>();
        for (int i = first; i < hits.size() && i < first + size; i++) {
            PlaceData.Place p = hits.get(i);
            page.add(new PoiItem(new LatLonPoint(p.lat, p.lng), p.name, p.address));
        }
        List<SuggestionCity> suggestions = new ArrayList<SuggestionCity>();
        if (hits.isEmpty()) {
            for (String name : elsewhere.keySet()) {
                suggestions.add(new SuggestionCity(name));
            }
        }
        return new PoiResult(mQuery, page, suggestions, (hits.size() + size - 1) / size);
    }

    private boolean matches(PlaceData.Place p) {
        String k = mQuery.mKeyword;
        if (k.length() > 0 && !p.name.contains(k) && !p.address.contains(k) && !p.type.contains(k)) {
            return false;
        }
        if (mQuery.mType.length() == 0) {
            return true;
        }
        for (String t : mQuery.mType.split("\\|")) {
            if (t.matches("\\d{6}")) {
                String prefix = t;
                while (prefix.endsWith("00")) {
                    prefix = prefix.substring(0, prefix.length() - 2);
                }
                if (p.typecode.startsWith(prefix)) {
                    return true;
                }
            } else if (t.length() > 0 && p.type.contains(t)) {
                return true;
            }
        }
        return false;
    }
}

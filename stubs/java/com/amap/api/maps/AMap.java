// Stand-in for AMap map SDK's AMap, a renderer: keeps the markers, lines and camera the code sets, runs the location layer, and fires the listeners the code sets (map loaded; marker and map clicks from taps on the MapView).
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 19;
    /** How far from a marker's point a tap still hits it. */
    private static final float TAP_RADIUS_DP = 24;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** The app passes none: the stand-in moves the camera at once. */
    public interface CancelableCallback {
    }

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    // Markers and lines are added from worker threads too.
    private final List<Marker> mMarkers = new CopyOnWriteArrayList<Marker>();
    private final List<Polyline> mPolylines = new CopyOnWriteArrayList<Polyline>();
    private volatile CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);

    private OnMapLoadedListener mMapLoadedListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapClickListener mMapClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private boolean mLoaded;

    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private int mMyLocationType = LOCATION_TYPE_LOCATE;
    private boolean mResumed;
    private boolean mSourceActive;
    private boolean mFirstFix;

    private View mInfoWindow;
    private Marker mInfoMarker;

    private final Marker.Owner mOwner = new Marker.Owner() {
        @Override
        public void showInfoWindow(Marker marker) {
            AMap.this.showInfoWindow(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker != null && marker == mInfoMarker) {
                mView.removeView(mInfoWindow);
                mInfoWindow = null;
                mInfoMarker = null;
            }
        }

        @Override
        public void remove(Marker marker) {
            hideInfoWindow(marker);
            mMarkers.remove(marker);
        }
    };

    /** The map's location layer: with LOCATION_TYPE_LOCATE the first fix after activation centres the map. */
    private final LocationSource.OnLocationChangedListener mLocationLayer = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null && mFirstFix && mMyLocationType == LOCATION_TYPE_LOCATE) {
                mFirstFix = false;
                moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
        }
    };

    AMap(MapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mMapLoadedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mOwner);
        mMarkers.add(marker);
        return marker;
    }

    /** The app asks for no camera move (moveToCenter false). */
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> markers = new ArrayList<Marker>();
        for (MarkerOptions o : options) {
            markers.add(addMarker(o));
        }
        return markers;
    }

    /** The markers whose point lies inside the map view. */
    public List<Marker> getMapScreenMarkers() {
        Projection projection = getProjection();
        int[] size = size();
        List<Marker> shown = new ArrayList<Marker>();
        for (Marker m : mMarkers) {
            if (m.getPosition() != null) {
                Point p = projection.toScreenLocation(m.getPosition());
                if (p.x >= 0 && p.y >= 0 && p.x <= size[0] && p.y <= size[1]) {
                    shown.add(m);
                }
            }
        }
        return shown;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        mPolylines.add(line);
        return line;
    }

    /** The stand-in's own read-back of the lines on the map (the SDK has no such call). */
    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(mPolylines);
    }

    public void clear() {
        mOwner.hideInfoWindow(mInfoMarker);
        mMarkers.clear();
        mPolylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition c = mCamera;
        LatLng target = c.target;
        float zoom = c.zoom;
        if (update.mBounds != null) {
            LatLng sw = update.mBounds.southwest;
            LatLng ne = update.mBounds.northeast;
            target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            zoom = zoomToFit(update.mBounds, update.mPadding);
        }
        if (update.mTarget != null) {
            target = update.mTarget;
        }
        if (!Float.isNaN(update.mZoom)) {
            zoom = update.mZoom;
        }
        mCamera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), 0, c.bearing);
    }

    /** The stand-in does not animate: the camera is at once where the update puts it. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Ignores durationMs and callback and moves at once, unlike the AMap SDK, which animates over
     * the given time and tells the callback when the move finishes or is cancelled.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
    }

    public Projection getProjection() {
        int[] size = size();
        return new Projection(mCamera, size[0], size[1]);
    }

    /**
     * The stub drops the style and draws no location marker, whereas the AMap SDK applies the
     * style to its my-location marker.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    /**
     * The angle is ignored here; in the AMap SDK it rotates the my-location marker.
     */
    public void setMyLocationRotateAngle(float angle) {
    }

    public void setMyLocationType(int type) {
        mMyLocationType = type;
    }

    public void setLocationSource(LocationSource source) {
        if (mSourceActive) {
            mSourceActive = false;
            mLocationSource.deactivate();
        }
        mLocationSource = source;
        updateLocationLayer();
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        updateLocationLayer();
    }

    void setResumed(boolean resumed) {
        mResumed = resumed;
        updateLocationLayer();
    }

    void onLoaded() {
        if (!mLoaded) {
            mLoaded = true;
            if (mMapLoadedListener != null) {
                mMapLoadedListener.onMapLoaded();
            }
        }
    }

    /** A tap on the map view: the marker under it is clicked (by default showing its info window), else the map. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        float radius = TAP_RADIUS_DP * mView.getResources().getDisplayMetrics().density;
        Marker hit = null;
        double best = radius * radius;
        for (Marker m : mMarkers) {
            if (m.getPosition() != null) {
                Point p = projection.toScreenLocation(m.getPosition());
                double d = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
                if (d <= best) {
                    best = d;
                    hit = m;
                }
            }
        }
        if (hit != null) {
            if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(hit)) {
                hit.showInfoWindow();
            }
        } else {
            mOwner.hideInfoWindow(mInfoMarker);
            if (mMapClickListener != null) {
                mMapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
            }
        }
    }

    private void showInfoWindow(Marker marker) {
        mOwner.hideInfoWindow(mInfoMarker);
        View window = null;
        if (mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && marker.getTitle() != null) {
            TextView text = new TextView(mView.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        if (window == null || marker.getPosition() == null) {
            return;
        }
        Point p = getProjection().toScreenLocation(marker.getPosition());
        window.setTranslationX(p.x);
        window.setTranslationY(p.y);
        mView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mInfoWindow = window;
        mInfoMarker = marker;
    }

    private void updateLocationLayer() {
        boolean on = mMyLocationEnabled && mLocationSource != null && mResumed;
        if (on && !mSourceActive) {
            mSourceActive = true;
            mFirstFix = true;
            mLocationSource.activate(mLocationLayer);
        } else if (!on && mSourceActive) {
            mSourceActive = false;
            mLocationSource.deactivate();
        }
    }

    private float zoomToFit(LatLngBounds bounds, int padding) {
        int[] size = size();
        double width = Math.abs(Projection.worldX(bounds.northeast.longitude) - Projection.worldX(bounds.southwest.longitude));
        double height = Math.abs(Projection.worldY(bounds.southwest.latitude) - Projection.worldY(bounds.northeast.latitude));
        double scale = Math.min((size[0] - 2 * padding) / Math.max(width, 1e-12),
                (size[1] - 2 * padding) / Math.max(height, 1e-12));
        return (float) (Math.log(scale / 256) / Math.log(2));
    }

    /** The map view's size, or the screen's before the view is laid out. */
    private int[] size() {
        int w = mView.getWidth();
        int h = mView.getHeight();
        if (w == 0 || h == 0) {
            DisplayMetrics dm = mView.getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        return new int[] {w, h};
    }
}

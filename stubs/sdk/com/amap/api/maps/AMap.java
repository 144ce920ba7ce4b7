// Stand-in for the AMap 3D map SDK's AMap: no rendering; it keeps what the app puts on the map, the camera,
// the map type, the listeners and the location source. Tests read the map through the getters marked below.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Overlays sit in lists that are also handed to the overlay objects, and the test getters return
 * copies of these lists. The camera is only a stored value that moveCamera replaces, clamped to
 * zoom 3 to 20. My-location only stores the fixes an activated LocationSource sends.
 */
public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int LOCATION_TYPE_LOCATE = 1;
    public static final int LOCATION_TYPE_MAP_FOLLOW = 2;
    public static final int LOCATION_TYPE_MAP_ROTATE = 3;

    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 20;

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<Polygon> polygons = new CopyOnWriteArrayList<>();
    private final List<Circle> circles = new CopyOnWriteArrayList<>();
    private final List<Text> texts = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private OnCameraChangeListener onCameraChangeListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnPolylineClickListener onPolylineClickListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean locationActive;
    private MyLocationStyle myLocationStyle;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private Location myLocation;
    private boolean locatedOnce;

    private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location == null || !locationActive) {
                return;
            }
            myLocation = location;
            // With LOCATE only the first fix after each activation recentres the map, because
            // updateLocationSource clears locatedOnce. FOLLOW and ROTATE recentre on every fix,
            // but nothing here turns the map as ROTATE does in AMap.
            if (myLocationType != LOCATION_TYPE_LOCATE || !locatedOnce) {
                locatedOnce = true;
                moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
        }
    };

    AMap(View view) {
        this.view = view;
    }

    int getViewWidth() {
        int width = view.getWidth();
        return width > 0 ? width : view.getResources().getDisplayMetrics().widthPixels;
    }

    int getViewHeight() {
        int height = view.getHeight();
        return height > 0 ? height : view.getResources().getDisplayMetrics().heightPixels;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public Text addText(TextOptions options) {
        Text text = new Text(options, texts);
        texts.add(text);
        return text;
    }

    /** Removes everything the app added. */
    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
        texts.clear();
    }

    /** The markers whose position lies in the visible region, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        LatLngBounds bounds = projection.getVisibleRegion().latLngBounds;
        List<Marker> result = new ArrayList<>();
        for (Marker marker : markers) {
            if (marker.getPosition() != null && bounds.contains(marker.getPosition())) {
                result.add(marker);
            }
        }
        return result;
    }

    /** Test-facing: every marker on the map, in the order added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Test-facing. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Test-facing. */
    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    /** Test-facing. */
    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    /** Test-facing. */
    public List<Text> getTexts() {
        return new ArrayList<>(texts);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Applies the update at once; the camera listener hears of a change on the main looper. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.change.apply(camera, getViewWidth(), getViewHeight());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        next = new CameraPosition(next.target == null ? camera.target : next.target, zoom, next.tilt, next.bearing);
        if (next.equals(camera)) {
            return;
        }
        camera = next;
        final CameraPosition changed = next;
        // The listener runs only after the main looper handles this post, so a test must let the
        // looper run before it sees the change. A move that leaves the camera unchanged posts
        // nothing.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnCameraChangeListener listener = onCameraChangeListener;
                if (listener != null) {
                    listener.onCameraChange(changed);
                    listener.onCameraChangeFinish(changed);
                }
            }
        });
    }

    /** No animation: the same as moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        onPolylineClickListener = listener;
    }

    /** Test-facing: the listeners set, so a test can fire them. */
    public OnCameraChangeListener getOnCameraChangeListener() {
        return onCameraChangeListener;
    }

    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return onInfoWindowClickListener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    public OnPolylineClickListener getOnPolylineClickListener() {
        return onPolylineClickListener;
    }

    /** With my-location on, the source is activated at once with the map's own listener. */
    public void setLocationSource(LocationSource source) {
        if (locationActive && locationSource != null && locationSource != source) {
            locationActive = false;
            locationSource.deactivate();
        }
        locationSource = source;
        updateLocationSource();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationSource();
    }

    private void updateLocationSource() {
        if (myLocationEnabled && locationSource != null && !locationActive) {
            locationActive = true;
            locatedOnce = false;
            locationSource.activate(locationListener);
        } else if (!myLocationEnabled && locationActive) {
            locationActive = false;
            myLocation = null;
            if (locationSource != null) {
                locationSource.deactivate();
            }
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Test-facing. */
    public LocationSource getLocationSource() {
        return locationSource;
    }

    /** The last position the location source gave the map, or null. */
    public Location getMyLocation() {
        return myLocation;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    /** Test-facing. */
    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    /** LOCATION_TYPE_LOCATE centres the map on the first position only; the others follow every position. */
    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    /** Test-facing. */
    public int getMyLocationType() {
        return myLocationType;
    }

    void destroy() {
        setMyLocationEnabled(false);
        mainHandler.removeCallbacksAndMessages(null);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }
}

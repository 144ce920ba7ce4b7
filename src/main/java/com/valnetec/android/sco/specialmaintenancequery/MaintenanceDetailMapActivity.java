/*
 * Shows one maintenance record on an AMap map. The record is read from the launching intent, and
 * one marker is placed at its "longitude,latitude" coordinates, with text chosen by its type and
 * an icon chosen by its name; the camera is centred on that point. onCreate must run in order: the
 * map view is created, then the map is set up and the buttons are wired, and only then is the
 * record loaded, because the click handlers and onMarkerClick read it. Location fixes arrive as
 * EventBus events and are passed on to the listener stored by activate.
 */
package com.valnetec.android.sco.specialmaintenancequery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.maintaintask.ActionDetailActivity;
import com.valnetec.android.sco.utils.DateUtils;
import com.valnetec.android.sco.utils.icons.CableIconUtils;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;

import de.greenrobot.event.EventBus;

public class MaintenanceDetailMapActivity extends BaseActivity implements LocationSource, AMap.OnMarkerClickListener {

    /**
     * Taken from mapView once in initAMap and null before that, so initData and the click handlers
     * rely on initAMap having run first.
     */
    private AMap aMap;
    private MapView mapView;
    private UiSettings mUiSettings;
    /**
     * Stored by activate; onEventMainThread passes fixes on only while this is non-null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient aMapLocationClient;
    /**
     * Set in initData from the intent extra; the location button and onMarkerClick read it
     * afterwards.
     */
    com.valnetec.android.sco.maintaintask.QueryActivity.QueryJsonResponse queryJsonResponse;

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_zoom_in:
                    CameraUpdate cameraUpdate = CameraUpdateFactory.zoomIn();
                    aMap.moveCamera(cameraUpdate);
                    break;
                case R.id.iv_zoom_out:
                    CameraUpdate cameraUpdate2 = CameraUpdateFactory.zoomOut();
                    aMap.moveCamera(cameraUpdate2);
                    break;
                case R.id.iv_location:
                    // Coordinates are stored longitude first, so index 1 becomes latitude:
                    // "113.3,23.1" gives LatLng(23.1, 113.3). A value without a comma throws
                    // ArrayIndexOutOfBoundsException here.
                    String[] strings = queryJsonResponse.coords.split(",");
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Double.valueOf(strings[1]), Double.valueOf(strings[0]))));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_detail_map);
        mapView = (MapView) findView(R.id.map);
        // The MapView has to receive onCreate with the saved state before initAMap calls getMap on
        // it.
        mapView.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive AMapLocation events; onDestroy removes it.
        EventBus.getDefault().register(this);
        initAMap();
        initView();
        initData();
    }

    private void initData() {
        queryJsonResponse = (com.valnetec.android.sco.maintaintask.QueryActivity.QueryJsonResponse) getIntent().getSerializableExtra(RequestConstant.RESOURCE_INTENT_KEY);
        String[] strings = queryJsonResponse.coords.split(",");

        MarkerOptions markerOption = new MarkerOptions();

        // Sign-in and sign-out records show the name and time, and stay records show the duration
        // and a start--end range. Any other type leaves the title and snippet unset.
        if (queryJsonResponse.type.equals("sinIn") || queryJsonResponse.type.equals("sinOut")) {
            markerOption.title(queryJsonResponse.name);
            markerOption.snippet(queryJsonResponse.time);
        } else if (queryJsonResponse.type.equals("stay")) {
            // The duration must be an integer string, or parseInt throws NumberFormatException;
            // DateUtils.calculateHMS turns it into the displayed text.
            markerOption.title("停留时长:" + DateUtils.calculateHMS(Integer.parseInt(queryJsonResponse.duration)));
            markerOption.snippet(queryJsonResponse.startTime + "--" + queryJsonResponse.endTime);
        }

        markerOption.icon(getBitmapDescriptor(queryJsonResponse));

        markerOption.position(new LatLng(Double.valueOf(strings[1]), Double.valueOf(strings[0])));

        aMap.addMarker(markerOption);

        // Only the centre changes, so the zoom level of 18 set in initAMap is kept.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Double.valueOf(strings[1]), Double.valueOf(strings[0]))));
    }

    /**
     * The first two names get a red icon and the other known names get the default colour. The
     * maintenance case takes its letter from behaviorName, and unknown names use a fixed fallback
     * label.
     */
    private BitmapDescriptor getBitmapDescriptor(com.valnetec.android.sco.maintaintask.QueryActivity.QueryJsonResponse queryJsonResponse) {
        Bitmap bitmap;
        String name = queryJsonResponse.name;

        switch (name) {
            case "起点":
                bitmap = initBitmap(name, R.color.icon_red);
                break;
            case "终点":
                bitmap = initBitmap(name, R.color.icon_red);
                break;
            case "签到":
                bitmap = initBitmap(name, 0);
                break;
            case "签出":
                bitmap = initBitmap(name, 0);
                break;
            case "停留":
                bitmap = initBitmap(name, 0);
                break;
            case "维护":
                bitmap = initBitmap(queryJsonResponse.behaviorName, 0);
                break;
            default:
                bitmap = initBitmap("其他", 0);
                break;
        }

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * A colorId of 0 selects the default-colour overload. Only the first character is drawn, so an
     * empty string throws StringIndexOutOfBoundsException.
     */
    private Bitmap initBitmap(String string, int colorId) {
        Bitmap bitmap;
        if (colorId == 0) {
            bitmap = CableIconUtils.getLocationDrawableByText(this, string.substring(0, 1));
        } else {
            bitmap = CableIconUtils.getLocationDrawableByText(this, string.substring(0, 1), colorId);
        }
        return bitmap;
    }


    private void initView() {
        ((TextView)findView(R.id.title)).setText(R.string.maintenace_detail);
        BottomBarUtils.setBottomBarUtils(this, null, null, null);
    }

    public void onClickReturn(View view) {
        finish();
    }


    /**
     * 初始化aMap对象
     */
    private void initAMap() {
        // The map and its UiSettings are fetched once and reused if this method runs again.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
        }

        // The built-in buttons are turned off because the iv_zoom_in, iv_zoom_out and iv_location
        // views below do the same jobs.
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));

        MyLocationStyle locationStyle = new MyLocationStyle();
        // The transparent fill and stroke hide the accuracy circle, leaving only the blue point
        // icon.
        locationStyle.radiusFillColor(Color.TRANSPARENT).strokeColor(Color.TRANSPARENT).myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_location_blue_point));
        aMap.setMyLocationStyle(locationStyle);

        findViewById(R.id.iv_zoom_in).setOnClickListener(onClickListener);
        findViewById(R.id.iv_zoom_out).setOnClickListener(onClickListener);
        findViewById(R.id.iv_location).setOnClickListener(onClickListener);
        aMap.setOnMarkerClickListener(this);
    }

    /**
     * EventBus delivers each posted AMapLocation to this method on the main thread.
     */
    public void onEventMainThread(AMapLocation aMapLocation) {
        if (mListener != null) {
            mListener.onLocationChanged(aMapLocation);
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        // The client is created once on the first activate call and reused on later calls; this
        // method does not start it.
        if (aMapLocationClient == null) {
            aMapLocationClient = new AMapLocationClient(getApplicationContext());
        }
    }

    @Override
    public void deactivate() {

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
        // deactivate has an empty body, so this call has no effect.
        deactivate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        boolean result = false;

        // The branch depends on the loaded record, not on the marker passed in; only one marker is
        // ever added, so both refer to the same record.
        switch (queryJsonResponse.name) {
            case "起点":
            case "终点":
            case "签到":
            case "签出":
            case "停留":
                // Returning true consumes the click so the map does not apply its own marker
                // handling; the default case returns false and leaves that handling in place.
                result = true;
                marker.showInfoWindow();
                break;
            case "维护":
                result = true;
                Intent intent = new Intent(this, ActionDetailActivity.class);
                intent.putExtra(ActionDetailActivity.QUERY_RESPONSE, queryJsonResponse);
                // The string "0" is passed under the "maintaintask" key, with the record and its
                // resource type name, for ActionDetailActivity to read.
                intent.putExtra("maintaintask", "0");
                intent.putExtra(ActionDetailActivity.RES_TYPE,queryJsonResponse.resourceTypeName);
                startActivity(intent);
                break;
            default:
                result = false;
                break;
        }

        return result;
    }
}

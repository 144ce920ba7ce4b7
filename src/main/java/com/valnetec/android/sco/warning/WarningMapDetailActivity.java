/*
 * Shows one warning on a map: the fence and the warning arrive as serializable intent extras, the
 * camera centres on the warning position at zoom 17, a user marker is placed there, and the fence
 * outline is drawn on top. The fence is drawn as a polygon from its coordinate list when its
 * radius is blank, and as a circle otherwise. Four image buttons share one click listener for
 * zooming, jumping to the device location and toggling satellite view. The MapView's lifecycle is
 * forwarded from the activity's callbacks.
 */
package com.valnetec.android.sco.warning;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.entity.FenceEntity;
import com.valnetec.android.sco.entity.WarningEntity;
import com.valnetec.android.sco.service.GDLocationService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
* 告警明细
*/
public class WarningMapDetailActivity extends BaseActivity {

    private MapView mapView;
    private UiSettings mUiSettings;
    private AMap aMap;
    private FenceEntity fenceEntity;
    private WarningEntity warningEntity;
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_location:
                    // The location is read from a static field, so it holds whatever fix the
                    // location service last stored; until one exists, the tap does nothing.
                    AMapLocation mLocation = GDLocationService.mAMapLocation;
                    if (aMap != null && mLocation != null) {
                        // Only the centre changes; the current zoom level is kept.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(new LatLng(mLocation.getLatitude(),
                                mLocation.getLongitude()));
                        aMap.moveCamera(cameraUpdate);
                    }
                    break;
                case R.id.iv_satellite:
                    // This flips between the two map types, so a second tap restores normal view.
                    if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
                        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    }
                    else {
                        aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    }
                    break;
                case R.id.iv_zoom_in:
                    CameraUpdate cameraUpdate = CameraUpdateFactory.zoomIn();
                    aMap.moveCamera(cameraUpdate);
                    break;
                case R.id.iv_zoom_out:
                    CameraUpdate cameraUpdate1 = CameraUpdateFactory.zoomOut();
                    aMap.moveCamera(cameraUpdate1);
                    break;

                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning_map_detail);
        mapView = (MapView) findView(R.id.map);
        // The MapView must receive the saved state before getMap is used in initAMap.
        mapView.onCreate(savedInstanceState);
        // initView reads both entities without null checks, so the launching intent must carry
        // both extras.
        fenceEntity=(FenceEntity)getIntent().getSerializableExtra(RequestConstant.RESOURCE_INTENT_KEY);
        warningEntity=(WarningEntity) getIntent().getSerializableExtra(RequestConstant.GEOITEM_INTENT_KEY);

        // initAMap sets aMap, so it must run before the marker and the fence are added.
        initView();
    }
    private void initView(){
        ((TextView)findView(R.id.title)).setText("告警详情");
        initAMap();
        addUserMarker();
        addArea();
    }
    private void addArea() {
        // A blank radius (null, empty or whitespace) selects the polygon branch; any other value
        // selects the circle branch and must parse as a number.
        if (StringUtils.isBlank(fenceEntity.getRadius())) {
            List<String> coordsList = fenceEntity.getCoords();
            PolygonOptions polygonOptions = new PolygonOptions();
            for(String coord:coordsList)
            {
                // Each entry is "longitude,latitude", so index 1 becomes the latitude;
                // "116.40,39.90" yields LatLng(39.90, 116.40).
                String[] coords = coord.split(",");
                LatLng latLng = new LatLng(Double.valueOf(coords[1]),Double.valueOf(coords[0]));
                polygonOptions.add(latLng);
            }
            // A transparent fill with a 2-pixel red outline keeps the map under the fence visible.
            polygonOptions.fillColor(Color.TRANSPARENT);
            polygonOptions.strokeColor(Color.RED);
            polygonOptions.strokeWidth(2);
            aMap.addPolygon(polygonOptions);
        } else {
            // The centre uses the same "longitude,latitude" order as the polygon points.
            String[] centerCoords= fenceEntity.getCenter().split(",");
            String radius = fenceEntity.getRadius();
            LatLng centerLatLng = new LatLng(Double.valueOf(centerCoords[1]),Double.valueOf(centerCoords[0]));
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.strokeWidth(2);
            circleOptions.strokeColor(Color.RED);
            circleOptions.fillColor(Color.TRANSPARENT);
            circleOptions.center(centerLatLng);
            // AMap circle radii are in metres, so "500" draws a 500 m circle; a non-numeric string
            // throws NumberFormatException.
            circleOptions.radius(Double.valueOf(radius));
            aMap.addCircle(circleOptions);
        }
    }
    private void addUserMarker()
    {
        MarkerOptions markerOptions = new MarkerOptions();
        // The marker's title is the user name from the warning, and the marker sits at the
        // warning's coordinates.
        markerOptions.title(warningEntity.getUserName());
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.online_user));
        String[] coords = warningEntity.getCoords().split(",");
        LatLng latLng = new LatLng(Double.valueOf(coords[1]),Double.valueOf(coords[0]));
        markerOptions.position(latLng);
        aMap.addMarker(markerOptions);
    }
    /**
     * 初始化AMap对象
     */
    private void initAMap() {
        // The map and its settings are fetched only once and reused on any later call.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
        }
        // The built-in location and zoom controls are turned off; the layout's image views take
        // their place through onClickListener.
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        findViewById(R.id.iv_zoom_in).setOnClickListener(onClickListener);
        findViewById(R.id.iv_zoom_out).setOnClickListener(onClickListener);
        findViewById(R.id.iv_location).setOnClickListener(onClickListener);
        findViewById(R.id.iv_satellite).setOnClickListener(onClickListener);
        // The satellite toggle is hidden when the global flag is off, but its listener is still
        // attached.
        if (!ScoGlobal.isSatellite) {
            findViewById(R.id.iv_satellite).setVisibility(View.GONE);
        }

        String[] coords = warningEntity.getCoords().split(",");

        // The camera centres on the warning point ("longitude,latitude", swapped into LatLng) at
        // zoom level 17.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(coords[1]),Double.valueOf(coords[0])),17);
        aMap.moveCamera(cameraUpdate);

    }
    public void onClickReturn(View view) {
        finish();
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
    }
    @Override
    protected void onDestroy() {
        // The map view is destroyed before the activity's own teardown runs.
        mapView.onDestroy();
        super.onDestroy();
    }
}

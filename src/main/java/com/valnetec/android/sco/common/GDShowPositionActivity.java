/*
 * Abstract base for screens that show the device's current position, on top of the tab-aware
 * activity. A subclass calls loadGpsView after its layout exists. If getNeedLocation is false,
 * that method only hides the GPS row; otherwise it checks the GPS provider and creates an AMap
 * client in the mode returned by setLocationStatus. The first successful AMap fix updates the
 * provider icon and converts the position with PositionUtil. It then shows seven-decimal
 * coordinates, hands both coordinate forms to overridable hooks and stops locating, so each load
 * yields one reading. stopLocation is shared by that fix and onDestroy.
 */
package com.valnetec.android.sco.common;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.utils.MapUtils;
import com.valnetec.android.sco.utils.PositionUtil;

import java.text.DecimalFormat;

public abstract class GDShowPositionActivity extends BaseSubTabActivity implements
        AMapLocationListener, LocationListener {
    /***********
     * GD地图位置相关
     *************************/
    private AMapLocationClient aMapLocationClient = null;// 高德定位客户端

    /***********
     * GPS相关
     *************************/
    private LocationManager locationManager;
    private Location mLocation;
    private ImageView ivLocationState;
    private TextView lonText, latText;
    /**
     * Keeps at most seven fraction digits and drops trailing zeros: 116.39748123 shows as
     * "116.3974812", 116.5 as "116.5".
     */
    DecimalFormat coordinateFormat = new DecimalFormat("#.#######");
    public AMapLocation mAMapLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void loadGpsView() {
        if (!getNeedLocation()){
            findView(R.id.gps_ll).setVisibility(View.GONE);
       }
        ivLocationState = (ImageView) findView(R.id.image_location);
        lonText = (TextView) findView(R.id.longitude_text);
        latText = (TextView) findView(R.id.latitude_text);

        if (getNeedLocation()){
        locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        // The settings intent has no component, so the overridden startActivity always launches it
        // normally. finish() then either closes this activity or calls group.back() when embedded,
        // and client setup below still runs.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showToast("请开启gps");
            Intent intent = new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
            finish();
        }
        initGDLocationClient();
       }
    }

    private void initGDLocationClient() {
        // Prevents a second client on repeated calls. stopLocation resets the field to null, so a
        // later load builds a new client.
        if (aMapLocationClient == null) {
            AMapLocationClientOption.AMapLocationMode setLocationStatus = setLocationStatus();

            aMapLocationClient = MapUtils.initAMapLocationClient(this,
                    setLocationStatus, this);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Null or failed fixes are ignored without stopping, so the client keeps trying.
        if (aMapLocation == null || aMapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            return;
        }
        mAMapLocation = aMapLocation;
        /*********
         * 定位方式切换
         ***********************/
        if (aMapLocation.getProvider().equals(
                LocationManager.GPS_PROVIDER)) {// 定位类型：GPS
            ivLocationState.setImageResource(R.mipmap.location_state_gps);

        } else if (aMapLocation.getProvider().equals(
                LocationManager.NETWORK_PROVIDER)) {
            ivLocationState
                    .setImageResource(R.mipmap.location_state_network);
        }

        // Latitude goes in first here, while the hooks below take longitude first.
        LatLng gps84 = PositionUtil
                .gcj_To_Gps84(aMapLocation.getLatitude(),
                        aMapLocation.getLongitude());


        if (lonText != null && latText != null){
            lonText.setText(coordinateFormat.format(gps84.longitude));
            latText.setText(coordinateFormat.format(gps84.latitude));

        }
        // The converted coordinates go to setCoordinateValue and AMap's own values to
        // setGDCoordinateValue, each as longitude then latitude.
        setCoordinateValue(gps84.longitude, gps84.latitude);
        setGDCoordinateValue(aMapLocation.getLongitude(),aMapLocation.getLatitude());
        // Stopping after the first accepted fix makes each loadGpsView a single reading.
        stopLocation();
    }

    /**
     * 设置获取的坐标，如果业务逻辑中需要坐标可以覆写该方法，选择需要的打印经纬度 高德地图的坐标
     *
     * @param longitude
     * @param latitude
     */
    public void setGDCoordinateValue(double longitude, double latitude) {
        Log.v("locdebug",longitude+"====11======-----setGDCoordinateValue----------latitude:"
                + latitude);
    }
    /*****************
     * GPS相关部分
     **********************/
    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        // Platform callback: the coordinates reach the hook without the conversion applied to AMap
        // fixes.
        setCoordinateValue(location.getLongitude(), location.getLatitude());
    }

    /**
     * 设置获取的坐标，如果业务逻辑中需要坐标可以覆写该方法，选择需要的打印经纬度
     *
     * @param longitude
     * @param latitude
     */
    public void setCoordinateValue(double longitude, double latitude) {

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

    @Override
    protected void onDestroy() {
        stopLocation();
        super.onDestroy();
    }

    private void stopLocation() {
        if (null != aMapLocationClient) {
            aMapLocationClient.stopLocation();// 停止定位后，本地定位服务并不会被销毁
            aMapLocationClient.onDestroy();
        }
        // Clearing the field makes a second call, such as onDestroy after a fix, do nothing to the
        // client.
        aMapLocationClient = null;
        if (null != locationManager) {
            locationManager.removeUpdates(this);
        }
    }

    /** 返回位置更新时间的间隔 */
    public int setLocationSpace() {
        return 5000;
    }

    /**
     * 设置是否需要定位
     */
    protected abstract boolean getNeedLocation();

    /**
     * 设置定位方式
     */
    public abstract AMapLocationClientOption.AMapLocationMode setLocationStatus();



}

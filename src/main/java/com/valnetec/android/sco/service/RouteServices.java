/*
 * Plans one walking or driving route per start request using the shared AMapNavi instance, then
 * reports the result on EventBus and stops. onStartCommand reads the points and mode from the
 * intent and starts the calculation. The success and failure callbacks post a path and call
 * stopSelf, and onDestroy detaches the listener.
 */
package com.valnetec.android.sco.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.valnetec.android.sco.common.RequestConstant;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台服务：按起点、终点和方式（"walk" 步行，其余驾车）规划路线，把 AMapNaviPath 发到 EventBus；
 * 规划失败时发一条没有点的 AMapNaviPath
 */
public class RouteServices extends Service implements AMapNaviListener {
    private static final String TAG = RouteServices.class.getName();

    private AMapNavi aMapNavi;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there are no points to plan, so the service stops at once.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        NaviLatLng start = intent.getParcelableExtra(RequestConstant.START_POINT_INTENT_KEY);
        NaviLatLng end = intent.getParcelableExtra(RequestConstant.END_POINT_INTENT_KEY);
        String naviType = intent.getStringExtra(RequestConstant.TYPE_INTENT_KEY);
        aMapNavi = AMapNavi.getInstance(this);
        aMapNavi.addAMapNaviListener(this);
        // Any mode other than "walk", including a missing one, plans a driving route.
        if ("walk".equals(naviType)) {
            aMapNavi.calculateWalkRoute(start, end);
        } else {
            List<NaviLatLng> startList = new ArrayList<NaviLatLng>();
            List<NaviLatLng> endList = new ArrayList<NaviLatLng>();
            startList.add(start);
            endList.add(end);
            // Driving takes lists of start and end points; null means there are no waypoints.
            aMapNavi.calculateDriveRoute(startList, endList, null, AMapNavi.DrivingDefault);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (aMapNavi != null) {
            // The navigator is a shared instance, so the listener is removed to keep a stopped
            // service from receiving later route callbacks.
            aMapNavi.removeAMapNaviListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onCalculateRouteSuccess() {
        EventBus.getDefault().post(aMapNavi.getNaviPath());
        stopSelf();
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        Log.e(TAG, "路径规划失败:" + errorCode);
        // Subscribers recognise a failure by this path having no points.
        EventBus.getDefault().post(new AMapNaviPath());
        stopSelf();
    }

    /**
     * The remaining callbacks are required by the listener interface; this service only plans
     * routes, so they do nothing.
     */
    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onStartNavi(int naviType) {
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
    }

    @Override
    public void onGetNavigationText(int type, String text) {
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onEndEmulatorNavi() {
    }
}

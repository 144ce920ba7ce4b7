// Stand-in for the AMap navi SDK's AMapNaviListener (the callbacks an app implements for routing and guidance).
package com.amap.api.navi;

import com.amap.api.navi.model.AMapNaviLocation;

public interface AMapNaviListener {
    void onInitNaviSuccess();

    void onInitNaviFailure();

    void onCalculateRouteSuccess();

    void onCalculateRouteFailure(int errorCode);

    void onStartNavi(int naviType);

    void onLocationChange(AMapNaviLocation location);

    void onGetNavigationText(int type, String text);

    void onArriveDestination();

    void onEndEmulatorNavi();
}

// Stand-in for the AMap navi SDK's AMapNaviViewListener (the navigation view's buttons).
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviSetting();

    void onNaviCancel();

    boolean onNaviBackClick();
}

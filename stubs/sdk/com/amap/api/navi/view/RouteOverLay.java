// Stand-in for the AMap navi SDK's RouteOverLay: draws a navi path on an AMap as one polyline.
package com.amap.api.navi.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

public class RouteOverLay {
    private final AMap map;
    private AMapNaviPath path;
    private Polyline polyline;

    public RouteOverLay(AMap map, AMapNaviPath path) {
        this.map = map;
        this.path = path;
    }

    public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
        this(map, path);
    }

    public void setAMapNaviPath(AMapNaviPath path) {
        this.path = path;
    }

    /** Replaces any line drawn before; a path of fewer than two points draws nothing. */
    public void addToMap() {
        removeFromMap();
        if (path == null || path.getCoordList().size() < 2) {
            return;
        }
        PolylineOptions options = new PolylineOptions().color(0xFF1E90FF).width(20);
        for (NaviLatLng point : path.getCoordList()) {
            options.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        polyline = map.addPolyline(options);
    }

    public void removeFromMap() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }
}

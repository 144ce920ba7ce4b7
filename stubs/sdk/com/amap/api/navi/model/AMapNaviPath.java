// Stand-in for the AMap navi SDK's AMapNaviPath. The stand-in route is the straight line from the start through
// any way points to the end; its length is the real great-circle length. A path made with new has no points.
package com.amap.api.navi.model;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNaviPath {
    private final List<NaviLatLng> coordList = new ArrayList<>();

    public AMapNaviPath() {
    }

    public AMapNaviPath(List<NaviLatLng> points) {
        coordList.addAll(points);
    }

    /** The first point, or null for an empty path. */
    public NaviLatLng getStartPoint() {
        return coordList.isEmpty() ? null : coordList.get(0);
    }

    /** The last point, or null for an empty path. */
    public NaviLatLng getEndPoint() {
        return coordList.isEmpty() ? null : coordList.get(coordList.size() - 1);
    }

    public List<NaviLatLng> getCoordList() {
        return new ArrayList<>(coordList);
    }

    /** Length in metres. */
    public int getAllLength() {
        double length = 0;
        for (int i = 1; i < coordList.size(); i++) {
            length += distance(coordList.get(i - 1), coordList.get(i));
        }
        return (int) Math.round(length);
    }

    static float distance(NaviLatLng a, NaviLatLng b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }
}

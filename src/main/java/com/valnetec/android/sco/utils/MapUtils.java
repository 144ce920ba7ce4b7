/*
 * Helpers for the AMap SDK that style the location marker, move the camera, measure point-to-line
 * and point-to-polygon distances in meters, turn the visible map region into a comma-separated
 * coordinate string, and start a continuous location client. The distance helpers share one
 * building block: pointLine gives the distance from a point to one segment, and getMinDistance,
 * getMinDistanceByArea and distancePoint2Polygon walk consecutive vertex pairs and keep the
 * smallest result. Coordinate strings always list longitude before latitude, while LatLng takes
 * latitude first, so every parser and builder here swaps the order.
 */
package com.valnetec.android.sco.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.VisibleRegion;
import com.valnetec.android.sco.R;

import java.util.List;

public class MapUtils {

    /**
     * Color.alpha(0) yields 0, a fully transparent color, so the SDK's own accuracy ring is hidden
     * and only the icon shows. A separate translucent circle (alpha 100 of 255) is then added with
     * no center or radius, so the caller must position the returned circle.
     */
    public static Circle initAMapCircle(AMap aMap) {
        //初始化定位蓝点样式
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.radiusFillColor(Color.alpha(0));//设置圆形的填充颜色
        myLocationStyle.strokeColor(Color.alpha(0));//设置定位蓝点精度圆圈的边框颜色的方法
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_location_blue_point));

        //设置定位蓝点的Style
        aMap.setMyLocationStyle(myLocationStyle);

        CircleOptions options = new CircleOptions();
        options.fillColor(Color.argb(100, 0, 200, 200));
        options.strokeColor(Color.argb(100, 0, 100, 210));
        options.strokeWidth(1);
        return aMap.addCircle(options);
    }

    /**
     * Changes only the zoom level and keeps the current center, with no animation.
     */
    public static void zoomTo(int zoom, AMap aMap) {
        CameraUpdate cu = CameraUpdateFactory.zoomTo(zoom);
        aMap.moveCamera(cu);
    }

    /**
     * Arguments come longitude first, but LatLng takes latitude first, hence the swapped order
     * below; the zoom is fixed at 19.
     */
    public static void changeLatLngZoom19(AMap aMap, double longitude, double latitude) {
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,
                longitude), 19);
        aMap.moveCamera(cu);
    }

    /**
     * Recenters without touching the zoom, using the same longitude/latitude swap as above.
     */
    public static void changeLatLng(AMap aMap, double longitude, double latitude) {
        CameraUpdate cu = CameraUpdateFactory.changeLatLng(new LatLng(latitude,
                longitude));
        aMap.moveCamera(cu);
    }

    /**
     * Converts 30 screen pixels into meters at the current zoom: project the point to the screen,
     * shift it 30 px right, project it back, and measure the ground distance between the two
     * positions.
     */
    public static double getRange(AMap aMap, LatLng latLng) {
        Point p = aMap.getProjection().toScreenLocation(latLng);
        p.x += 30;
        LatLng center2 = aMap.getProjection().fromScreenLocation(p);
        double radius = AMapUtils.calculateLineDistance(latLng, center2);
        return radius;
    }

    /**
     * Parses "lng,lat", for example "120.1,30.2" becomes LatLng(30.2, 120.1); fewer than two parts
     * or non-numeric text throws.
     */
    public static LatLng getLatLngByCoords(String coords) {
        String[] coord = coords.split(",");
        return new LatLng(Double.valueOf(coord[1]), Double.valueOf(coord[0]));
    }

    /**
     * Takes the minimum over every consecutive segment of the polyline; with fewer than two points
     * the loop never runs and Double.MAX_VALUE comes back.
     */
    public static double getMinDistance(LatLng latLng, Polyline polyline) {
        List<LatLng> list = polyline.getPoints();
        double min = Double.MAX_VALUE;
        double temp;
        for (int i = 0; i < list.size() - 1; i++) {
            temp = pointLine(list.get(i), list.get(i + 1), latLng);
            if (min > temp) {
                min = temp;
            }
        }
        return min;
    }

    /**
     * Uses the dot product of AB and AC (in raw degree units) to find where C projects onto line
     * AB. A projection before A gives the distance to A, one past B gives the distance to B, and
     * otherwise the code returns the perpendicular height, computed in meters.
     */
    public static double pointLine(LatLng va, LatLng vb, LatLng vc)
    //vc为要查找的点，va，vb为线段的两个点
    {
        double r, p0, p1, p2;
        double x1, y1, x2, y2, x3, y3;
        x1 = va.longitude;
        y1 = va.latitude;
        x2 = vb.longitude;
        y2 = vb.latitude;
        x3 = vc.longitude;
        y3 = vc.latitude;

        //首先计算向量
        p0 = (x2 - x1) * (x3 - x1) + (y2 - y1) * (y3 - y1);
        // When A and B coincide, p0 is 0, so this branch returns the plain distance A–C.
        if (p0 <= 0) {
//如果小于0，那么 说明夹脚大于90°，点在三角形外边
            r = AMapUtils.calculateLineDistance(va, vc);
            return r;
        } else if (p0 >= (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)) {
            //若p0大于|ab|位于外边
            r = AMapUtils.calculateLineDistance(vb, vc);
            return r;
        } else {
//计算点到直线的距离，得用面积SABC=1/2*|AB*AC|=1/2|AB|乘以高，就有了如下计算的公式
            r = AMapUtils.calculateLineDistance(va, vb);
            p1 = AMapUtils.calculateLineDistance(vc, vb);
            p2 = AMapUtils.calculateLineDistance(va, vc);
            double d = (r + p1 + p2) / 2f;
            double s = d * (d - r) * (d - p1) * (d - p2);

            return Math.sqrt(s) * 2 / r;

        }
    }


    /**
     * Treats the points as a closed ring, so the last vertex joins back to the first. An empty
     * list returns the 999999999 sentinel, and a single point yields its distance to the query
     * point.
     */
    public static double getMinDistanceByArea(LatLng latLng, List<LatLng> areaPoints) {
        double temp;
        double min = 999999999;
        LatLng va, vb;
        for (int i = 0; i < areaPoints.size(); i++) {
            //vc为要查找的点，va，vb为线段的两个点
            va = areaPoints.get(i);
            if (i == areaPoints.size() - 1) {
                vb = areaPoints.get(0);
            } else {
                vb = areaPoints.get(i + 1);
            }
            temp = pointLine(va, vb, latLng);
            if (temp < min) {
                min = temp;
            }
        }
        return min;
    }

    /**
     * Returns 0 when the polygon contains the point; otherwise returns the distance to the nearest
     * edge.
     */
    public static double distancePoint2Polygon(LatLng latLng, Polygon polygon) {
        double min = 0.0d;
        boolean isInArea = polygon.contains(latLng);
        if (!isInArea) {
            List<LatLng> list = polygon.getPoints();
            LatLng start = list.get(0);
            // Repeats the first vertex at the end so that the closing edge from the last vertex
            // back to the first is also measured.
            list.add(start);
            double temp;
            min = Double.MAX_VALUE;
            int size = list.size();
            for (int i = 0; i < size - 1; i++) {
                temp = pointLine(list.get(i), list.get(i + 1), latLng);
                if (min > temp) {
                    min = temp;
                }
            }
        }
        return min;
    }

    /**
     * A point counts as on the line when it is less than 200 meters from the nearest segment.
     */
    public static boolean isPointInLine(LatLng latLng, Polyline polyline) {
        double inDistance = 200;
        double distance = getMinDistance(latLng, polyline);
        return distance < inDistance;
    }

    /**
     * Output order is farLeft, farRight, nearRight, nearLeft, each as longitude then latitude,
     * giving eight values; an empty string means the region failed validation.
     */
    public static String getGeomteryString(AMap aMap) {
        VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
        if (!validateVisibleRegion(visibleRegion)) {
            return "";
        }
        return new StringBuilder().append(visibleRegion.farLeft.longitude).append(",")
                .append(visibleRegion.farLeft.latitude).append(",")
                .append(visibleRegion.farRight.longitude).append(",")
                .append(visibleRegion.farRight.latitude).append(",")
                .append(visibleRegion.nearRight.longitude).append(",")
                .append(visibleRegion.nearRight.latitude).append(",")
                .append(visibleRegion.nearLeft.longitude).append(",")
                .append(visibleRegion.nearLeft.latitude).toString();
    }

    /**
     * Rejects a region whose farLeft corner coincides with any other corner, or whose farLeft or
     * nearRight corner is not strictly positive in both coordinates.
     */
    public static boolean validateVisibleRegion(VisibleRegion visibleRegion) {
        LatLng farLeft = visibleRegion.farLeft;
        LatLng farRight = visibleRegion.farRight;
        LatLng nearLeft = visibleRegion.nearLeft;
        LatLng nearRight = visibleRegion.nearRight;
        return !(farLeft.equals(farRight) || farLeft.equals(nearLeft)
                || farLeft.equals(nearRight)
                || !validateLatlng(farLeft)
                || !validateLatlng(nearRight));
    }

    /**
     * Both values must be above zero, so any point on the equator or prime meridian, or south or
     * west of them, is rejected.
     */
    public static boolean validateLatlng(LatLng latlng) {
        return latlng.longitude > 0 && latlng.latitude > 0;
    }

    public static String getAreaByDistance(LatLng center, double range) {
        // Scales the range by 1/10,000,000 into a degree offset, for example 100000 gives 0.01. It
        // then builds four corners at (lng+o, lat−o), (lng+o, lat+o), (lng−o, lat+o) and (lng−o,
        // lat−o) in the same eight-number format as getGeomteryString.
        double rangeCoords = range / 10000000;
        String farleft = center.longitude + rangeCoords + "," + (center.latitude
                - rangeCoords);
        String farRight = center.longitude + rangeCoords + ","
                + (center.latitude + rangeCoords);
        String nearRight = (center.longitude - rangeCoords) + "," + (center.latitude
                + rangeCoords);
        String nearLeft =
                (center.longitude - rangeCoords) + "," + (center.latitude
                        - rangeCoords);
        String geometry = farleft + "," + farRight + "," + nearRight + "," + nearLeft;
        return geometry;
    }

    /**
     * Defaults to high-accuracy mode.
     */
    public static AMapLocationClient initAMapLocationClient(Context context,
                                                            AMapLocationListener mAMapLocationListener) {
        return initAMapLocationClient(context, AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                , mAMapLocationListener);
    }

    /**
     * The client repeats every 2000 ms, requests address details, forces Wi-Fi scans and refuses
     * mock locations.
     */
    public static AMapLocationClient initAMapLocationClient(Context context,
                                                            AMapLocationClientOption.AMapLocationMode mode,
                                                            AMapLocationListener mAMapLocationListener) {
        AMapLocationClient mlocationClient = new AMapLocationClient(context);
        mlocationClient.setLocationListener(mAMapLocationListener);
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //mode
        mLocationOption.setLocationMode(mode);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
        // The client is already started and keeps reporting to the listener, so whoever holds it
        // must stop it.
        return mlocationClient;
    }
}

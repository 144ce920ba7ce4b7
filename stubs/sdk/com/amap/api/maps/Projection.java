// Stand-in for the AMap 3D map SDK's Projection: Web Mercator (256 px tiles) around the camera, no tilt or rotation.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
    private static final double TILE = 256;

    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    static double worldX(double longitude, double zoom) {
        return (longitude + 180) / 360 * TILE * Math.pow(2, zoom);
    }

    static double worldY(double latitude, double zoom) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * TILE * Math.pow(2, zoom);
    }

    static double latitudeAt(double worldY, double zoom) {
        double n = Math.PI - 2 * Math.PI * worldY / (TILE * Math.pow(2, zoom));
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    static double longitudeAt(double worldX, double zoom) {
        return worldX / (TILE * Math.pow(2, zoom)) * 360 - 180;
    }

    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double x = worldX(latLng.longitude, camera.zoom) - worldX(camera.target.longitude, camera.zoom);
        double y = worldY(latLng.latitude, camera.zoom) - worldY(camera.target.latitude, camera.zoom);
        return new Point((int) Math.round(map.getViewWidth() / 2.0 + x), (int) Math.round(map.getViewHeight() / 2.0 + y));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double x = worldX(camera.target.longitude, camera.zoom) + point.x - map.getViewWidth() / 2.0;
        double y = worldY(camera.target.latitude, camera.zoom) + point.y - map.getViewHeight() / 2.0;
        return new LatLng(latitudeAt(y, camera.zoom), longitudeAt(x, camera.zoom));
    }

    public VisibleRegion getVisibleRegion() {
        int width = map.getViewWidth();
        int height = map.getViewHeight();
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds = LatLngBounds.builder().include(nearLeft).include(nearRight)
                .include(farLeft).include(farRight).build();
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}

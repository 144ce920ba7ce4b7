// Stand-in for the AMap 3D map SDK's MyLocationStyle (how the map draws the user's position).
package com.amap.api.maps.model;

public class MyLocationStyle {
    private BitmapDescriptor myLocationIcon;
    private int radiusFillColor = 0x180000FF;
    private int strokeColor = 0xFF0000FF;
    /**
     * No setter in this stub changes this value, so getStrokeWidth always gives 1, while the SDK's
     * MyLocationStyle offers a strokeWidth setter.
     */
    private float strokeWidth = 1.0F;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return myLocationIcon;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}

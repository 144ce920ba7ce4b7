// Stand-in for the AMap 3D map SDK's TextOptions.
package com.amap.api.maps.model;

public final class TextOptions {
    LatLng position;
    String text;
    int backgroundColor = 0xFFFFFFFF;
    int fontSize = 20;
    int alignX = 4;
    int alignY = 32;
    float zIndex;

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions backgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public TextOptions fontSize(int size) {
        this.fontSize = size;
        return this;
    }

    public TextOptions align(int alignX, int alignY) {
        this.alignX = alignX;
        this.alignY = alignY;
        return this;
    }

    public TextOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}

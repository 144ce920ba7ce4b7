// Stand-in for the AMap 3D map SDK's Circle: keeps its options; remove() takes it off the map it was added to.
package com.amap.api.maps.model;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class Circle {
    private static final AtomicInteger COUNT = new AtomicInteger();

    private final String id = "Circle" + COUNT.incrementAndGet();
    private final List<Circle> owner;
    private LatLng center;
    private double radius;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;
    private boolean visible = true;

    /** Made by AMap.addCircle; owner is the map's circle list. */
    public Circle(CircleOptions options, List<Circle> owner) {
        this.owner = owner;
        this.center = options.center;
        this.radius = options.radius;
        this.fillColor = options.fillColor;
        this.strokeColor = options.strokeColor;
        this.strokeWidth = options.strokeWidth;
    }

    public String getId() {
        return id;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * This only drops the circle from the map's list, while the SDK also erases it from the drawn
     * map.
     */
    public void remove() {
        owner.remove(this);
    }
}

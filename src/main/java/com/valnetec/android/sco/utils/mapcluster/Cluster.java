/*
 * Holds the ClusterItem objects merged under one map Marker. A Cluster is created with a fixed
 * screen-pixel centre and its map coordinate. Items are appended one at a time, and the Marker
 * drawn for the group is attached later through setMarker.
 */
package com.valnetec.android.sco.utils.mapcluster;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * 聚合点：屏幕上一定范围内的ClusterItem合成一个Marker
 */
public class Cluster {
    private Point centerPoint;
    private LatLng centerLatLng;
    private List<ClusterItem> clusterItems = new ArrayList<ClusterItem>();
    private Marker marker;

    public Cluster(Point centerPoint, LatLng centerLatLng) {
        this.centerPoint = centerPoint;
        this.centerLatLng = centerLatLng;
    }

    public Point getCenterPoint() {
        return centerPoint;
    }

    public LatLng getCenterLatLng() {
        return centerLatLng;
    }

    /**
     * Returns the backing list itself, so items a caller adds to it also change getClusterCount.
     */
    public List<ClusterItem> getClusterItems() {
        return clusterItems;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void addClusterItem(ClusterItem clusterItem) {
        clusterItems.add(clusterItem);
    }

    public int getClusterCount() {
        return clusterItems.size();
    }
}

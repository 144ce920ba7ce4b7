// Stand-in for the AMap 3D map SDK's PoiOverlay: one marker per PoiItem (the item set as the marker's object),
// its icon from getBitmapDescriptor(index).
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay {
    private final AMap map;
    private final List<PoiItem> pois;
    private final List<Marker> markers = new ArrayList<>();

    public PoiOverlay(AMap map, List<PoiItem> pois) {
        this.map = map;
        this.pois = pois == null ? new ArrayList<PoiItem>() : pois;
    }

    public void addToMap() {
        for (int i = 0; i < pois.size(); i++) {
            PoiItem poi = pois.get(i);
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(toLatLng(poi))
                    .title(poi.getTitle())
                    .snippet(poi.getSnippet())
                    .icon(getBitmapDescriptor(i)));
            marker.setObject(poi); // as the SDK's overlay does
            markers.add(marker);
        }
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /** Moves the camera so that every item shows. */
    public void zoomToSpan() {
        if (pois.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (PoiItem poi : pois) {
            builder.include(toLatLng(poi));
        }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 5));
    }

    public PoiItem getPoiItem(int index) {
        if (index < 0 || index >= pois.size()) {
            return null;
        }
        return pois.get(index);
    }

    protected BitmapDescriptor getBitmapDescriptor(int index) {
        return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
    }

    private static LatLng toLatLng(PoiItem poi) {
        return new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
    }
}

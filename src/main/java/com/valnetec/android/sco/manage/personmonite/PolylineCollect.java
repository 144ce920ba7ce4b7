/*
 * Draws polylines on an AMap map and moves the camera to them. Two parallel lists are kept: the
 * PolylineOptions for each line and the Polyline the map returned, both appended together in
 * addPolylineOption. Camera moves read points only from the options list, using either every point
 * (zoomToSpan) or the last point of the last line (zoomToLastPoint), so lines must be added before
 * either is called.
 */
package com.valnetec.android.sco.manage.personmonite;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

class PolylineCollect {
    private final String TAG = PolylineCollect.class.getSimpleName();
    AMap aMap;
    private List<PolylineOptions> polylineOptionsList;
    private List<Polyline> polylineList;

    public PolylineCollect(AMap aMap) {
        this.aMap = aMap;
        polylineOptionsList = new ArrayList<> ();
        polylineList = new ArrayList<> ();
    }

    /**
     * The given list is kept by reference but not drawn, so polylineList starts empty and
     * removeFromMap cannot remove these lines.
     */
    public PolylineCollect(AMap aMap, List<PolylineOptions> polylineOptionsList) {
        this.aMap = aMap;
        this.polylineOptionsList = polylineOptionsList;
        polylineList = new ArrayList<> ();
    }

    private void addToMap() {
        throw new IllegalStateException( "没有实现" );
    }

    /**
     * Both lists grow in the same call, so they stay the same length for lines added here.
     */
    public void addPolylineOption(PolylineOptions polylineOptions) {
        polylineOptionsList.add(polylineOptions);
        polylineList.add( aMap.addPolyline(polylineOptions) );
    }

    /**
     * Throws IndexOutOfBoundsException when nothing has been drawn.
     */
    public Polyline getLastPolyLine() {
        return polylineList.get( polylineList.size() - 1);
    }

    public void zoomToSpan() {
        moveCamera ( getLatLngBounds() );
    }

    /**
     * Pads the bounds by 5; the move is skipped when there are no options.
     */
    private void moveCamera(LatLngBounds latLngBounds) {
        if( polylineOptionsList.size () > 0 )
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 5));
    }

    public void zoomToLastPoint() {
        // changeLatLng centres on the point and keeps the current zoom level.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(getLastPoint()));
    }

    private LatLngBounds getLastPointBounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        builder.include( getLastPoint () );

        return builder.build();
    }

    private LatLng getLastPoint() {
        // Last point of the most recently added line; throws IndexOutOfBoundsException if there
        // are no lines or that line has no points.
        List<LatLng> list = polylineOptionsList.get( polylineOptionsList.size() - 1 ).getPoints();
        return list.get( list.size() - 1 );
    }

    private LatLngBounds getLatLngBounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Every point of every line is included, so the bounds cover all lines together.
        for (PolylineOptions polylineOptions : polylineOptionsList) {
            List<LatLng> pointList = polylineOptions.getPoints();
            for (LatLng latLng : pointList) {
                builder.include(latLng);
            }
        }

        return builder.build();
    }

    /**
     * Takes the drawn lines off the map but leaves both lists intact, so later zooms still use the
     * old points.
     */
    public void removeFromMap() {
        if( polylineList != null ) {
            for (Polyline polyline : polylineList) {
                polyline.remove();
            }
        }
    }
}

/*
 * Draws location report entries as markers on an AMap map and keeps each marker alongside the
 * entry it came from. addPoints walks a list and calls addPoint per entry; addPoint builds the
 * marker's icon with getBitmapDescriptor and its title and snippet with initTitle, then adds it to
 * the map. markerList and pointList are parallel lists created lazily by the first addPoint.
 * clearMap removes those markers from the map and empties both lists, so it may only be called
 * after at least one addPoint.
 */
package com.valnetec.android.sco.manage.personmonite;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.utils.BitmapUtils;
import com.valnetec.android.sco.utils.DateUtils;
import com.valnetec.android.sco.utils.icons.CableIconUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TrackPointOverly{

    private final String TAG = TrackPointOverly.class.getSimpleName();

    /**
     * Markers added so far, in the same order as pointList; null until the first addPoint.
     */
    private List<Marker> markerList;
    private List<DataStoreLocationReport.LocationReportEntity> pointList;
    private AMap aMap;
    private Context mContext;

    Map<String,Bitmap> specialDrawable = new HashMap<String, Bitmap>();

    public TrackPointOverly(AMap aMap,Context context){
        this.aMap = aMap;
        mContext = context;
    }


    /**
     * A null list is ignored; an empty list adds nothing.
     */
    public void addPoints(List<DataStoreLocationReport.LocationReportEntity> pointList){
        if(pointList==null)
            return;
        for(DataStoreLocationReport.LocationReportEntity point : pointList){
            addPoint(point);
        }
    }

    private void makeSurePointListExist(){
        if(null==pointList) pointList = new ArrayList<>();
    }

    public void clear(){
    }

    public void clearMap(){
        for(Marker marker : markerList){
            marker.remove();
        }
        markerList.clear();
        pointList.clear();
    }

    /**
     * Each call adds one marker at zIndex 2.0 and appends to both lists, so calling it twice with
     * the same entry draws two markers.
     */
    public void addPoint(DataStoreLocationReport.LocationReportEntity point){
        makeSureMarkerListExist();
        makeSurePointListExist();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(point.getLatLngFromCoords());
        markerOptions.icon(getBitmapDescriptor(point));
        markerOptions.zIndex(2.0f);
        // The snippet defaults to the entry's time; initTitle replaces it for "停留" entries.
        markerOptions.snippet(point.time);
        initTitle(point, markerOptions);
        Marker marker = aMap.addMarker(markerOptions);
        // Attaching the entry lets code that gets this marker back read the full entry.
        marker.setObject(point);
        markerList.add(marker);
        pointList.add(point);
    }

    /**
     * The title defaults to the entry's address. A blank name gives the fixed title "轨迹", and "签到"
     * or "签出" use the name itself. "停留" turns duration into a title with DateUtils.calculateHMS
     * and sets the snippet to "startTime--endTime". Integer.parseInt throws NumberFormatException
     * if duration is not a whole number.
     */
    private void initTitle(DataStoreLocationReport.LocationReportEntity point, MarkerOptions markerOptions) {
        String title = point.address;
        String key = point.name;

        if(StringUtils.isBlank(key)) {
            title = "轨迹";
        } else {
            switch (key){
                case "签到":
                case "签出":
                    title = key;
                    break;
                case "停留":
                    title = "停留时长:"+DateUtils.calculateHMS(Integer.parseInt(point.duration));
                    markerOptions.snippet(point.startTime+"--"+point.endTime);
                    break;
                default:
                    break;
            }
        }
        markerOptions.title(title);
    }

    /**
     * A blank name falls into the "轨迹" case, which uses the fixed location_drawable rather than a
     * text icon. Every other case draws the first character of a string, so "停留" shows "停". "维护"
     * uses behaviorName instead of the name, "起点" and "终点" get the icon_red background, and
     * unknown names are drawn from "其他".
     */
    private BitmapDescriptor getBitmapDescriptor(DataStoreLocationReport.LocationReportEntity point) {
        String key = point.name;
        if(StringUtils.isBlank(key))
            key="轨迹";
        Bitmap bitmap;
        switch (key){

            case "签到":
                bitmap = initBitmap(key, 0);
                break;
            case "签出":
                bitmap = initBitmap(key, 0);
                break;
            case "维护":
                String behaviorName = point.behaviorName;
                bitmap =  initBitmap(behaviorName, 0);
                break;
            case "停留":
                bitmap = initBitmap(key, 0);
                break;
            case "移动":
                bitmap = initBitmap(key, 0);
                break;
            case "异常":
                bitmap = initBitmap(key, 0);
                break;
            case "起点":
                bitmap = initBitmap(key, R.color.icon_red);
                break;
            case "终点":
                bitmap = initBitmap(key, R.color.icon_red);
                break;
            case "轨迹":
                return BitmapDescriptorFactory
                        .fromBitmap(BitmapUtils.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.location_drawable)));
            default:
                bitmap = initBitmap("其他", 0);
                break;
        }
        return BitmapDescriptorFactory
                .fromBitmap(bitmap);
    }


    private void makeSureMarkerListExist(){
        if(null==markerList) markerList = new ArrayList<>();
    }


    /**
     * A backgroud of 0 means the default background; any other value is passed on as a colour
     * resource id. substring(0, 1) throws on an empty string, and a null msg throws
     * NullPointerException.
     */
    private Bitmap initBitmap(String msg, int backgroud) {
        Bitmap bitmap;
        if (backgroud==0){
            bitmap = CableIconUtils.getLocationDrawableByText(mContext, msg.substring(0, 1));
        }
        else {
            bitmap = CableIconUtils.getLocationDrawableByText(mContext, msg.substring(0, 1),backgroud);
        }
        return bitmap;
    }
}

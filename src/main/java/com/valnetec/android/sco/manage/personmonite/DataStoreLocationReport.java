/*
 * Holds one person's location-report track and hands it out in chunks so it can be drawn on an
 * AMap map step by step. A request goes out through ApiService, and the JSON reply is parsed by
 * setLocationReportEntityList. That parse must happen before getNextPoints or getCurrentPoint are
 * called. getNextPoints advances the shared cursor currentPoint, getCurrentPoint and getProgress
 * read that cursor, and getNextPolylineOptions turns a returned chunk into a line.
 */
package com.valnetec.android.sco.manage.personmonite;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

class DataStoreLocationReport {
    ApiService apiService;
    public static final int REQUEST_CODE_GET_LOCATION_REPORT = 167859284;
    /**
     * Index of the first entry not yet returned by getNextPoints; it starts at 0 and is not reset
     * when a new list is set.
     */
    public volatile int currentPoint;

    public DataStoreLocationReport () {
        currentPoint = 0;
        apiService = new ApiService();
    }

    List<LocationReportEntity> locationReportEntityList;

    /**
     * Builds the line in list order, 6 wide and blue, and entries with blank coords add no vertex.
     * The size test counts every entry, so any chunk of three or more turns red and dotted.
     * Returns null only for a null list.
     */
    public PolylineOptions getNextPolylineOptions(List<LocationReportEntity> entities) {
        PolylineOptions polylineOptions;
        if (entities == null) {
            return null;
        } else {
            polylineOptions = new PolylineOptions();
            polylineOptions.width(6);
            polylineOptions.color(Color.BLUE);
            for (LocationReportEntity l :
                    entities) {
                //没有coords的点不参与画线
                if (StringUtils.isNotBlank(l.coords)) {
                    polylineOptions.add(l.getLatLngFromCoords());
                }
            }
            if (entities.size() > 2) {
                polylineOptions.color(Color.RED);
                polylineOptions.setDottedLine(true);
            }
            return polylineOptions;
        }
    }

    /**
     * Returns a new list holding only the second entry, so the input must have at least two.
     */
    public List<LocationReportEntity> getImportancePoint(List<LocationReportEntity> entities) {
        List<LocationReportEntity> tmpList = new ArrayList<>();
        tmpList.add(entities.get(1));
        return tmpList;
    }

    /**
     * Returns the next window of up to count entries, led by a joining point, and moves the cursor
     * past it. Returns null when count is below 1 or all entries are consumed. With 10 entries and
     * count 4: the first call gives entry 0, then 0 to 3, and the cursor becomes 4. The second
     * gives a joining point, then 4 to 7. The third gives a joining point, then 8 and 9, and the
     * cursor becomes 10. A fourth returns null.
     */
    @Nullable
    public List<LocationReportEntity> getNextPoints(int count) {
        boolean hasInvalid;
        int size = locationReportEntityList.size();
        hasInvalid = count < 1 || currentPoint > size - 1;
        if (hasInvalid) {
            return null;
        } else {
            int last = currentPoint + count;
            if (last > size) {
                last = size;
            }
            List<LocationReportEntity> tmplist = new ArrayList<>();
            // The lead is the nearest earlier entry with coordinates, so each chunk starts where
            // the last one ended; if none has any, entry 0 is used. At the start entry 0 leads, so
            // it appears twice.
            if (currentPoint != 0) {
                for (int i = currentPoint - 1; i >= 0; i--) {
                    if (StringUtils.isNotBlank(locationReportEntityList.get(i).coords)) {
                        tmplist.add(locationReportEntityList.get(i));
                        break;
                    }
                }
            } else {
                tmplist.add(locationReportEntityList.get(currentPoint));
            }
            if (tmplist.isEmpty()) {
                tmplist.add(locationReportEntityList.get(0));
            }
            for (int i = currentPoint; i < last; i++) {
                tmplist.add(locationReportEntityList.get(i));
            }
            // An abnormal entry just before the window is appended once more at the end.
            if (currentPoint > 0 && StringUtils.isNotBlank(locationReportEntityList.get(currentPoint - 1).type)
                    && locationReportEntityList.get(currentPoint - 1).type.equals("abnormal")) {
                tmplist.add(locationReportEntityList.get(currentPoint - 1));
            }
            currentPoint = last;
            return tmplist;
        }
    }

    /**
     * After getNextPoints this is the next unconsumed entry; it is null past the end or when its
     * coords are blank.
     */
    public LatLng getCurrentPoint() {
        if (currentPoint >= 0 && currentPoint < locationReportEntityList.size()) {
            return locationReportEntityList.get(currentPoint).getLatLngFromCoords();
        } else {
            return null;
        }
    }

    public int getProgress() {
        if (locationReportEntityList == null || locationReportEntityList.size() == 0) {
            return 0;
        }
        // Truncated percentage: a cursor of 3 out of 8 entries gives 0.375, so 37.
        float percent = ((float) currentPoint) / locationReportEntityList.size();
        int res = (int)(percent *100);
        return res;
    }

    /**
     * Nothing is returned here; a response carrying this request code is recognised with
     * isMyRequest.
     */
    public void getLocationReportNetRequest(String startTime, String endTime, String userId) {
        JsonObject requestData = new JsonObject();
        requestData.addProperty("imei", ScoGlobal.imei);
        requestData.addProperty("startTime", startTime);
        requestData.addProperty("endTime", endTime);
        requestData.addProperty("userId", userId);
        requestData.addProperty("isNeedHeartBeat", "1");
        apiService.execute(new NetCommand(REQUEST_CODE_GET_LOCATION_REPORT, "getMaintenanceDataWithLocalReport", requestData.toString()));
    }

    /**
     * Replaces the whole list through Gson and leaves currentPoint unchanged.
     */
    public void setLocationReportEntityList(@NonNull JsonElement locationReportEntityList) {
        Type listType = new TypeToken<List<LocationReportEntity>>(){}.getType();
        this.locationReportEntityList = GsonUtil.fromJson(locationReportEntityList, listType);
        Log.v("MapActivity", "locationResportList size is " + this. locationReportEntityList.size());
    }

    public boolean isMyRequest (int requestCode) {
        return requestCode == REQUEST_CODE_GET_LOCATION_REPORT;
    }

    static class LocationReportEntity {
        String behaviorName;
        String address;
        String abnormalCause;
        String type;
        String dataId;
        String behaviorType;
        String behaviorId;
        String resourceTypeName;
        String resourceType;
        String reourceId;
        String taskName;
        String coords;
        String duration;
        String name;
        String startTime;
        String endTime;
        String time;
        String resourceName;

        /**
         * coords holds longitude then latitude, so "116.4,39.9" becomes LatLng(39.9, 116.4).
         */
        public LatLng getLatLngFromCoords() {
            if (StringUtils.isBlank(coords)) {
                return null;
            } else {
                String [] coordsAray = coords.split(",");
                return new LatLng(Double.valueOf(coordsAray[1]), Double.valueOf(coordsAray[0]));
            }
        }
    }
}

/*
 * Computes the straight-line distance from a position to a Resource's stored coordinates with
 * AMapUtils, and tests that distance against a limit. Both positions are text of the form
 * longitude,latitude, and each is parsed into a LatLng with the two values swapped.
 */
package com.valnetec.android.sco.maintaintask;

import android.support.annotation.NonNull;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.valnetec.android.sco.entity.Resource;

import org.apache.commons.lang3.StringUtils;

class ResourceDistanceUtil {

    public static boolean ifResourceInDistance(String currentLatLng,Resource resource,double distance){
        // A limit of zero or less means no limit. Every resource passes, even one without
        // coordinates.
        if (distance<=0)
        {
            return true;
        }
        float distanceToCurrent=getRangeFromLocation(currentLatLng,resource);
        // The resource passes only if it is strictly closer than the limit; a distance exactly
        // equal to the limit fails.
        return distance>distanceToCurrent;
    }

    public static float getRangeFromLocation(LatLng currentLatLng,Resource resource)
    {
        float range;
        // Blank or null coordinates give Integer.MAX_VALUE, so such a resource fails any practical
        // limit.
        if (StringUtils.isBlank(resource.getCoords()))
        {
            range=Integer.MAX_VALUE;
        }else{
            range= AMapUtils.calculateLineDistance(currentLatLng,getLatLng(resource.getCoords()));
        }
        return range;
    }

    /**
     * currentLatLng的格式 经度,纬度
     * @param currentLatLng
     * @param resource
     * @return
     */
    public static float getRangeFromLocation(String currentLatLng,Resource resource)
    {
        return getRangeFromLocation(getLatLng(currentLatLng),resource);
    }

    @NonNull
    private static LatLng getLatLng(String currentLatLng) {
        // The text puts longitude first, so "116.5,40.0" gives LatLng(40.0, 116.5). Parts after
        // the second are ignored. Fewer than two parts throws ArrayIndexOutOfBoundsException, and
        // a non-numeric part throws NumberFormatException.
        String[] cod = currentLatLng.split(",");
        LatLng latLng=new LatLng(Double.valueOf(cod[1]),Double.valueOf(cod[0]));
        return latLng;
    }
}

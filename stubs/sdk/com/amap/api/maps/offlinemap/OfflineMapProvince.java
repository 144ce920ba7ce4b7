// Stand-in for the AMap 3D map SDK's OfflineMapProvince: a province's offline map record and its cities.
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince {
    private String provinceName = "";
    private String url = "";
    private long size;
    private int state = OfflineMapStatus.CHECKUPDATES;
    private int completeCode;
    private ArrayList<OfflineMapCity> cityList = new ArrayList<>();

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Size of the whole province's data in bytes. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** One of OfflineMapStatus. */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getcompleteCode() {
        return completeCode;
    }

    public void setCompleteCode(int completeCode) {
        this.completeCode = completeCode;
    }

    public ArrayList<OfflineMapCity> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<OfflineMapCity> cityList) {
        this.cityList = cityList == null ? new ArrayList<OfflineMapCity>() : cityList;
    }

    @Override
    public String toString() {
        return provinceName;
    }
}

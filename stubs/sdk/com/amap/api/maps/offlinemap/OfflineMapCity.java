// Stand-in for the AMap 3D map SDK's OfflineMapCity: one city's offline map record.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
    private String city = "";
    private String url = "";
    private long size;
    private int state = OfflineMapStatus.CHECKUPDATES;
    private int completeCode;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Size of the data in bytes. */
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

    /** Download or unzip progress, 0 to 100. */
    public int getcompleteCode() {
        return completeCode;
    }

    public void setCompleteCode(int completeCode) {
        this.completeCode = completeCode;
    }

    @Override
    public String toString() {
        return city;
    }
}

// Stand-in for the AMap 3D map SDK's OfflineMapStatus: the states of an offline map item.
package com.amap.api.maps.offlinemap;

public class OfflineMapStatus {
    public static final int ERROR = -1;
    public static final int LOADING = 0;
    public static final int UNZIP = 1;
    public static final int WAITING = 2;
    public static final int PAUSE = 3;
    public static final int SUCCESS = 4;
    public static final int STOP = 5;
    /** Also the state of an item that was never downloaded. */
    public static final int CHECKUPDATES = 6;
}

// Stands in for AMap's com.amap.api.maps.offlinemap.OfflineMapStatus: the states a city's download
// goes through, as reported to OfflineMapManager.OfflineMapDownloadListener.
package com.amap.api.maps.offlinemap;

public class OfflineMapStatus {
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int SUCCESS = 3;
    public static final int ERROR = 4;
}

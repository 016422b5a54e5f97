// Stands in for AMap's com.amap.api.maps.offlinemap.OfflineMapCity: one city's offline map, its
// size and its download state (an OfflineMapStatus value, 0 before any download).
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {

    final String name;
    final String code;
    final long size;
    int state;
    int completeCode;

    OfflineMapCity(String name, String code, long size) {
        this.name = name;
        this.code = code;
        this.size = size;
    }

    public String getCity() {
        return name;
    }

    /** The map's size in bytes. */
    public long getSize() {
        return size;
    }

    public int getState() {
        return state;
    }

    /** How much of the map is downloaded, 0 to 100. */
    public int getCompleteCode() {
        return completeCode;
    }
}

// Stands in for AMap's navigation SDK (com.amap.api.navi.model.AMapNaviPath): a planned route.
// The stand-in planner (AMapNavi) plans a straight route from start to end.
package com.amap.api.navi.model;

public class AMapNaviPath {
    private final NaviLatLng start;
    private final NaviLatLng end;
    private final String roadName;
    private final int allLength;
    private final int allTime;

    public AMapNaviPath(NaviLatLng start, NaviLatLng end, String roadName, int allLength, int allTime) {
        this.start = start;
        this.end = end;
        this.roadName = roadName;
        this.allLength = allLength;
        this.allTime = allTime;
    }

    public NaviLatLng getStartPoint() {
        return start;
    }

    public NaviLatLng getEndPoint() {
        return end;
    }

    public String getRoadName() {
        return roadName;
    }

    /** Length in metres. */
    public int getAllLength() {
        return allLength;
    }

    /** Time in seconds. */
    public int getAllTime() {
        return allTime;
    }
}

// Stands in for AMap's navigation SDK (com.amap.api.navi.model.NaviInfo): one guidance update,
// filled by the stand-in navigator (AMapNavi).
package com.amap.api.navi.model;

public class NaviInfo {
    /** The next action, an index into the app's action names (ConsUtil.strActions). */
    public int m_Icon;
    String currentRoadName;
    int curStepRetainDistance;
    int pathRetainDistance;
    int pathRetainTime;
    NaviLatLng coord;

    public NaviInfo(String currentRoadName, int icon, int curStepRetainDistance,
                    int pathRetainDistance, int pathRetainTime, NaviLatLng coord) {
        this.currentRoadName = currentRoadName;
        this.m_Icon = icon;
        this.curStepRetainDistance = curStepRetainDistance;
        this.pathRetainDistance = pathRetainDistance;
        this.pathRetainTime = pathRetainTime;
        this.coord = coord;
    }

    public String getCurrentRoadName() {
        return currentRoadName;
    }

    /** Metres to the next action. */
    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    /** Metres left on the route. */
    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    /** Seconds left on the route. */
    public int getPathRetainTime() {
        return pathRetainTime;
    }

    public NaviLatLng getCoord() {
        return coord;
    }
}

// Stands in for AMap's navigation SDK (com.amap.api.navi.model.AMapNaviLocation): the car's
// position and speed during navigation.
package com.amap.api.navi.model;

public class AMapNaviLocation {
    private final NaviLatLng coord;
    private final float speed;

    public AMapNaviLocation(NaviLatLng coord, float speedKmh) {
        this.coord = coord;
        this.speed = speedKmh;
    }

    public NaviLatLng getCoord() {
        return coord;
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return speed;
    }
}

// Stands in for AMap's map SDK (com.amap.api.maps.CameraUpdateFactory): makes camera changes.
package com.amap.api.maps;

public class CameraUpdateFactory {

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(zoom, 0);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(Float.NaN, 1);
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(Float.NaN, -1);
    }
}

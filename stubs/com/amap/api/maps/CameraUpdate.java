// Stands in for AMap's map SDK (com.amap.api.maps.CameraUpdate): a change of the map camera,
// made by CameraUpdateFactory and applied by AMap.moveCamera.
package com.amap.api.maps;

public class CameraUpdate {
    /** The zoom to set, or NaN to step by zoomBy. */
    final float zoomTo;
    final float zoomBy;

    CameraUpdate(float zoomTo, float zoomBy) {
        this.zoomTo = zoomTo;
        this.zoomBy = zoomBy;
    }

    float apply(float zoom) {
        return Float.isNaN(zoomTo) ? zoom + zoomBy : zoomTo;
    }
}

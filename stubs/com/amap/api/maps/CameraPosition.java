// Stands in for AMap's map SDK (its CameraPosition): the map camera's zoom level.
package com.amap.api.maps;

public class CameraPosition {
    /**
     * AMap's CameraPosition also has target, tilt and bearing.
     */
    public final float zoom;

    CameraPosition(float zoom) {
        this.zoom = zoom;
    }
}

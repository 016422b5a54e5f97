// Stands in for AMap's location SDK (com.amap.api.location.AMapLocationListener): receives the
// location client's results.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}

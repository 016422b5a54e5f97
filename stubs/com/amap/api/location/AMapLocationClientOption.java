// Stands in for AMap's location SDK (com.amap.api.location.AMapLocationClientOption): how the
// location client locates.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        /** GPS and network fixes. */
        Hight_Accuracy
    }

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    boolean onceLocation;
    boolean needAddress = true;
    boolean gpsFirst;
    long interval = 2000;

    /**
     * The mode is stored but never read; AMap's mode selects the location sources, with
     * Battery_Saving and Device_Sensors besides Hight_Accuracy.
     */
    public void setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
    }

    /** One result only, or one every interval. */
    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    /** Whether results carry the city. */
    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** Whether a GPS fix is taken before a newer network one. */
    public void setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
    }

    /** Milliseconds between results. */
    public void setInterval(long interval) {
        this.interval = interval;
    }
}

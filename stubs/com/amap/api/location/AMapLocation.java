// Stands in for AMap's location SDK (com.amap.api.location.AMapLocation): one result of the
// location client, a fix with its city, or an error code (0 = success).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;
    private String city = "";
    private String cityCode = "";

    /** A successful result at this fix. */
    AMapLocation(Location fix) {
        super(fix);
        this.errorCode = 0;
    }

    /** A failed result. */
    AMapLocation(int errorCode) {
        super("lbs");
        this.errorCode = errorCode;
    }

    void setCity(String city, String cityCode) {
        this.city = city;
        this.cityCode = cityCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}

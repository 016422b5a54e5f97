// Stands in for AMap's com.amap.api.maps.offlinemap.OfflineMapProvince: a province and its cities.
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince {

    final String name;
    final ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();

    OfflineMapProvince(String name) {
        this.name = name;
    }

    public String getProvinceName() {
        return name;
    }

    public ArrayList<OfflineMapCity> getCityList() {
        return cities;
    }
}

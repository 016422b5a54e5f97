// Stands in for AMap's navigation SDK (com.amap.api.navi.model.AMapNaviCross). The stand-in navigator has
// no such data (it plans straight routes without roads' details), so it never hands one out.
package com.amap.api.navi.model;

public class AMapNaviCross {
}

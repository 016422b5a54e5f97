// Stands in for AMap's navigation SDK (com.autonavi.tbt.TrafficFacilityInfo). The stand-in
// navigator has no traffic facility data, so it never hands one out.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}

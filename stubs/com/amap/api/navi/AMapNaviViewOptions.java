// Stands in for AMap's navigation SDK (com.amap.api.navi.AMapNaviViewOptions): the navigation
// view's settings. The stand-in view (AMapNaviView) follows naviNight (its colours); the others
// belong to the SDK's own controls and layers, which the stand-in does not draw.
package com.amap.api.navi;

public class AMapNaviViewOptions {
    boolean naviNight;
    private boolean autoChangeZoom;
    private boolean trafficLayerEnabled;
    private boolean trafficLine;
    private boolean reCalculateRouteForTrafficJam;
    private boolean reCalculateRouteForYaw;
    private boolean layoutVisible;
    private boolean cameraInfoUpdateEnabled;
    private boolean compassEnabled;
    private boolean monitorCameraEnabled;
    private boolean routeListButtonShow;
    private boolean settingMenuEnabled;
    private boolean trafficBarEnabled;

    public void setNaviNight(boolean naviNight) {
        this.naviNight = naviNight;
    }

    public void setAutoChangeZoom(boolean autoChangeZoom) {
        this.autoChangeZoom = autoChangeZoom;
    }

    public void setTrafficLayerEnabled(boolean enabled) {
        this.trafficLayerEnabled = enabled;
    }

    public void setTrafficLine(boolean trafficLine) {
        this.trafficLine = trafficLine;
    }

    public void setReCalculateRouteForTrafficJam(boolean enabled) {
        this.reCalculateRouteForTrafficJam = enabled;
    }

    public void setReCalculateRouteForYaw(boolean enabled) {
        this.reCalculateRouteForYaw = enabled;
    }

    public void setLayoutVisible(boolean visible) {
        this.layoutVisible = visible;
    }

    public void setCameraInfoUpdateEnabled(boolean enabled) {
        this.cameraInfoUpdateEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
    }

    public void setMonitorCameraEnabled(boolean enabled) {
        this.monitorCameraEnabled = enabled;
    }

    public void setRouteListButtonShow(boolean show) {
        this.routeListButtonShow = show;
    }

    public void setSettingMenuEnabled(boolean enabled) {
        this.settingMenuEnabled = enabled;
    }

    public void setTrafficBarEnabled(boolean enabled) {
        this.trafficBarEnabled = enabled;
    }
}

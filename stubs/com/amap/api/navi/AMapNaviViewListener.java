// Stands in for AMap's navigation SDK (com.amap.api.navi.AMapNaviViewListener): the navigation
// view's callbacks. The stand-in view has no buttons of its own, so only onNaviViewLoaded and
// onLockMap are ever called.
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviSetting();

    void onNaviCancel();

    boolean onNaviBackClick();

    void onNaviMapMode(int mapMode);

    void onNaviTurnClick();

    void onNextRoadClick();

    void onScanViewButtonClick();

    void onLockMap(boolean isLock);

    void onNaviViewLoaded();
}

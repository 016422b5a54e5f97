// Stands in for AMap's map SDK (com.amap.api.maps.AMap): the map controller of a map view. The
// stand-in keeps the camera's zoom for the view that draws the map (com.amap.api.navi.AMapNaviView)
// and takes its screenshots. The stand-in map has no traffic or building layers; their switches
// are only kept.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AMap {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;

    private final View mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float zoom = 15f;
    private boolean trafficEnabled;
    private boolean buildingsShown = true;
    private boolean rendering = true;

    public AMap(View mapView) {
        this.mapView = mapView;
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void showBuildings(boolean show) {
        buildingsShown = show;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(zoom);
    }

    public void moveCamera(CameraUpdate update) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.apply(zoom)));
        mapView.invalidate();
    }

    /**
     * May be called from any thread. On the main thread, while the map renders, the view is drawn
     * into a new bitmap of its size, which is handed to the listener.
     */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int width = mapView.getWidth();
                int height = mapView.getHeight();
                if (!rendering || width == 0 || height == 0) {
                    return;
                }
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mapView.draw(new Canvas(bitmap));
                listener.onMapScreenShot(bitmap);
            }
        });
    }

    /** The map view's renderer runs only between its onResume and onPause. */
    public void setRendering(boolean rendering) {
        this.rendering = rendering;
    }
}

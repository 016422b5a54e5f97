// Stands in for AMap's navigation SDK (com.amap.api.navi.AMapNaviView): the navigation map view.
// AMap's native map renderer cannot be had, so this plain view draws a plain ground, the route the
// navigator (AMapNavi) planned, its end point and the car, following the car at the camera's zoom
// (Web Mercator scale) or, in overview, fitting the whole route.
package com.amap.api.navi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

public class AMapNaviView extends View {
    private static final String KEY_ZOOM = "com.amap.api.navi.AMapNaviView.zoom";
    private static final double EARTH_RADIUS = 6378137;
    private static final int NIGHT_GROUND = 0xFF51656F;
    private static final int DAY_GROUND = 0xFFF2EFE9;
    private static final int ROUTE_COLOR = 0xFF00C853;
    private static final int END_COLOR = 0xFFFF5252;
    private static final int CAR_COLOR = 0xFF2E7DD2;

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AMapNaviViewOptions options = new AMapNaviViewOptions();
    private AMapNaviViewListener listener;
    private boolean lockMode = true;

    public AMapNaviView(Context context) {
        super(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            map.moveCamera(CameraUpdateFactory.zoomTo(savedInstanceState.getFloat(KEY_ZOOM)));
        }
        AMapNavi.getInstance(getContext()).addMapView(this);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNaviViewLoaded();
                }
            }
        });
    }

    public void onResume() {
        map.setRendering(true);
        invalidate();
    }

    public void onPause() {
        map.setRendering(false);
    }

    public void onDestroy() {
        map.setRendering(false);
        AMapNavi.getInstance(getContext()).removeMapView(this);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putFloat(KEY_ZOOM, map.getCameraPosition().zoom);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AMapNavi.getInstance(getContext()).removeMapView(this);
    }

    public AMap getMap() {
        return map;
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        this.options = options;
        invalidate();
    }

    /** Shows the whole route. */
    public void displayOverview() {
        setLockMode(false);
    }

    /** Follows the car again. */
    public void recoverLockMode() {
        setLockMode(true);
    }

    private void setLockMode(boolean lock) {
        lockMode = lock;
        invalidate();
        if (listener != null) {
            listener.onLockMap(lock);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(options.naviNight ? NIGHT_GROUND : DAY_GROUND);
        AMapNavi navi = AMapNavi.getInstance(getContext());
        AMapNaviPath path = navi.getNaviPath();
        if (path == null) {
            return;
        }
        NaviLatLng car = navi.getCarPosition();
        NaviLatLng start = path.getStartPoint();
        NaviLatLng end = path.getEndPoint();
        double centerLat, centerLng, metresPerPixel;
        if (lockMode) {
            centerLat = car.getLatitude();
            centerLng = car.getLongitude();
            metresPerPixel = 2 * Math.PI * EARTH_RADIUS * Math.cos(Math.toRadians(centerLat))
                    / (256 * Math.pow(2, map.getCameraPosition().zoom));
        } else {
            centerLat = (start.getLatitude() + end.getLatitude()) / 2;
            centerLng = (start.getLongitude() + end.getLongitude()) / 2;
            double east = Math.abs(eastOf(end, centerLat, centerLng)) * 2;
            double north = Math.abs(northOf(end, centerLat)) * 2;
            metresPerPixel = Math.max(Math.max(east / (getWidth() * 0.8), north / (getHeight() * 0.8)), 0.1);
        }
        float[] s = toScreen(start, centerLat, centerLng, metresPerPixel);
        float[] e = toScreen(end, centerLat, centerLng, metresPerPixel);
        float[] c = toScreen(car, centerLat, centerLng, metresPerPixel);
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6 * density);
        paint.setColor(ROUTE_COLOR);
        // The route is one straight segment from start to end; AMap's view draws the planned route
        // along its roads.
        canvas.drawLine(s[0], s[1], e[0], e[1], paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(END_COLOR);
        canvas.drawCircle(e[0], e[1], 8 * density, paint);
        paint.setColor(CAR_COLOR);
        canvas.drawCircle(c[0], c[1], 10 * density, paint);
    }

    private float[] toScreen(NaviLatLng point, double centerLat, double centerLng, double metresPerPixel) {
        return new float[]{
                (float) (getWidth() / 2.0 + eastOf(point, centerLat, centerLng) / metresPerPixel),
                (float) (getHeight() / 2.0 - northOf(point, centerLat) / metresPerPixel)};
    }

    private static double eastOf(NaviLatLng point, double centerLat, double centerLng) {
        return Math.toRadians(point.getLongitude() - centerLng) * EARTH_RADIUS * Math.cos(Math.toRadians(centerLat));
    }

    private static double northOf(NaviLatLng point, double centerLat) {
        return Math.toRadians(point.getLatitude() - centerLat) * EARTH_RADIUS;
    }
}

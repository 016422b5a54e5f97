// Stands in for AMap's navigation SDK (com.amap.api.navi.AMapNavi): route planning and turn-by-turn
// guidance. AMap's route servers and native navigator cannot be had, so the stand-in plans a
// straight route from start to end (its length the great-circle distance, its time that length at
// a speed for the strategy), moves along it at the emulator speed in emulated navigation, and
// follows the device's location fixes (Android's LocationManager) in GPS navigation. Callbacks
// come on the main thread after the call that caused them has returned.
package com.amap.api.navi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapNavi {
    public static final int DrivingDefault = 0;
    public static final int DrivingSaveMoney = 1;
    public static final int DrivingShortDistance = 2;
    public static final int DrivingNoExpressways = 3;
    public static final int DrivingFastestTime = 4;
    public static final int DrivingAvoidCongestion = 5;

    public static final int GPSNaviMode = 1;
    public static final int EmulatorNaviMode = 2;

    private static final int NOT_NAVIGATING = 0;
    /** The next action on a straight route: arriving (index 15 of the app's action names). */
    private static final int ICON_ARRIVE = 15;
    private static final int NAVI_TEXT = 1;
    private static final double EARTH_RADIUS = 6371000;
    /** A fix farther than this from the route counts as leaving it (yaw). */
    private static final double YAW_METRES = 50;
    /** A fix nearer than this to the destination counts as arriving. */
    private static final double ARRIVE_METRES = 20;
    /** Remaining distances (longest first) at whose passing the arrival is announced. */
    private static final int[] ANNOUNCE_METRES = {2000, 1000, 500, 200};
    private static final long EMULATOR_STEP_MS = 1000;
    private static final String UNNAMED_ROAD = "无名道路";

    private static AMapNavi instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    private final List<View> mapViews = new ArrayList<View>();
    private AMapNaviPath path;
    private int strategy;
    private int naviMode = NOT_NAVIGATING;
    private int emulatorSpeed = 60;
    /** Metres along the route driven in emulated navigation. */
    private double travelled;
    private NaviLatLng car;
    private int announced;
    private boolean yawReported;
    private boolean gpsStarted;
    private Location lastFix;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            notifyGpsStatus(true);
        }

        @Override
        public void onProviderDisabled(String provider) {
            notifyGpsStatus(false);
        }
    };

    private final Runnable emulatorStep = new Runnable() {
        @Override
        public void run() {
            travelled = Math.min(path.getAllLength(), travelled + emulatorSpeed / 3.6 * EMULATOR_STEP_MS / 1000);
            car = pointAt(travelled / Math.max(1, path.getAllLength()));
            int remaining = path.getAllLength() - (int) travelled;
            update(car, emulatorSpeed, remaining);
            if (remaining <= 0) {
                arrive();
            } else {
                handler.postDelayed(this, EMULATOR_STEP_MS);
            }
        }
    };

    private AMapNavi(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi(context);
        }
        return instance;
    }

    public void setAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /** Asks Android for GPS fixes; false if no location provider takes the request. */
    public boolean startGPS(long interval, int distance) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (gpsStarted) {
            manager.removeUpdates(gpsListener);
        }
        gpsStarted = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.getAllProviders().contains(provider)) {
                try {
                    manager.requestLocationUpdates(provider, interval, distance, gpsListener, Looper.getMainLooper());
                    gpsStarted = true;
                } catch (SecurityException e) {
                    // no location permission: this provider gives nothing
                }
            }
        }
        return gpsStarted;
    }

    public void stopGPS() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(gpsListener);
        gpsStarted = false;
    }

    /**
     * Plans a straight route from the first start point to the last end point (way points are not
     * visited). False, with no callback, if a point is missing or not a coordinate.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            return false;
        }
        NaviLatLng start = from.get(0);
        NaviLatLng end = to.get(to.size() - 1);
        if (start == null || end == null || !isCoordinate(start) || !isCoordinate(end)) {
            return false;
        }
        plan(new NaviLatLng(start.getLatitude(), start.getLongitude()),
                new NaviLatLng(end.getLatitude(), end.getLongitude()), strategy);
        return true;
    }

    /** Plans again from where the car is to the same destination. */
    public boolean reCalculateRoute(int strategy) {
        if (path == null) {
            return false;
        }
        NaviLatLng from = getCarPosition();
        plan(new NaviLatLng(from.getLatitude(), from.getLongitude()), path.getEndPoint(), strategy);
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return path;
    }

    /** Speed of emulated navigation, km/h. */
    public void setEmulatorNaviSpeed(int speed) {
        emulatorSpeed = speed;
    }

    public boolean startNavi(final int mode) {
        if (path == null || (mode != GPSNaviMode && mode != EmulatorNaviMode)) {
            return false;
        }
        stopNavi();
        naviMode = mode;
        travelled = 0;
        car = path.getStartPoint();
        // Marks at or beyond the route's whole length are not announced.
        announced = 0;
        while (announced < ANNOUNCE_METRES.length && path.getAllLength() <= ANNOUNCE_METRES[announced]) {
            announced++;
        }
        yawReported = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (naviMode != mode) {
                    return;
                }
                for (AMapNaviListener listener : listeners()) {
                    listener.onStartNavi(mode);
                }
                speak("开始导航，沿" + path.getRoadName() + "行驶，全程" + distanceText(path.getAllLength())
                        + "，大约需要" + (path.getAllTime() + 59) / 60 + "分钟");
                if (mode == EmulatorNaviMode) {
                    update(car, emulatorSpeed, path.getAllLength());
                    handler.postDelayed(emulatorStep, EMULATOR_STEP_MS);
                } else if (lastFix != null) {
                    onFix(lastFix);
                }
            }
        });
        return true;
    }

    public void stopNavi() {
        naviMode = NOT_NAVIGATING;
        handler.removeCallbacks(emulatorStep);
    }

    /** Where the car is last known (emulated or fixed), else the route's start. */
    NaviLatLng getCarPosition() {
        return car != null ? car : path.getStartPoint();
    }

    void addMapView(View view) {
        if (!mapViews.contains(view)) {
            mapViews.add(view);
        }
    }

    void removeMapView(View view) {
        mapViews.remove(view);
    }

    private void plan(final NaviLatLng start, final NaviLatLng end, final int strategy) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int length = (int) Math.round(distance(start, end));
                int time = (int) Math.round(length / (speedKmh(strategy) / 3.6));
                stopNavi();
                AMapNavi.this.strategy = strategy;
                path = new AMapNaviPath(start, end, roadName(start), length, time);
                invalidateMapViews();
                for (AMapNaviListener listener : listeners()) {
                    listener.onCalculateRouteSuccess();
                }
            }
        });
    }

    private void onFix(Location location) {
        lastFix = location;
        NaviLatLng here = new NaviLatLng(location.getLatitude(), location.getLongitude());
        float speed = location.getSpeed() * 3.6f;
        if (naviMode != EmulatorNaviMode) {
            car = here;
        }
        if (naviMode == GPSNaviMode) {
            int remaining = (int) Math.round(distance(here, path.getEndPoint()));
            update(here, speed, remaining);
            if (remaining < ARRIVE_METRES) {
                arrive();
            } else if (!yawReported && offRoute(here) > YAW_METRES) {
                // Here the listeners hear of the yaw only once per navigation, and no new route is
                // planned; AMap's navigator plans the route again by itself after a yaw.
                yawReported = true;
                for (AMapNaviListener listener : listeners()) {
                    listener.onReCalculateRouteForYaw();
                }
            }
        } else if (naviMode == NOT_NAVIGATING) {
            for (AMapNaviListener listener : listeners()) {
                listener.onLocationChange(new AMapNaviLocation(here, speed));
            }
        }
    }

    private void update(NaviLatLng position, float speedKmh, int remaining) {
        remaining = Math.max(0, remaining);
        int time = (int) Math.round(remaining / (speedKmh(strategy) / 3.6));
        NaviLatLng coord = new NaviLatLng(position.getLatitude(), position.getLongitude());
        NaviInfo info = new NaviInfo(path.getRoadName(), ICON_ARRIVE, remaining, remaining, time, coord);
        for (AMapNaviListener listener : listeners()) {
            listener.onNaviInfoUpdate(info);
        }
        for (AMapNaviListener listener : listeners()) {
            listener.onLocationChange(new AMapNaviLocation(coord, speedKmh));
        }
        int passed = announced;
        while (announced < ANNOUNCE_METRES.length && remaining <= ANNOUNCE_METRES[announced]) {
            announced++;
        }
        if (announced > passed && remaining > 0) {
            speak("前方" + distanceText(remaining) + "到达目的地");
        }
        invalidateMapViews();
    }

    private void arrive() {
        int mode = naviMode;
        stopNavi();
        for (AMapNaviListener listener : listeners()) {
            listener.onArriveDestination();
        }
        if (mode == EmulatorNaviMode) {
            for (AMapNaviListener listener : listeners()) {
                listener.onEndEmulatorNavi();
            }
        }
    }

    private void speak(String text) {
        for (AMapNaviListener listener : listeners()) {
            listener.onGetNavigationText(NAVI_TEXT, text);
        }
    }

    private void notifyGpsStatus(boolean enabled) {
        for (AMapNaviListener listener : listeners()) {
            listener.onGpsOpenStatus(enabled);
        }
    }

    private List<AMapNaviListener> listeners() {
        return new ArrayList<AMapNaviListener>(listeners);
    }

    private void invalidateMapViews() {
        for (View view : mapViews) {
            view.invalidate();
        }
    }

    /** The point at this fraction of the straight route. */
    private NaviLatLng pointAt(double fraction) {
        NaviLatLng s = path.getStartPoint();
        NaviLatLng e = path.getEndPoint();
        return new NaviLatLng(s.getLatitude() + (e.getLatitude() - s.getLatitude()) * fraction,
                s.getLongitude() + (e.getLongitude() - s.getLongitude()) * fraction);
    }

    /** Metres from the point to the route's line (a local flat projection around the start). */
    private double offRoute(NaviLatLng point) {
        NaviLatLng s = path.getStartPoint();
        NaviLatLng e = path.getEndPoint();
        double cos = Math.cos(Math.toRadians(s.getLatitude()));
        double ex = Math.toRadians(e.getLongitude() - s.getLongitude()) * cos * EARTH_RADIUS;
        double ey = Math.toRadians(e.getLatitude() - s.getLatitude()) * EARTH_RADIUS;
        double px = Math.toRadians(point.getLongitude() - s.getLongitude()) * cos * EARTH_RADIUS;
        double py = Math.toRadians(point.getLatitude() - s.getLatitude()) * EARTH_RADIUS;
        double lengthSquared = ex * ex + ey * ey;
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, (px * ex + py * ey) / lengthSquared));
        return Math.hypot(px - t * ex, py - t * ey);
    }

    /** Great-circle distance in metres (haversine). */
    private static double distance(NaviLatLng a, NaviLatLng b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The average speed a route of this strategy is planned at, km/h. */
    private static double speedKmh(int strategy) {
        switch (strategy) {
            case DrivingFastestTime:
                return 60;
            case DrivingAvoidCongestion:
                return 55;
            case DrivingNoExpressways:
            case DrivingSaveMoney:
                return 40;
            case DrivingShortDistance:
                return 45;
            default:
                return 50;
        }
    }

    private static boolean isCoordinate(NaviLatLng point) {
        return Math.abs(point.getLatitude()) <= 90 && Math.abs(point.getLongitude()) <= 180;
    }

    private static String distanceText(int metres) {
        if (metres < 1000) {
            return metres + "米";
        }
        return String.format(Locale.CHINA, "%.1f公里", metres / 1000.0);
    }

    /** The road at the start, as Android's Geocoder names it. */
    private String roadName(NaviLatLng point) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(point.getLatitude(), point.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getThoroughfare() != null) {
                return addresses.get(0).getThoroughfare();
            }
        } catch (java.io.IOException e) {
            // no geocoding service: the road stays unnamed
        }
        return UNNAMED_ROAD;
    }
}

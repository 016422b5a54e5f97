// Stands in for AMap's location SDK (com.amap.api.location.AMapLocationClient). AMap's location
// servers and key cannot be had, so the fix comes from Android's LocationManager (GPS and network
// providers) and the city from Android's Geocoder, its city code from the stand-in data file
// amap/pois.csv. Results come on the main thread, the first right after startLocation returns,
// then one each interval; without a fix the result carries a non-zero error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    /** The error code of a result without a fix. */
    private static final int ERROR_NO_FIX = 12;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private Location gpsFix;
    private Location networkFix;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                gpsFix = location;
            } else {
                networkFix = location;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.onceLocation) {
                stopLocation();
            } else {
                handler.postDelayed(this, option.interval);
            }
            if (listener != null) {
                listener.onLocationChanged(result());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Starts locating; a client already locating goes on with its schedule and the new option. */
    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                try {
                    manager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // no location permission: this provider gives nothing
                }
            }
        }
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation result() {
        Location gps = newer(gpsFix, lastKnown(LocationManager.GPS_PROVIDER));
        Location network = newer(networkFix, lastKnown(LocationManager.NETWORK_PROVIDER));
        Location fix = option.gpsFirst && gps != null ? gps : newer(gps, network);
        if (fix == null) {
            return new AMapLocation(ERROR_NO_FIX);
        }
        AMapLocation location = new AMapLocation(fix);
        if (option.needAddress) {
            String city = city(fix);
            location.setCity(city, cityCode(city));
        }
        return location;
    }

    private Location lastKnown(String provider) {
        try {
            return manager.isProviderEnabled(provider) ? manager.getLastKnownLocation(provider) : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    private static Location newer(Location a, Location b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return a.getTime() >= b.getTime() ? a : b;
    }

    /** The city Android's Geocoder names for the fix, or "" if it knows none. */
    private String city(Location fix) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                return addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            // no geocoding service: no city
        }
        return "";
    }

    /** The city's code from the data file (lines of city,citycode,...), or "" if it lists none. */
    private static String cityCode(String city) {
        InputStream in = city.isEmpty() ? null
                : AMapLocationClient.class.getClassLoader().getResourceAsStream("amap/pois.csv");
        if (in == null) {
            return "";
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(",");
                if (fields[0].replaceFirst("市$", "").equals(city.replaceFirst("市$", ""))) {
                    return fields[1];
                }
            }
        } catch (IOException e) {
            // an unreadable file lists no city
        }
        return "";
    }
}

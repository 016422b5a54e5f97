/*
 * Switches the phone between its Wi-Fi hotspot and ordinary Wi-Fi. startAWifiHot turns client
 * Wi-Fi off, builds a WPA-PSK configuration with the given name and the fixed ConsUtil.PASSWORD,
 * and enables the access point. closeAWifiHot turns the access point off, and openWifi brings
 * client Wi-Fi back. All hotspot changes go through one reflective call, whose outcome callers get
 * as a plain boolean.
 */
package com.ralsaza.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.ralsaza.util.ConsUtil;

import java.lang.reflect.Method;

/**
 * The phone's Wi-Fi hotspot that the HUD joins. The hotspot switch is WifiManager's hidden
 * setWifiApEnabled; where the system has none or refuses it, the failure is logged.
 */
public class WifiHotManager {
    private static final String TAG = "WifiHotManager";
    private static WifiHotManager instance;
    private final WifiManager mWifiManager;

    private WifiHotManager(Context context) {
        // Taking the WifiManager from the application context keeps this singleton from tying
        // itself to an activity.
        mWifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiHotManager getInstance(Context context) {
        if (instance == null) {
            instance = new WifiHotManager(context);
        }
        return instance;
    }

    /**
     * Opens a WPA2 hotspot with this name and ConsUtil.PASSWORD; Wi-Fi is turned off first, as
     * the two cannot run together.
     */
    public boolean startAWifiHot(String wifiName) {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = wifiName;
        config.preSharedKey = ConsUtil.PASSWORD;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        return setWifiApEnabled(config, true);
    }

    public boolean closeAWifiHot() {
        return setWifiApEnabled(null, false);
    }

    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    private boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        try {
            // The method is looked up on every call by its name and exact parameter types. A
            // missing method, or any exception the target throws (which arrives wrapped in
            // InvocationTargetException), ends in the catch and returns false instead of
            // propagating.
            Method method = mWifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            return (Boolean) method.invoke(mWifiManager, config, enabled);
        } catch (Exception e) {
            Log.e(TAG, "hotspot " + (enabled ? "on" : "off") + " failed: " + e);
            return false;
        }
    }
}

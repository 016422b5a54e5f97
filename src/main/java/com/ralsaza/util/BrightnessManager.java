/*
 * Reads and writes the screen brightness mode and level in Settings.System through the context's
 * ContentResolver. Every call goes straight to the settings, with no cached value. Level writes
 * are clamped to 0–255, and increaseBrightness and downBrightness move the current level by one
 * step of 25.
 */
package com.ralsaza.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * The screen brightness and its auto mode, kept in Settings.System.
 */
public class BrightnessManager {
    private static final int MIN = 0;
    private static final int MAX = 255;
    /* one voice step */
    private static final int STEP = 25;

    private final ContentResolver mResolver;

    private BrightnessManager(Context context) {
        mResolver = context.getContentResolver();
    }

    /**
     * Returns a new instance on each call; it is not a singleton.
     */
    public static BrightnessManager init(Context context) {
        return new BrightnessManager(context);
    }

    public boolean isAutoBrightness() {
        // A missing mode setting counts as manual.
        return Settings.System.getInt(mResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public void startAutoBrightness() {
        Settings.System.putInt(mResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public void stopAutoBrightness() {
        Settings.System.putInt(mResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * 0-255; the middle when the system has no value yet.
     */
    public int getScreenBrightness() {
        return Settings.System.getInt(mResolver, Settings.System.SCREEN_BRIGHTNESS, MAX / 2);
    }

    public void saveBrightness(int brightness) {
        // Clamped: 240 + 25 = 265 is stored as 255, and 10 - 25 = -15 is stored as 0.
        Settings.System.putInt(mResolver, Settings.System.SCREEN_BRIGHTNESS,
                Math.max(MIN, Math.min(MAX, brightness)));
    }

    public void increaseBrightness() {
        // Reads the stored level, then writes it back one step higher; the defaulted 127 is used
        // when no level is stored.
        saveBrightness(getScreenBrightness() + STEP);
    }

    public void downBrightness() {
        saveBrightness(getScreenBrightness() - STEP);
    }
}

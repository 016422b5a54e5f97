/*
 * Checks whether location is on and helps the user switch it on. isOPen asks LocationManager about
 * the GPS and network providers. openGpsSetting opens the location settings screen, or the general
 * settings screen when no activity handles the first.
 */
package com.ralsaza.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * 定位开关工具类
 */
public class GPSManager {

	/**
	 * 定位是否打开：GPS 或网络定位任一打开即可
	 */
	public static boolean isOPen(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * 打开系统的定位设置，没有该界面时打开系统设置
	 */
	public static void openGpsSetting(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// A context that is not an Activity, such as a service, must add FLAG_ACTIVITY_NEW_TASK,
		// or startActivity fails.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setAction(Settings.ACTION_SETTINGS);
			context.startActivity(intent);
		}
	}
}

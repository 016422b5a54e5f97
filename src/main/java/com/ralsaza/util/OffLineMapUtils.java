/*
 * Returns the amapsdk/offlineMap folder path on external storage, ending in a slash and creating
 * missing folders, or an empty string when storage is not mounted.
 */
package com.ralsaza.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class OffLineMapUtils {
	public static String getSdCacheDir(Context context) { 
		String dir = ""; 
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
			File fExternalStorageDirectory = Environment.getExternalStorageDirectory(); 
			File autonaviDir = new File(fExternalStorageDirectory, "amapsdk"); 
			if (!autonaviDir.exists()) { 
				autonaviDir.mkdir(); 
			} 
			File minimapDir = new File(autonaviDir, "offlineMap"); 
			if (!minimapDir.exists()) { 
				minimapDir.mkdir(); 
			} 
			dir = minimapDir.toString() + "/"; 
		} 

		return dir; 
	}
}

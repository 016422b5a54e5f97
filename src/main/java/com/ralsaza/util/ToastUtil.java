/*
 * Static helpers that show a Toast with either a message string or a string resource id, for a
 * short or long duration; each call builds and shows a new Toast.
 */
package com.ralsaza.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类
 */
public class ToastUtil {

	public static void showShort(final Context context,final String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void showLong(final Context context,final String msg){
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	public static void showShort(final Context context,final int resId){
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
	
	public static void showLong(final Context context,final int resId){
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
	
}

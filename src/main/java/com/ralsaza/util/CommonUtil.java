/*
 * Static helpers convert between dp and pixels, copy part of a byte array, compare dotted version
 * strings, and save, raise and restore the music and ring stream volumes through AudioManager. The
 * volume methods share the static int fields below. A save method records the current level, a set
 * method changes it, and the matching restore method writes the recorded level back, so the save
 * must run first.
 */
package com.ralsaza.util;

import android.content.Context;
import android.media.AudioManager;

public class CommonUtil {

	/*存储用户设置的导航声音大小*/
	public static int userCustomVolume = 0;
	/*存储用户设置的手机声音大小*/
	public static int userPhoneCustomVolume = 0;
	/*从软件最大音量中减去的值*/
	public static int maxminusVolume = 0;

	public static int dip2px(Context context, float dpValue) {
		final float scale = getDensity(context);
		// Adding 0.5 before truncating rounds positive results to the nearest integer; with
		// density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, so 21 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = getDensity(context);
		return (int) (pxValue / scale + 0.5f);
	}

	/*设置软件为最大音量*/
	public static void setMaxVolume(Context context){
		setSpeakerphoneOn(context,true);
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Sets music to its maximum minus maxminusVolume with flags 0, so no volume UI appears;
		// with a maximum of 15 and maxminusVolume 0 it sets 15.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)-maxminusVolume,0);
	}
	/*保存用户自定义的音量大小*/
	public static void saveCustomVolume(Context context){
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		userCustomVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	/*恢复自定义音量*/
	public static void restoreCustomVolume(Context context){
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// If saveCustomVolume never ran, userCustomVolume is still 0 and this silences the music
		// stream.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,userCustomVolume,0);
	}
	/*设置手机为最低音量*/	
	public static void setPhoneMinVolume(Context context){
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_RING,0,0);
	}

	/*保存用户自定义的音量大小*/
	public static void savePhoneCustomVolume(Context context){
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		userPhoneCustomVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
	}
	/*恢复用户自定义的音量*/
	public static void restorePhoneCustomVolume(Context context){
		// A saved level of 0 is treated as nothing saved, so a ring volume that really was zero is
		// never written back.
		if(userPhoneCustomVolume!=0){
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(AudioManager.STREAM_RING,userPhoneCustomVolume,0);
		}
	}

	/**
	 * 截取部分bytes数据
	 * 
	 * @param src
	 *            bytes数据
	 * @param begin
	 *            开始位置
	 * @param count
	 *            截取长度
	 * @return
	 */
	public static byte[] subBytes(byte[] src, int begin, int count) {
		// Copies src[begin] through src[begin + count - 1]; count 0 gives an empty array, and a
		// range past the end of src throws ArrayIndexOutOfBoundsException.
		byte[] bs = new byte[count];
		for (int i = begin; i < begin + count; i++)
			bs[i - begin] = src[i];
		return bs;
	}

	/*
	 * 判断版本号,是否需要升级
	 */
	public static boolean isUpdateForVersion(String newVersion,
			String indexVersion) {
		// Only newVersion is checked for empty, null or the text "null". Parts are compared left
		// to right as integers, so "1.10" is newer than "1.9", and a non-numeric part makes
		// Integer.parseInt throw.
		if ("".equals(newVersion) || null == newVersion
				|| "null".equals(newVersion)) {
			return false;
		}
		String[] newNums = newVersion.split("\\.");
		String[] indexNums = indexVersion.split("\\.");
		if (newNums.length > indexNums.length) {
			// [1.1.1] [*.*]
			for (int i = 0; i < indexNums.length; i++) {
				if (Integer.parseInt(newNums[i]) > Integer
						.parseInt(indexNums[i])) {
					return true;
				}
				if (Integer.parseInt(newNums[i]) < Integer
						.parseInt(indexNums[i])) {
					return false;
				}
			}
			// Every shared part is equal but newVersion has more parts, as with "1.2.1" against
			// "1.2", so this counts as an update.
			return true;
		} else if (newNums.length <= indexNums.length) {
			for (int i = 0; i < newNums.length; i++) {
				if (Integer.parseInt(newNums[i]) > Integer
						.parseInt(indexNums[i])) {
					return true;
				}
				if (Integer.parseInt(newNums[i]) < Integer
						.parseInt(indexNums[i])) {
					return false;
				}
			}
		}
		// Reached when every compared part matches and newVersion has no extra parts, so "1.2"
		// against "1.2.0", or against itself, is not an update.
		return false;
	}
	public static void setSpeakerphoneOn(Context context, boolean isSpeakerphoneOn) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(isSpeakerphoneOn);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
}

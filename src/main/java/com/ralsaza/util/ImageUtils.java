/*
 * Bitmap helpers. processMapBitmap passes every pixel, row by row, through ImageData.replaceColor
 * and returns the bitmap that ImageData builds. readDrawable loads a resource as a BitmapDrawable.
 */
package com.ralsaza.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 图片处理工具类
 */
public class ImageUtils {

	/**
	 * 处理地图截图：ImageData 列出的地图颜色变为黑色（抬头显示时不发光），其余像素颜色不变。
	 * The map bitmap is recycled by ImageData.getBitmap; the returned bitmap is a new one.
	 */
	public static Bitmap processMapBitmap(Bitmap mapBitmap) {
		ImageData imageData = new ImageData(mapBitmap);
		for (int y = 0; y < imageData.height; y++) {
			for (int x = 0; x < imageData.width; x++) {
				imageData.replaceColor(x, y);
			}
		}
		return imageData.getBitmap();
	}

	/**
	 * 读取图片资源
	 */
	public static BitmapDrawable readDrawable(Context context, int resId) {
		// The cast throws ClassCastException when the resource is not a bitmap, for example a
		// shape or vector drawable.
		return (BitmapDrawable) context.getResources().getDrawable(resId);
	}
}

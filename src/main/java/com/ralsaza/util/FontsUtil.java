/*
 * A stateless singleton that hands out new TypefaceSpans: monospace for numbers and sans-serif for
 * unit letters. Callers attach each span to their own text.
 */
package com.ralsaza.util;

import android.content.Context;
import android.text.style.TypefaceSpan;

/**
 * 导航数字和单位的字体，使用系统字体族（不带字体文件）
 */
public class FontsUtil {

	private static FontsUtil instance;

	private FontsUtil() {
	}

	/**
	 * The context is neither stored nor used; the lock only guards the first creation.
	 */
	public static synchronized FontsUtil getInstance(Context context) {
		if (instance == null) {
			instance = new FontsUtil();
		}
		return instance;
	}

	/**
	 * 数字的字体：等宽，数字变化时宽度不跳动。
	 * A new span on every call: one span set twice on a text would move, not repeat.
	 */
	public TypefaceSpan getMyNumTypefaceSpan() {
		return new TypefaceSpan("monospace");
	}

	/**
	 * 单位字母（m、km、h、km/h）的字体
	 */
	public TypefaceSpan getMyCharTypefaceSpan() {
		return new TypefaceSpan("sans-serif");
	}
}

/*
 * Holds request codes, download, purchase and update-check addresses, and minimum and maximum
 * bounds for awake and command values, all as mutable static fields with no logic.
 */
package com.ralsaza.util;

public class Const {
	public static int REQ_REPLY = 1;
	public static int REQ_CHOSE_PERSON = 2;
	public static String DOWNLOAD_URL = "http://file.hud-vendor.example/hud_download.php";
	public static String BUY_URL = "http://www.hud-vendor.example/mall_1.html"; // 购买地址
	public static String CHECK_UPDATE_URL = "http://file.hud-vendor.example/hud/version.txt";
	public static int AwakeMAX = 60;
	public static int AwakeMIN = -20;
	public static int CommandMAX = 100;
	public static int CommandMIN = 0;

}

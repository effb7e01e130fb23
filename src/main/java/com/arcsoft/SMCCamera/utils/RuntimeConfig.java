/*
 * Mutable static settings shared across the app; LogUtils copies DEBUG once when it loads.
 */
package com.arcsoft.SMCCamera.utils;

public class RuntimeConfig {

	public static boolean 	DEBUG = false;
	
	public static long PRESERVERED_SPACE =  20*1024L;
	public static int QUALITY = 0;
	public static MSize CAMERA_SIZE = null;

	public static boolean IS_SHOW_WATER_MASK = false;
}

package com.arcsoft.SMCCamera.utils;

import android.os.Build;
import android.os.Environment;

public class Constants {

	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();
	public static final String DEFAULT_SAVE_VIDEO_DIR_PATH = SDCARD_PATH + "/SMCCamera";

	/** Set from the starting intent: the longest recording in ms, and the asset path of the UI font. */
	public static int VIDEO_MAX_TIME_INTERVAL = 18 * 1000;
	public static String APP_FONT_PATH = null;

	@SuppressWarnings("deprecation")
	public static final String CPU_ABI = Build.CPU_ABI;
	public static final String CPU_X86 = "x86";

	/** {implementer, architecture, variant, part, revision, cpu type}; type 8: Exynos 5410 (Cortex-A15) of the GT-I9500. */
	public static final int[][] ARRAY_SUPPORTED_CPU_TYPE = { { 0x41, 7, 0x2, 0xc0f, 3, 8 } };

	/** Watermark shown after a 10 s press on the capture button: a PNG, Base64. */
	public static final String swatermark = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAQCAYAAABQrvyxAAAAKklEQVR42u3PMQ0AAAgDsPlXgdPhgY+kRwU0beezCAgICAgICAgICAhcLUSK15dyiuuSAAAAAElFTkSuQmCC";
}

/*
 * Static helpers around the deprecated android.hardware.Camera API: counting cameras, opening one
 * by facing, choosing a preview size, checking autofocus support and naming a video output file.
 * The open helpers scan camera ids in order and open the first one whose facing matches. The
 * caller owns the Camera that is returned and must release it.
 */
package com.arcsoft.SMCCamera.utils;

import android.hardware.Camera;

import java.io.File;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraHelper {

	public static int getCameraNum() {
		return Camera.getNumberOfCameras();
	}

	public static Camera getDefaultFrontFacingCameraInstance() {
		return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	public static Camera getDefaultBackFacingCameraInstance() {
		return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	/**
	 * 打开第一个朝向为facing的摄像头，没有时返回null
	 */
	private static Camera getDefaultCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Camera ids run from 0 to getNumberOfCameras()-1, and the single CameraInfo is refilled
		// on each pass.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return Camera.open(i);
			}
		}
		return null;
	}

	/**
	 * 宽高比与w/h相差不超过0.1、高度最接近h的预览尺寸；没有时取高度最接近的
	 */
	public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		if (sizes == null) {
			return null;
		}
		double targetRatio = (double) w / h;
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			// For a target of 1280 by 720 (ratio 1.78), 1920x1080 qualifies with a height gap of
			// 360, and 1280x720 then replaces it with a gap of 0. 640x480 (ratio 1.33) is rejected
			// in this pass.
			if (Math.abs(ratio - targetRatio) <= 0.1 && Math.abs(size.height - h) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - h);
			}
		}
		// minDiff is still Double.MAX_VALUE here, so the first size is taken and then improved by
		// height alone. An empty list returns null.
		if (optimalSize == null) {
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - h) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - h);
				}
			}
		}
		return optimalSize;
	}

	public static boolean isSupportAutoFocusMode(Camera camera) {
		List<String> modes = camera.getParameters().getSupportedFocusModes();
		return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
	}

	/**
	 * 在dir下新建输出文件名，type为2时是视频: VID_时间_宽x高.mp4；其它type返回null
	 */
	public static File getOutputMediaFile(String dir, int type, int width, int height) {
		File mediaStorageDir = new File(dir);
		// A missing directory that cannot be created gives null even before type is checked.
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			return null;
		}
		if (type != 2) {
			return null;
		}
		// The name comes from the current milliseconds and the size, e.g.
		// VID_<millis>_1280x720.mp4 for 1280 by 720.
		return new File(mediaStorageDir, "VID_" + System.currentTimeMillis() + "_" + width + "x" + height + ".mp4");
	}
}

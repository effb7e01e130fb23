/*
 * Box-blurs a bitmap on the CPU: the pixels are copied into an int array, averaged along rows and
 * then along columns within radius r, and written into a new ARGB_8888 bitmap, leaving the input
 * unchanged.
 */
package com.seltetec.nfmedia.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片模糊处理（均值模糊，横向、纵向各一遍）。
 */
public class BitmapBlurUtil {

	public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
		// The radius is rounded and kept at 1 or more; for example, 2.4 gives r = 2, a 5-pixel
		// window.
		int w = bitmap.getWidth(), h = bitmap.getHeight(), r = Math.max(1, Math.round(radius));
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		pix = blur(blur(pix, w, h, r, 1, w), w, h, r, w, 1);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pix, 0, w, 0, 0, w, h);
		return out;
	}

	// step: distance between neighbours along the blur line; line: distance between lines
	private static int[] blur(int[] src, int w, int h, int r, int step, int line) {
		int[] dst = new int[src.length];
		int len = step == 1 ? w : h, lines = step == 1 ? h : w;
		for (int l = 0; l < lines; l++) {
			int base = l * line;
			for (int i = 0; i < len; i++) {
				int a = 0, rr = 0, g = 0, b = 0, n = 0;
				// Near an edge the window is clipped, so n counts only real neighbours; for
				// example, r = 2 at i = 0 averages 3 pixels.
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
					int c = src[base + k * step];
					a += c >>> 24; rr += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
				}
				dst[base + i * step] = (a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return dst;
	}
}

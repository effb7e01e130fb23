/*
 * Bitmap helpers for decoding files and resources at a power-of-two sample size, scaling, JPEG
 * compression to a byte limit, activity screenshots, solid-colour bitmaps and clearing a rectangle
 * to transparent. Both decode methods first read only the image bounds, then choose inSampleSize
 * from them, and then decode a second time. Recycling is done only on bitmaps that are non-null
 * and not yet recycled.
 */
package com.seltetec.common.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * 释放ImageView显示的图片
	 */
	public static void recycleImageViewBitmap(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		// The view is cleared before recycling, so it never draws a recycled bitmap; a Drawable of
		// any other type is left untouched.
		imageView.setImageDrawable(null);
		if (drawable instanceof BitmapDrawable) {
			recycleBitmap(((BitmapDrawable) drawable).getBitmap());
		}
	}

	/**
	 * 按不超过maxWidth x maxHeight的大小解码图片文件
	 */
	public static Bitmap createBitmap(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass decodes no pixels and only fills outWidth and outHeight.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = getSampleSize(options, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 解码资源图片并缩放到targetWidth x targetHeight
	 */
	public static Bitmap createBitmap(Resources res, int resId, int targetWidth, int targetHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = getSampleSize(options, targetWidth, targetHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
		// 0 x 0 (as GuidePageActivity passes) keeps the decoded size
		return bitmap == null || targetWidth <= 0 || targetHeight <= 0 ? bitmap : getScaledBitmap(bitmap, targetWidth, targetHeight);
	}

	private static int getSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
		int sampleSize = 1;
		// Doubles the sample size while halving the image once more would still leave either side
		// at or above the limit. For example, 4000x3000 with a limit of 1000x1000 goes 1→2
		// (2000≥1000), then 2→4 (1000≥1000), then stops (500 and 375), so it decodes at 1000x750.
		// A limit of 0 or less gives 1.
		while (maxWidth > 0 && maxHeight > 0
				&& (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight)) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	public static Bitmap getScaledBitmap(Bitmap bitmap, int width, int height) {
		// Filtering is on, and the aspect ratio is not kept when width and height do not match it.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * JPEG压缩，逐步降低质量直到不超过maxBytes(最低质量10)
	 */
	public static byte[] getScaledBitmap2Byte(Bitmap bitmap, int maxBytes) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps 100, 90 and so on down to 10, so there are at most ten compressions; if 10
		// is still too large, the result exceeds maxBytes.
		while (out.size() > maxBytes && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

	/**
	 * 当前界面的截图
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// The view must already be laid out, because createBitmap throws when the width or height
		// is 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@SuppressWarnings("deprecation")
	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/**
	 * width x height的纯色图片
	 */
	public static Bitmap createRectBitmap(int width, int height, int alpha, int r, int g, int b) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.argb(alpha, r, g, b));
		return bitmap;
	}

	/**
	 * 在图片上挖出一块透明区域(从left,top起，width x height)
	 */
	public static Bitmap getNoMaskBitmap(Bitmap bitmap, int width, int height, int left, int top) {
		// An immutable input is copied and left unchanged; a mutable one is changed in place and
		// returned.
		Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		// CLEAR sets every covered pixel to fully transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		new Canvas(result).drawRect(left, top, left + width, top + height, paint);
		return result;
	}
}

/*
 * Adds three bitmap helpers to the common library's: JPEG encoding to single-line Base64 text,
 * JPEG saving to a file path, and redrawing a drawable at a given size clipped to an oval mask.
 * The rounding works in two passes, drawing the drawable into one bitmap and then compositing it
 * through a round-rect mask into a second.
 */
package com.seltetec.nfmedia.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** Bitmap helpers of the current generation, over the common library's. */
public class BitmapUtils extends com.seltetec.common.utils.BitmapUtils {

	public static String encode2base64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 gives the least loss; JPEG keeps no alpha channel, so transparency is not
		// preserved.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// NO_WRAP leaves out line breaks, so the text can be placed in a JSON field or URL
		// parameter as it is.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	public static void saveBitmap2file(Bitmap bitmap, String path) throws FileNotFoundException {
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			// A close failure is only logged, so the caller is not told that the file may be
			// incomplete.
			out.close();
		} catch (IOException e) {
			LogUtil.e("saveBitmap2file: " + e);
		}
	}

	/** The drawable drawn at width x height with rounded (round) corners. */
	public static Drawable zoomRoundedCornerDrawable(Drawable drawable, int width, int height) {
		// The drawable is stretched to exactly width x height in this first pass, whatever its own
		// size.
		Bitmap src = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas srcCanvas = new Canvas(src);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(srcCanvas);
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Radii are half the width and half the height, so the mask is a full ellipse: 100 x 100
		// gives a radius of 50 and a circle.
		canvas.drawRoundRect(new RectF(0, 0, width, height), width / 2f, height / 2f, paint);
		// SRC_IN keeps the drawable's pixels only where the mask drawn just before is opaque,
		// cutting away the outside.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, 0, 0, paint);
		return new BitmapDrawable(out);
	}
}

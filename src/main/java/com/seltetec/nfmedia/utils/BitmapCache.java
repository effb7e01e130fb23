/*
 * Holds decoded bitmaps in a least-recently-used cache whose budget is a fraction of the maximum
 * heap. Once the stored bytes exceed that budget, the least recently used entries are evicted.
 */
package com.seltetec.nfmedia.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class BitmapCache<T> {
	private LruCache<T, Bitmap> mCache;
	
	public BitmapCache(float percent) {
		// Out-of-range fractions of the heap fall back to a quarter
		if (percent < 0.08f || percent > 0.8f) {
			percent = 0.25f;
		}
		// The budget is in bytes: a 64 MB heap at the 0.25 fallback gives 16,777,216.
		int maxSize = Math.round(Runtime.getRuntime().maxMemory() * percent);
		mCache = new LruCache<T, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(T key, Bitmap value) {
				// Charges each entry its pixel buffer size (row bytes times rows), so the budget
				// above is measured in bytes rather than entry count.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}
	
	public Bitmap getBitmap(T index) {
		return mCache.get(index);
	}

	public void putBitmap(T index, Bitmap bitmap) {
		mCache.put(index, bitmap);
	}

}

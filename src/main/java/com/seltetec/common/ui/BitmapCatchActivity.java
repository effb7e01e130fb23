package com.seltetec.common.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.seltetec.common.utils.BitmapUtils;
import com.seltetec.common.utils.LogUtil;
import com.seltetec.common.utils.StringUtils;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Bitmap 缓存页面
 * <p>
 * 子类根据需要，调用<b>getBitmap()</b>获取bitmap，<br>
 * 用完<b>后不要调用bmp.recycle()</b>方法，缓存的图片在 onDestroy() 时统一回收
 * 
 */
public abstract class BitmapCatchActivity extends Activity {
	private static final String TAG = "BitmapCatchActivity";
	private Hashtable<String, MySoftRef> hashRefs;
	private ReferenceQueue<Bitmap> q;

	/**
	 * Keeps the cache key so a cleared reference can be removed from hashRefs once it turns up on
	 * the queue.
	 */
	private class MySoftRef extends SoftReference<Bitmap> {
		private String key = "";

		public MySoftRef(Bitmap bmp, ReferenceQueue<Bitmap> q, String key) {
			super(bmp, q);
			this.key = key;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hashRefs = new Hashtable<String, MySoftRef>();
		q = new ReferenceQueue<Bitmap>();
	}

	private void addCacheBitmap(Bitmap bmp, String key) {
		// Drops map entries whose bitmaps were already collected, so the table does not fill with
		// empty references.
		cleanSoftCache();
		MySoftRef ref = new MySoftRef(bmp, q, key);
		hashRefs.put(key, ref);
	}

	/**
	 * 子类实现：按图片文件名加载原始大小的 Bitmap
	 * 
	 * @param imgId
	 *            图片ID
	 * 
	 */
	protected abstract Bitmap loadBitmap(String imgId);

	/**
	 * 子类实现：按资源ID加载原始大小的 Bitmap
	 * 
	 * @param imgResId
	 *            图片ID
	 * 
	 */
	protected abstract Bitmap loadBitmap(int imgResId);

	/**
	 * 子类实现：按图片文件名加载节约内存的小图 Bitmap
	 * 
	 * @param imgId
	 *            图片ID
	 * 
	 */
	protected abstract Bitmap loadSmallBitmap(String imgId);

	/**
	 * 子类实现：按资源ID加载节约内存的小图 Bitmap
	 * 
	 * @param imgResId
	 *            图片ID
	 * 
	 */
	protected abstract Bitmap loadSmallBitmap(int imgResId);

	/**
	 * <font color="red">加载</font>资源ID的图片到Bitmap，不能调用 bmp.recycle() 方法
	 * 
	 * @param resId
	 *            资源ID
	 * @param context
	 *            当前Activity
	 * @param bSaveMem
	 *            是否是对小图片<br>
	 *            true:调用 loadSmallBitmap() 加载<br>
	 *            false:调用 loadBitmap() 加载
	 * 
	 */
	public Bitmap getBitmap(int resId, Context context, boolean bSaveMem) {
		Bitmap bmp = null;
		String imgId = String.valueOf(resId);
		// A hit can still return null if the system collected the bitmap, in which case the image
		// is loaded again.
		if (hashRefs.containsKey(imgId)) {
			MySoftRef ref = hashRefs.get(imgId);
			if (ref != null) {
				bmp = ref.get();
			}
		}
		try {
			if (bmp == null) {
				if (bSaveMem) {
					bmp = loadSmallBitmap(resId);
				} else {
					bmp = loadBitmap(resId);
				}
				// A null bitmap from the loader is still cached, and the next call loads it again.
				addCacheBitmap(bmp, imgId);
			}
		} catch (OutOfMemoryError error) {
			// On OutOfMemoryError nothing is cached and null is returned, so callers must handle
			// null.
			LogUtil.e(TAG, "getBitmap, resId = " + resId + ", OutOfMemoryError, error = " + error.toString());
		}
		return bmp;
	}

	/**
	 * <font color="red">加载</font>图片文件名到Bitmap，不能调用 bmp.recycle() 方法
	 * <p>
	 * 
	 * @param bSaveMem
	 *            是否是对小图片<br>
	 *            true:调用 loadSmallBitmap() 加载<br>
	 *            false:调用 loadBitmap() 加载
	 * 
	 * @param imgId
	 *            图片文件名
	 * 
	 */
	public Bitmap getBitmap(String imgId, boolean bSaveMem) {
		Bitmap bmp = null;
		// An empty name gives null without calling the loaders.
		if (!StringUtils.isEmpty(imgId)) {
			if (hashRefs.containsKey(imgId)) {
				MySoftRef ref = hashRefs.get(imgId);
				bmp = ref.get();
			}
			if (bmp == null) {
				try {
					if (bSaveMem) {
						bmp = loadSmallBitmap(imgId);
					} else {
						bmp = loadBitmap(imgId);
					}
					addCacheBitmap(bmp, imgId);
				} catch (OutOfMemoryError error) {
					LogUtil.e(TAG, "getBitmap, imgId = " + imgId + ", OutOfMemoryError, error = " + error.toString());
				}
			}
		}
		return bmp;
	}

	/**
	 * Only references the collector has already cleared appear in q.
	 */
	private void cleanSoftCache() {
		MySoftRef ref = null;
		while ((ref = (MySoftRef) q.poll()) != null) {
			hashRefs.remove(ref.key);
		}
	}

	private void clearCache() {
		cleanSoftCache();
		Set<Map.Entry<String, MySoftRef>> softSet = hashRefs.entrySet();
		if (softSet != null) {
			Iterator<Map.Entry<String, MySoftRef>> iter = softSet.iterator();
			while (iter != null && iter.hasNext()) {
				Map.Entry<String, MySoftRef> entry = iter.next();
				// get() may be null for a collected bitmap, and that null is passed to
				// recycleBitmap.
				Bitmap val = entry.getValue().get();
				// Cached bitmaps are recycled here, so callers must not hold them after onDestroy.
				BitmapUtils.recycleBitmap(val);
			}
			hashRefs.clear();
			System.gc();
			System.runFinalization();
		}
	}

	@Override
	protected void onDestroy() {
		clearCache();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Only drops entries whose bitmaps were already collected; displayed bitmaps stay valid on return.
		cleanSoftCache();
		super.onStop();
	}
}

/*
 * Stores Serializable objects with Java serialization, one file per key under the cache dir's
 * object_cache folder. getFile creates that folder on demand and is used by read, write and clear
 * alike. Read and write errors are logged and swallowed: a failed read returns null, and a failed
 * write gives the caller nothing to check.
 */
package com.seltetec.nfmedia.tools;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Serializable objects kept in files under the app's cache dir, one file per key. */
public class CacheHelper {

	private static File getFile(Context context, String key) {
		File dir = new File(context.getCacheDir(), "object_cache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The key is used as the file name as it is, so it must be a valid name without path
		// separators.
		return new File(dir, key);
	}

	/** Returns null when nothing is stored or the file cannot be read. */
	public static Object getAsObject(Context context, String key) {
		File file = getFile(context, key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// The caller casts the result; a stored object whose class no longer deserializes
			// lands in the catch and comes back as null.
			return in.readObject();
		} catch (Exception e) {
			LogUtil.e("CacheHelper read " + key + ": " + e);
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception ignored) {
			}
		}
	}

	public static void putObj(Context context, String key, Serializable obj) {
		ObjectOutputStream out = null;
		try {
			// FileOutputStream truncates an existing file, so writing a key replaces its previous
			// object.
			out = new ObjectOutputStream(new FileOutputStream(getFile(context, key)));
			out.writeObject(obj);
		} catch (Exception e) {
			LogUtil.e("CacheHelper write " + key + ": " + e);
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception ignored) {
			}
		}
	}

	public static void clear(Context context, String key) {
		// The delete result is ignored; clearing a key that was never stored does nothing.
		getFile(context, key).delete();
	}
}

/*
 * Gives three ways to obtain a SharedPreferences file (activity-private, named, or application
 * default) and helpers that write one value or clear a file through a fresh editor committed on
 * the spot. The activity and default lookups are static, while the named lookup and the writing
 * methods are instance methods, so those need an object.
 */
package com.seltetec.common.db;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharePreference 工具类
 * 
 */
public class SharePreferenceUtil {

	/**
	 * 获取Activity的SharePreferences
	 * 
	 * @param cxt
	 * @param mode
	 */
	public static SharedPreferences getPreferences(Activity cxt, int mode) {
		// Activity.getPreferences reads a file private to that activity, named after its class.
		return cxt.getPreferences(mode);
	}

	/**
	 * 获取Context SharedPreferences
	 * 
	 * @param cxt
	 * @param name
	 * @param mode
	 */
	public SharedPreferences getSharedPreferences(Context cxt, String name,
			int mode) {
		return cxt.getSharedPreferences(name, mode);
	}

	/**
	 * 获取PreferenceManager SharedPreferences
	 * 
	 * @param cxt
	 */
	public static SharedPreferences getDefaultSharedPreferences(Context cxt) {
		return PreferenceManager.getDefaultSharedPreferences(cxt);
	}

	/**
	 * 将一个数据存入SharePreference
	 * 
	 * @param pref
	 * @param fieldName
	 * @param fieldVaule
	 */
	public boolean putInteger(SharedPreferences pref, String fieldName,
			int fieldVaule) {
		SharedPreferences.Editor settingsEditor = pref.edit();
		settingsEditor.putInt(fieldName, fieldVaule);
		// commit writes synchronously on the calling thread; its boolean result is dropped, so the
		// method returns true whatever commit reports.
		settingsEditor.commit();
		return true;
	}

	public boolean putString(SharedPreferences pref, String fieldName,
			String fieldVaule) {
		SharedPreferences.Editor settingsEditor = pref.edit();
		settingsEditor.putString(fieldName, fieldVaule);
		settingsEditor.commit();
		return true;
	}

	public boolean putBoolean(SharedPreferences pref, String fieldName,
			boolean fieldVaule) {
		SharedPreferences.Editor settingsEditor = pref.edit();
		settingsEditor.putBoolean(fieldName, fieldVaule);
		settingsEditor.commit();
		return true;
	}

	public void putDouble(SharedPreferences pref, String fieldName,
			double fieldVaule) {
		throw new RuntimeException("还没有实现该方法");
	}

	/**
	 * 清空SharePreference
	 * 
	 * @param pref
	 */
	public void clear(SharedPreferences pref) {
		SharedPreferences.Editor settingsEditor = pref.edit();
		settingsEditor.clear();
		settingsEditor.commit();
	}

}

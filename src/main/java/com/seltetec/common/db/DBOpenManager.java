/*
 * Holds one process-wide DBOpenHelper for the database file data.db at version 1, created lazily
 * by instance(context). Each data method asks the helper for a writable or readable database and
 * closes it before returning, so no connection is held between calls.
 */
package com.seltetec.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBOpenManager {

	private static final int VERSION = 1;

	private DBOpenHelper mDBOpenHelper;

	private static DBOpenManager dbOpenManager;

	private DBOpenManager(Context context) {
		mDBOpenHelper = new DBOpenHelper(context, "data.db", VERSION);
	}

	public static DBOpenManager instance(Context context) {
		// Only the first call builds the manager, so the helper keeps that call's context and
		// later context arguments are ignored.
		if (null == dbOpenManager) {
			dbOpenManager = new DBOpenManager(context);
		}
		return dbOpenManager;
	}

	/**
	 * 添加数据
	 * 
	 * @param sourceid
	 * @param filePath
	 */
	public void save(String sourceid, String filePath) {
		SQLiteDatabase sqLiteDatabase = mDBOpenHelper.getWritableDatabase();

		sqLiteDatabase.close();
	}

	/**
	 * 更新数据
	 * 
	 * @param sourceid
	 * @param filePath
	 */
	public void update(String sourceid, String filePath) {
		SQLiteDatabase sqLiteDatabase = mDBOpenHelper.getWritableDatabase();

		sqLiteDatabase.close();
	}

	/**
	 * 删除数据
	 * 
	 * @param filePath
	 */
	public void delete(String filePath) {

		SQLiteDatabase sqLiteDatabase = mDBOpenHelper.getWritableDatabase();

		sqLiteDatabase.close();
	}

	/**
	 * 查询id
	 * 
	 * @param uploadFile
	 */
	public String getBindId(String uploadFile) {

		String id = null;

		SQLiteDatabase sqLiteDatabase = mDBOpenHelper.getReadableDatabase();

		sqLiteDatabase.close();

		return id;
	}
}

/*
 * Stores, for each local file path, the id the upload server assigned, in the uploadlog table of
 * data.db. Each method opens the database, runs one statement and closes it again, so no
 * connection is held between calls.
 */
package com.seltetec.common.upload;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seltetec.common.db.DBOpenHelper;

/**
 * 记录每个上传文件在服务器上的id，用于断点续传
 */
public class UploadLogService {

	private DBOpenHelper mDBOpenHelper;

	public UploadLogService(Context context) {
		mDBOpenHelper = new DBOpenHelper(context, "data.db", 1);
	}

	/**
	 * 查询文件的id，没有记录时返回null
	 */
	public String getBindId(String path) {
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select sourceid from uploadlog where path=?", new String[] { path });
		String id = null;
		// If several rows share the path, the first row returned is used.
		if (cursor.moveToFirst()) {
			id = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return id;
	}

	public void save(String sourceid, String path) {
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		// save always inserts a new row; use update to change the id of a path already recorded.
		db.execSQL("insert into uploadlog(sourceid, path) values(?,?)", new Object[] { sourceid, path });
		db.close();
	}

	public void update(String sourceid, String path) {
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		// update changes every row with this path, and it does nothing when none exists.
		db.execSQL("update uploadlog set sourceid=? where path=?", new Object[] { sourceid, path });
		db.close();
	}

	public void delete(String path) {
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		db.execSQL("delete from uploadlog where path=?", new Object[] { path });
		db.close();
	}
}

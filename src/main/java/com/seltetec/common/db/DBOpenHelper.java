/*
 * SQLite helper for the upload log database; the version number passed in decides when onUpgrade
 * runs.
 */
package com.seltetec.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 上传记录数据库：表uploadlog保存文件路径和服务器返回的文件id(sourceid)
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade call this again after its drop without failing.
		db.execSQL("CREATE TABLE IF NOT EXISTS uploadlog (_id integer primary key autoincrement, sourceid varchar(20), path varchar(200))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards every stored upload record, because the table is dropped and then
		// recreated empty.
		db.execSQL("DROP TABLE IF EXISTS uploadlog");
		onCreate(db);
	}
}

/*
 * Opens the local SQLite database "area.db" at version 1 and creates the province table when the
 * file is first created. getAllProvinceData reads every row into ProvinceModel objects.
 */
package com.seltetec.nfmedia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.seltetec.nfmedia.model.ProvinceModel;

import java.util.ArrayList;

/** The province table of the local area database "area.db". */
public class AreaDBHelper extends SQLiteOpenHelper {

	public AreaDBHelper(Context context) {
		// Version 1 with a null cursor factory; bumping the version would call the empty
		// onUpgrade.
		super(context, "area.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS leaves a table that is already in the file untouched.
		db.execSQL("CREATE TABLE IF NOT EXISTS province (code TEXT PRIMARY KEY, name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<ProvinceModel> getAllProvinceData() {
		ArrayList<ProvinceModel> list = new ArrayList<ProvinceModel>();
		// Sorted by code as TEXT, so the order is by characters, not by number. An empty table
		// gives an empty list.
		Cursor cursor = getReadableDatabase().query("province", new String[] {"code", "name"},
				null, null, null, null, "code");
		while (cursor.moveToNext()) {
			ProvinceModel model = new ProvinceModel();
			model.setCode(cursor.getString(0));
			model.setName(cursor.getString(1));
			list.add(model);
		}
		cursor.close();
		return list;
	}
}

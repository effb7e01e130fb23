// Stand-in for the mozillaonline download provider's content provider and service (not served by any registry):
// keeps the download rows in SQLite and runs each pending row on a DownloadThread (at most two at a time).
package com.mozillaonline.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.mozillaonline.providers.DownloadManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's provider hands the transfers to a separate download service, but this stub starts
 * a DownloadThread itself, from onCreate, insert and update, on a pool of two threads. It also
 * stores every value given to insert without checking its columns. Its getType gives null, where
 * Android's provider names a download MIME type.
 */
public class DownloadProvider extends ContentProvider {
    static final String TABLE = "downloads";

    private final Set<Long> mActive = new HashSet<Long>();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private SQLiteOpenHelper mHelper;

    public static Uri contentUri(String packageName) {
        return Uri.parse("content://" + packageName + ".downloads/" + TABLE);
    }

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, title TEXT,"
                        + " description TEXT, status INTEGER, reason INTEGER DEFAULT 0, total_size INTEGER DEFAULT -1,"
                        + " bytes_so_far INTEGER DEFAULT 0, local_uri TEXT, last_modified_timestamp INTEGER,"
                        + " video_id TEXT, share_link TEXT, video_thumb_uri TEXT, share_title TEXT, share_thumb TEXT,"
                        + " is_portrait TEXT, favo_program TEXT, favo_offset TEXT, favo_signal_no TEXT,"
                        + " download_from TEXT, dest_dir TEXT, deleted INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        schedule();
        return true;
    }

    SQLiteDatabase db() {
        return mHelper.getWritableDatabase();
    }

    Context context() {
        return getContext();
    }

    void notifyChanged() {
        getContext().getContentResolver().notifyChange(contentUri(getContext().getPackageName()), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("status", DownloadManager.STATUS_PENDING);
        row.put("last_modified_timestamp", System.currentTimeMillis());
        long id = db().insert(TABLE, null, row);
        notifyChanged();
        schedule();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues(values);
        row.put("last_modified_timestamp", System.currentTimeMillis());
        int count = db().update(TABLE, row, selection, selectionArgs);
        if (values.containsKey("deleted")) {
            deleteFiles("deleted = 1");
        }
        notifyChanged();
        schedule();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        deleteFiles(selection);
        int count = db().delete(TABLE, selection, selectionArgs);
        notifyChanged();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void deleteFiles(String selection) {
        Cursor c = db().query(TABLE, new String[] {"local_uri"}, selection + " AND local_uri IS NOT NULL", null,
                null, null, null);
        while (c.moveToNext()) {
            new File(c.getString(0)).delete();
        }
        c.close();
    }

    /** Starts a thread for every pending row that has none (rows left running by a killed process included). */
    synchronized void schedule() {
        Cursor c = db().query(TABLE, new String[] {"_id"}, "deleted = 0 AND status IN (?, ?)",
                new String[] {"" + DownloadManager.STATUS_PENDING, "" + DownloadManager.STATUS_RUNNING},
                null, null, null);
        while (c.moveToNext()) {
            long id = c.getLong(0);
            if (mActive.add(id)) {
                mExecutor.execute(new DownloadThread(this, id));
            }
        }
        c.close();
    }

    synchronized void finished(long id) {
        mActive.remove(id);
    }
}

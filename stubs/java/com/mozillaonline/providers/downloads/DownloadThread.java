// Stand-in for the mozillaonline download provider's download thread: fetches one row's URL over HTTP into its
// destination directory (resuming with a Range request), records progress and status, and on success sends
// the completion broadcast the app listens for.
package com.mozillaonline.providers.downloads;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.mozillaonline.providers.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Android's download thread retries a failed transfer and waits for the network. This stub marks
 * the row failed on the first exception, with the HTTP status code as the reason, or 0 for any
 * other error. It resumes with a plain Range request and no If-Match ETag check. When the server
 * answers 200 to that request, it starts again from byte zero instead of failing as unable to
 * resume.
 */
class DownloadThread implements Runnable {
    static final String ACTION_DOWNLOAD_COMPLETE = "android.intent.action.VIDEO_DOWNLOAD_COMPLETE";
    private static final Object NAME_LOCK = new Object();

    private final DownloadProvider mProvider;
    private final long mId;

    DownloadThread(DownloadProvider provider, long id) {
        mProvider = provider;
        mId = id;
    }

    @Override
    public void run() {
        try {
            download();
        } catch (Exception e) {
            ContentValues values = new ContentValues();
            values.put("status", DownloadManager.STATUS_FAILED);
            values.put("reason", e instanceof HttpError ? ((HttpError) e).code : 0);
            mProvider.db().update(DownloadProvider.TABLE, values, "_id = ? AND deleted = 0 AND status IN (?, ?)",
                    new String[] {"" + mId, "" + DownloadManager.STATUS_PENDING, "" + DownloadManager.STATUS_RUNNING});
            mProvider.notifyChanged();
        } finally {
            mProvider.finished(mId);
            mProvider.schedule();
        }
    }

    private void download() throws IOException {
        String url;
        String path;
        String destDir;
        long soFar;
        Cursor c = mProvider.db().query(DownloadProvider.TABLE, new String[] {"uri", "local_uri", "dest_dir", "bytes_so_far"},
                "_id = ?", new String[] {"" + mId}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return;
            }
            url = c.getString(0);
            path = c.getString(1);
            destDir = c.getString(2);
            soFar = c.getLong(3);
        } finally {
            c.close();
        }
        ContentValues running = new ContentValues();
        running.put("status", DownloadManager.STATUS_RUNNING);
        if (path == null) {
            path = newFile(url, destDir);
            running.put("local_uri", path);
        }
        if (mProvider.db().update(DownloadProvider.TABLE, running, "_id = ? AND deleted = 0 AND status IN (?, ?)",
                new String[] {"" + mId, "" + DownloadManager.STATUS_PENDING, "" + DownloadManager.STATUS_RUNNING}) == 0) {
            return;
        }
        mProvider.notifyChanged();

        File file = new File(path);
        soFar = soFar > 0 ? file.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        if (soFar > 0) {
            conn.setRequestProperty("Range", "bytes=" + soFar + "-");
        }
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new HttpError(code);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                soFar = 0;
            }
            long length = conn.getContentLengthLong();
            long total = length < 0 ? -1 : soFar + length;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, soFar > 0);
            try {
                byte[] buf = new byte[8192];
                long lastUpdate = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    soFar += n;
                    long now = System.currentTimeMillis();
                    if (now - lastUpdate > 500) {
                        lastUpdate = now;
                        if (!updateIfRunning(progress(soFar, total))) {
                            return;
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            ContentValues done = progress(soFar, soFar);
            done.put("status", DownloadManager.STATUS_SUCCESSFUL);
            if (updateIfRunning(done)) {
                Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETE).setPackage(mProvider.context().getPackageName());
                intent.putExtra("extra_download_id", mId);
                intent.putExtra("uri", url);
                intent.putExtra("local_uri", path);
                mProvider.context().sendBroadcast(intent);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static ContentValues progress(long soFar, long total) {
        ContentValues values = new ContentValues();
        values.put("bytes_so_far", soFar);
        values.put("total_size", total);
        return values;
    }

    /** Writes the values unless the row was paused, resumed, removed or marked deleted meanwhile. */
    private boolean updateIfRunning(ContentValues values) {
        values.put("last_modified_timestamp", System.currentTimeMillis());
        boolean updated = mProvider.db().update(DownloadProvider.TABLE, values, "_id = ? AND deleted = 0 AND status = ?",
                new String[] {"" + mId, "" + DownloadManager.STATUS_RUNNING}) > 0;
        mProvider.notifyChanged();
        return updated;
    }

    /** The URL's last path segment in the destination directory, made unique with "-1", "-2"... */
    private String newFile(String url, String destDir) throws IOException {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.length() == 0) {
            name = "download";
        }
        File dir = new File(destDir != null ? destDir : mProvider.context().getCacheDir().getAbsolutePath());
        dir.mkdirs();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        synchronized (NAME_LOCK) {
            File file = new File(dir, name);
            for (int i = 1; !file.createNewFile(); i++) {
                file = new File(dir, base + "-" + i + ext);
            }
            return file.getAbsolutePath();
        }
    }

    private static class HttpError extends IOException {
        final int code;

        HttpError(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }
}

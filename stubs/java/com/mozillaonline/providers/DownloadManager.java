// Stand-in for the app's customized fork of the mozillaonline download provider (com.mozillaonline.providers,
// not served by any registry): the called members, on top of downloads.DownloadProvider, which keeps the rows
// in SQLite and downloads the files over HTTP.
package com.mozillaonline.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.mozillaonline.providers.downloads.DownloadProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each call becomes one content-provider insert, query, update or delete on the download table.
 * Unlike Android's DownloadManager, whose API this follows, the stub keeps the public status
 * values (1, 2, 4, 8, 16) in the rows themselves. It also returns the table's cursor without
 * translating status or reason, and it sorts queries by _id descending instead of by last
 * modification time.
 */
public class DownloadManager {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_LOCAL_URI = "local_uri";

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    private static final String[] PROJECTION = {COLUMN_ID, COLUMN_TITLE, COLUMN_DESCRIPTION, COLUMN_URI,
            COLUMN_STATUS, "reason", "total_size", "bytes_so_far", COLUMN_LOCAL_URI, "last_modified_timestamp",
            "video_id", "share_link", "video_thumb_uri", "share_title", "share_thumb", "is_portrait",
            "favo_program", "favo_offset", "favo_signal_no", "download_from"};

    private final ContentResolver mResolver;
    private final Uri mUri;

    public DownloadManager(ContentResolver resolver, String packageName) {
        mResolver = resolver;
        mUri = DownloadProvider.contentUri(packageName);
    }

    /** Every row belongs to this app, so there is nothing to widen. */
    public void setAccessAllDownloads(boolean accessAllDownloads) {
    }

    public long enqueue(Request request) {
        return ContentUris.parseId(mResolver.insert(mUri, request.mValues));
    }

    public Cursor query(Query query) {
        List<String> args = new ArrayList<String>();
        String selection = query.selection(args);
        return mResolver.query(mUri, PROJECTION, selection, args.toArray(new String[args.size()]), "_id DESC");
    }

    public Cursor queryDownloadStatusByUrl(Query query) {
        return query(query);
    }

    public boolean pauseDownload(long... ids) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, STATUS_PAUSED);
        values.put("reason", 0);
        return update(values, ids, STATUS_PENDING, STATUS_RUNNING) > 0;
    }

    public boolean resumeDownload(long... ids) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, STATUS_PENDING);
        return update(values, ids, STATUS_PAUSED) > 0;
    }

    /** Starts a finished or failed download again from its first byte. */
    public boolean restartDownload(long id) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, STATUS_PENDING);
        values.put("reason", 0);
        values.put("bytes_so_far", 0);
        values.put("total_size", -1);
        return update(values, new long[] {id}, STATUS_SUCCESSFUL, STATUS_FAILED) > 0;
    }

    /** Hides the rows from every query and deletes their files. */
    public void markRowDeleted(long... ids) {
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        update(values, ids);
    }

    /** Deletes the rows and their files. */
    public int remove(long... ids) {
        return mResolver.delete(mUri, idSelection(ids), null);
    }

    private int update(ContentValues values, long[] ids, int... fromStatus) {
        String selection = idSelection(ids);
        if (fromStatus.length > 0) {
            selection += " AND " + statusSelection(fromStatus);
        }
        return mResolver.update(mUri, values, selection, null);
    }

    private static String idSelection(long... ids) {
        StringBuilder sb = new StringBuilder("_id IN (");
        for (int i = 0; i < ids.length; i++) {
            sb.append(i == 0 ? "" : ",").append(ids[i]);
        }
        return sb.append(")").toString();
    }

    private static String statusSelection(int... statuses) {
        StringBuilder sb = new StringBuilder("status IN (");
        for (int i = 0; i < statuses.length; i++) {
            sb.append(i == 0 ? "" : ",").append(statuses[i]);
        }
        return sb.append(")").toString();
    }

    public static class Request {
        final ContentValues mValues = new ContentValues();

        public Request(Uri uri) {
            mValues.put(COLUMN_URI, uri.toString());
        }

        public Request setDestinationInExternalAPPCacheDir(File dir) {
            mValues.put("dest_dir", dir.getAbsolutePath());
            return this;
        }

        public Request setTitle(String title) {
            mValues.put(COLUMN_TITLE, title);
            return this;
        }

        public Request setDescription(String description) {
            mValues.put(COLUMN_DESCRIPTION, description);
            return this;
        }

        public Request setVideoID(String videoId) {
            mValues.put("video_id", videoId);
            return this;
        }

        public Request setVideoThumbUrl(String url) {
            mValues.put("video_thumb_uri", url);
            return this;
        }

        public Request setShareLink(String link) {
            mValues.put("share_link", link);
            return this;
        }

        public Request setShareTitle(String title) {
            mValues.put("share_title", title);
            return this;
        }

        public Request setShareThumb(String thumb) {
            mValues.put("share_thumb", thumb);
            return this;
        }

        public Request setIsVideoPortrait(String portrait) {
            mValues.put("is_portrait", portrait);
            return this;
        }

        public Request setFavoProgram(String program) {
            mValues.put("favo_program", program);
            return this;
        }

        public Request setFavoOffset(String offset) {
            mValues.put("favo_offset", offset);
            return this;
        }

        public Request setFavoSignalNo(String signalNo) {
            mValues.put("favo_signal_no", signalNo);
            return this;
        }

        public Request setDownLoadFrom(String from) {
            mValues.put("download_from", from);
            return this;
        }
    }

    /** Every download is visible in the downloads UI, since no Request hides one. */
    public static class Query {
        private long[] mIds;
        private int mStatusFlags;
        private String mUrl;

        public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
            return this;
        }

        /** Status constants OR-ed together. */
        public Query setFilterByStatus(int flags) {
            mStatusFlags = flags;
            return this;
        }

        public Query setFilterById(long... ids) {
            mIds = ids;
            return this;
        }

        public Query setFilterByUrl(String url) {
            mUrl = url;
            return this;
        }

        String selection(List<String> args) {
            StringBuilder sb = new StringBuilder("deleted = 0");
            if (mIds != null) {
                sb.append(" AND ").append(idSelection(mIds));
            }
            if (mStatusFlags != 0) {
                List<Integer> statuses = new ArrayList<Integer>();
                for (int s : new int[] {STATUS_PENDING, STATUS_RUNNING, STATUS_PAUSED, STATUS_SUCCESSFUL, STATUS_FAILED}) {
                    if ((mStatusFlags & s) != 0) {
                        statuses.add(s);
                    }
                }
                sb.append(" AND status IN (").append(TextUtils.join(",", statuses)).append(")");
            }
            if (mUrl != null) {
                sb.append(" AND uri = ?");
                args.add(mUrl);
            }
            return sb.toString();
        }
    }
}

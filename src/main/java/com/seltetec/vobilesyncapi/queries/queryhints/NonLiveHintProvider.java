package com.seltetec.vobilesyncapi.queries.queryhints;

import android.content.Context;
import android.content.Intent;

import com.seltetec.vobilesyncapi.VobileSyncError;
import com.seltetec.vobilesyncapi.VobileSyncErrorCode;
import com.seltetec.vobilesyncapi.VobileSyncService;
import com.seltetec.vobilesyncapi.queries.QueryUtils;
import com.seltetec.vobilesyncapi.utilities.SyncLogger;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The non live hint provider.
 */
public final class  NonLiveHintProvider extends HintProvider {

    // Each entry of the hint list has a "hint" path and a "content_id",
    // optionally an "md5" of the hint file. Relative hint paths are resolved
    // against the folder of the source; remote hints are kept under
    // "/store/hints/" in the app private storage.
    @Override
    protected final ArrayList<Hint> loadHintList() throws VobileSyncError{
        int i;
        final ArrayList<Hint> list  = new ArrayList<>();
        StringBuilder path = new StringBuilder();

        // A source starting with "http" keeps hints in app private storage; any other source is a
        // path whose folder holds the hints.
        if (configuration.getSource().startsWith("http")) {
            Context c = VobileSyncService.sharedService().getContext();

            path.append(c.getFilesDir().getAbsolutePath());
            path.append("/store/");
            path.append("hints");
            path.append("/");

            // create the hints folder under app private storage if it is missing
            File f = new File(path.toString());

            if (!f.exists())
                f.mkdirs();
        } else {
            String []parts = configuration.getSource().split("/");
            // Strips the last path segment, keeping the trailing slash, so "a/b/list.json" gives
            // "a/b/"; a source with no slash gives an empty base.
            path.append(configuration.getSource().substring(0, configuration.getSource().length()-parts[parts.length-1].length()));
        }

        // now parse JSON
        for (i=0; i<hintsJson.length(); i++) {
            JSONObject jo;
            String path2;

            try {
                jo = hintsJson.getJSONObject(i);
                // Entries lacking "hint" or "content_id" are skipped silently rather than failing
                // the load.
                if (jo.has("hint") && jo.has("content_id")) {

                    Hint item = new Hint(jo.getString("content_id"));

                    item.setEncrypted(configuration.isDataEncrypted());

                    path2 = jo.getString("hint");

                    // remote hint: the local copy is reused only if its MD5 matches
                    if (path2.startsWith("http")) {
                        String []parts = path2.split("/");

                        // Only the last URL segment names the local file, and it must stay below
                        // the hints folder, so a name like ".." is rejected.
                        if (parts.length == 0 || !isInsideFolder(path.toString(), parts[parts.length - 1]))
                            throw new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceLoadHintSourceError,
                                    "Invalid hint path: " + path2);

                        // The local copy is kept under the URL's file name, so two URLs ending in
                        // the same name share one file.
                        File f = new File(path + parts[parts.length -1]);
                        if (!f.exists()) {
                            downloadHint(path2, path + parts[parts.length - 1],
                                    parts[parts.length-1]);
                        } else {
                            try {
                                String fileMd5 = QueryUtils.fileMd5(f);
                                StringBuilder sb = new StringBuilder();
                                sb.append("MD5 of ");
                                sb.append(path + parts[parts.length - 1]);
                                sb.append(" is ");
                                sb.append(fileMd5);

                                // A missing "md5" always forces a fresh download, so the cached
                                // copy is reused only when the listed checksum matches.
                                if (!jo.has("md5") || !fileMd5.equals(jo.getString("md5"))) {
                                    // download again
                                    downloadHint(path2, path + parts[parts.length - 1],
                                            parts[parts.length-1]);
                                }
                            } catch (Exception e) {
                                // Any failure while hashing or re-downloading, including a
                                // download error, is reported as the source being unavailable.
                                throw new VobileSyncError(VobileSyncErrorCode.VobileSyncConfHintSourceNotAvailable,
                                        "Failed to process " + parts[parts.length-1]);
                            }
                        }

                        SyncLogger.append("NonLiveHintProvider", "Loaded remote hint " + i  + " from: "
                                + path2);

                        item.setPath(path + parts[parts.length - 1]);
                    } else {
                        // Local hint paths are relative to the source folder; a path escaping it
                        // through ".." or an absolute path is rejected.
                        if (!isInsideFolder(path.toString(), path2))
                            throw new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceLoadHintSourceError,
                                    "Invalid hint path: " + path2);

                        SyncLogger.append("NonLiveHintProvider", "Loaded local hint " + i  + " from: "
                                + path2);
                        item.setPath(path + path2);
                    }

                    list.add(item);
                }
            } catch (JSONException e) {
                // One malformed entry aborts the whole list, not just that entry.
                throw new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceLoadHintSourceError,
                        e.getMessage());
            }
        }

        return list;
    }

    /**
     * Nothing is held open by this provider, so there is nothing to release.
     */
    @Override
    protected final void releaseHints() {

    }

    /**
     * Checks that base + child names a file below the base folder.
     */
    private static boolean isInsideFolder(final String base, final String child) {
        try {
            // An empty base means the current directory, matching how the relative child resolves.
            final File folder = new File(base.isEmpty() ? "." : base).getCanonicalFile();
            // Walks every ancestor of the canonical child, so any depth below the folder passes,
            // while the folder itself as the target does not.
            for (File p = new File(base + child).getCanonicalFile().getParentFile();
                 p != null; p = p.getParentFile()) {
                if (p.equals(folder))
                    return true;
            }
        } catch (IOException e) {
            // A path that cannot be canonicalised is treated as outside the folder.
            return false;
        }
        return false;
    }

    /**
     * Downloads a hint from remote source.
     *
     * @param url: full path of the hint.
     * @param path: the path used to keep the hint on the device.
     * @param hintFile: the file name of the hint.
     * @throws VobileSyncError: on download error
     */
    private static void downloadHint(final String url, final String path,
                              final String hintFile) throws VobileSyncError {
        try {
            // send broadcast before downloading starts
            final Context c = VobileSyncService.sharedService().getContext();
            // Listeners get a "will update" broadcast before the file is overwritten and a "did
            // update" one only on success.
            final Intent i = new Intent();
            String action = "com.seltetec.vobilesyncapi.VobileSyncHintWillUpdateNotification";
            i.setAction(action);
            i.putExtra("URL", url);
            c.sendBroadcast(i);
            StringBuilder sb = new StringBuilder();
            sb.append("Downloading ");
            sb.append(url);
            sb.append(" to ");
            sb.append(path);
            // The destination is overwritten in place; a failure here leaves no "did update"
            // broadcast.
            QueryUtils.downloadToFile(path, new URL(url));

            // send broadcast when downloading is done
            final Intent i2 = new Intent();
            action = "com.seltetec.vobilesyncapi.VobileSyncHintDidUpdateNotification";
            i2.setAction(action);
            i2.putExtra("URL", url);
            c.sendBroadcast(i2);
            SyncLogger.append("NonLiveHintProvider", "Updated remote hint "  + url);
        } catch (IOException e) {
            SyncLogger.append("NonLiveHintProvider", "Failed to download "  + url);
            throw new VobileSyncError(VobileSyncErrorCode.VobileSyncConfHintSourceNotAvailable,
                    "Failed to download " + hintFile);
        }
    }
}

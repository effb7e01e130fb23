/*
 * Streams one hint's data from its HTTP path in a background task and cuts it into .dna files that
 * live hint processing consumes. doInBackground repeatedly calls streamHint until it ends without
 * a connection error or the task is cancelled. streamHint gathers the response in a buffer and,
 * once at least 1020 bytes are held, writes the largest multiple of 8 to a file under
 * QueryHintStore.dnaDir. Leftover bytes carry into the next chunk. File infos are batched and
 * published on the EventBus as LiveHintAcquiredNotification.
 */
package com.seltetec.vobilesyncapi.queries.queryhints;

import android.os.AsyncTask;
import android.util.Log;

import com.seltetec.vobilesyncapi.utilities.EventBus;
import com.seltetec.vobilesyncapi.utilities.SyncLogger;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hint downloader.
 */
 final class HintDownloader extends AsyncTask<Void, Integer, Integer> {
    private Hint hint;
    /**
     * Running total of bytes read; reset only in doInBackground, so it keeps counting across
     * retries.
     */
    private int bytesDownloaded;
    /**
     * Size of written files whose infos have not yet been published; paired with pendingInfos.
     */
    private int pendingBytes;
    private final List<JSONObject> pendingInfos = new ArrayList<JSONObject>();
    /**
     * Set by streamHint on an IOException to ask doInBackground for another attempt.
     */
    private boolean retry;
    /**
     * Checked once per read loop, so cancelling takes effect only after the current read returns.
     */
    boolean cancelled;

    HintDownloader(final Hint h) {
      hint = h;
    }

    private void streamHint() {
        HttpURLConnection ucon = null;

        // pendingInfos is not cleared here, so infos left from a failed attempt are published
        // together with new ones.
        pendingBytes = 0;

        try {
            final URL url = new URL(hint.getPath());

            ucon = (HttpURLConnection) url.openConnection();
            // A stalled connect or read throws SocketTimeoutException, an IOException, which leads
            // to a retry.
            ucon.setConnectTimeout(10000);
            ucon.setReadTimeout(10000);
            ucon.setChunkedStreamingMode(512);
            ucon.connect();

            InputStream is = new BufferedInputStream(ucon.getInputStream());
            SyncLogger.append("LiveHintProvider", "Start downloading from " + url.toString());

            byte[] hintBuff = new byte[1020];
            ByteArrayBuffer buff = new ByteArrayBuffer(1020);
            // bytes left over from the previous chunk
            byte []residual = null;

            // read returns -1 at end of stream, which ends the loop; otherwise the loop ends
            // only on cancel or an exception.
            while(!cancelled) {
                int read = is.read(hintBuff);
                if (read < 0)
                    break;
                // read can be less than 1020, so several reads may be needed before a file is
                // written.
                bytesDownloaded += read;

                // fill the empty space at the beginning with remaining aDNA data
                if (residual != null) {
                    // Prepending the 0 to 7 leftover bytes keeps the stream order across file
                    // boundaries.
                    buff.append(residual, 0, residual.length);
                    residual = null;
                }

                // create dna file only if whole 1020 bytes data has been collected
                buff.append(hintBuff, 0, read);

                // waits until 1020 bytes collected
                if (!(buff.length() >= 1020)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Downloaded data: ");
                    sb.append(buff.length());
                    SyncLogger.append("LiveHintProvider", sb.toString());

                    continue;
                }

                StringBuilder log = new StringBuilder();
                log.append("downloaded adna data: ** ");
                log.append(bytesDownloaded);
                log.append(" **, unprocessed data: ** ");
                log.append(buff.length());
                log.append(" **");
                SyncLogger.append("LiveHintProvider", "Downloaded " + bytesDownloaded +
                        ", unprocessed " + buff.length());

                // must be divisible by 8
                int adnaSize = (buff.length() / 8) << 3;

                if (adnaSize > 0) {
                    // creates adna file for generating dna
                    final String adnaFileName = hint.getIndex() + "." + System.currentTimeMillis()
                            + ".dna";
                    log.delete(0, log.length());
                    log.append("got adna (");
                    log.append(adnaFileName);
                    log.append(" ");
                    log.append(adnaSize);
                    log.append(")");
                    // dnaDir is set by the QueryHintStore constructor, which must run first.
                    String dnaPath = QueryHintStore.dnaDir + adnaFileName;

                    final byte[] adna = new byte[adnaSize];
                    System.arraycopy(buff.buffer(), 0, adna, 0, adnaSize);
                    final File dnaFile = new File(dnaPath);
                    // A failure to write here is also an IOException, so it triggers a retry like
                    // a network error.
                    final DataOutputStream os = new DataOutputStream(new FileOutputStream(dnaFile));

                    try {
                        os.write(adna);
                        os.flush();
                    } finally {
                        os.close();
                    }

                    final JSONObject adnaInfo = new JSONObject();

                    try {
                        // The Hint object itself is stored, so subscribers receive the live
                        // instance.
                        adnaInfo.put("hint", hint);
                        adnaInfo.put("dnapath", dnaPath);
                        adnaInfo.put("length", adnaSize);
                    } catch (JSONException ignored) {}

                    // sends a notification once more than 1024 bytes of dna are pending
                    pendingBytes += adnaSize;
                    pendingInfos.add(adnaInfo);
                    // Publishes only once pending bytes exceed 1024, so smaller writes accumulate
                    // across chunks; each pending chunk's info is then sent.
                    if (pendingBytes > 1024) {
                        for (JSONObject info : pendingInfos)
                            EventBus.getInstance().publish("LiveHintAcquiredNotification", info);
                        pendingInfos.clear();
                        pendingBytes = 0;
                    }

                    // Because adnaSize rounds down to a multiple of 8, rem is always 0 to 7; for
                    // example, 1023 buffered bytes give adnaSize 1016 and rem 7.
                    int rem = buff.length() - adnaSize;
                    if (rem > 0) {
                        residual = new byte[rem];
                        System.arraycopy(buff.buffer(), adnaSize, residual, 0, rem);
                    }

                    // Clearing after copying out the residual leaves the buffer empty for the next
                    // chunk.
                    buff.clear();

                    StringBuilder sb = new StringBuilder();
                    sb.append("Remaining data: ");
                    sb.append(rem);
                    SyncLogger.append("LiveHintProvider", sb.toString());
                }
            }
        } catch (MalformedURLException e1) {
            // A malformed URL sets no retry, so doInBackground stops after this attempt.
            e1.printStackTrace();
        } catch (IOException e2) {
            if (ucon != null)
                ucon.disconnect();

            Log.v("mSync", "mSync connection error");

            StringBuilder sb = new StringBuilder();
            sb.append("Connection error: ");
            sb.append(hint.getPath());
            SyncLogger.append("LiveHintProvider", sb.toString());

            // re-try this hint source
            retry = true;
        } finally {
            if (ucon != null)
                ucon.disconnect();
        }
    }

    @Override
    protected final Integer doInBackground(final Void... empty) {
        // Resetting here means a cancel requested before the task starts is overwritten.
        cancelled = false;

        bytesDownloaded = 0;
        do {
            retry = false;
            streamHint();
            if (retry && !cancelled) {
                try {
                    // A one-second pause between attempts avoids reconnecting in a tight loop; an
                    // interrupt ends retrying.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        } while (retry && !cancelled);

        // The result is always null; progress and output go through files and the EventBus
        // instead.
        return null;
    }
}

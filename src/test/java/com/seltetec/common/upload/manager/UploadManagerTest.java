/*
 * Drives UploadManager's socket and HTTP uploads of a 10000-byte file from the app cache, and
 * checks through UploadStandIn what the server ends up holding. One listener is registered before
 * each test and removed after it. It records each result as "code message" and each progress
 * value, while the test thread polls those lists with AppTestSupport.waitFor, which also runs the
 * main looper. A helper starts a socket upload that the listener stops at its first progress
 * callback, leaving 4096 bytes on the server. Each test then checks how a second upload resumes or
 * restarts from that offset.
 */
package com.seltetec.common.upload.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.seltetec.nfmedia.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.UploadStandIn;

/** UploadManager's HTTP and socket uploads, called as a library caller would, against the upload stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {

    private static final String HOST = "upload.example";
    private static final String NAME = "my clip.bin";

    /**
     * Listener callbacks write these lists while the polling test thread reads them, hence
     * copy-on-write lists. results keeps growing through a test, so the nth upload's result sits
     * at index n - 1.
     */
    private final List<String> results = new CopyOnWriteArrayList<String>();
    private final List<Long> progress = new CopyOnWriteArrayList<Long>();
    /**
     * A one-shot switch: the first progress callback clears it before calling stopUpload, so only
     * that upload is stopped and later callbacks pass straight through.
     */
    private volatile boolean stopAtFirstChunk;
    private UploadManager manager;
    private File file;

    private final IUploadListener listener = new IUploadListener() {
        @Override
        public void onResult(String path, int code, String msg) {
            results.add(code + " " + msg);
        }

        @Override
        public void onUpdateStatus(String path, int status) {
        }

        @Override
        public void onUpdateProgress(String path, long total, long current) {
            progress.add(current);
            if (stopAtFirstChunk) {
                stopAtFirstChunk = false;
                manager.stopUpload(path);
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        manager = UploadManager.getInstance(RuntimeEnvironment.getApplication());
        manager.registerListener(listener);
        file = new File(RuntimeEnvironment.getApplication().getCacheDir(), NAME);
    }

    @After
    public void tearDown() {
        // The manager is obtained through getInstance, so this listener and its lists are removed
        // here rather than left to receive the callbacks of later tests' uploads.
        manager.unRegisterListener(listener);
    }

    private byte[] write(int seed) throws Exception {
        // The same seed gives the same bytes, and the returned array is what the server copy is
        // compared with; 10000 = 4096 + 4096 + 1808.
        byte[] bytes = new byte[10000];
        new Random(seed).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    private String result(final int n) throws Exception {
        AppTestSupport.waitFor(() -> results.size() >= n);
        return results.get(n - 1);
    }

    /** A socket upload stopped by its caller after the first 4 KB, once the server holds those. */
    private void socketUploadStoppedAfterFirstChunk() throws Exception {
        stopAtFirstChunk = true;
        manager.uploadSocket(HOST, 8888, file.getPath(), false);
        // Waits until the server copy is exactly 4096 bytes long; any other length keeps it
        // waiting, up to waitFor's 15 s limit.
        AppTestSupport.waitFor(() -> UploadStandIn.file(NAME) != null && UploadStandIn.file(NAME).length == 4096);
    }

    @Test
    public void socketUploadResumesAtServerOffsetAndRestartReplaces() throws Exception {
        byte[] first = write(1);
        socketUploadStoppedAfterFirstChunk();
        // Cleared so that progress.get(0) is the first report of the resumed upload.
        progress.clear();
        manager.uploadSocket(HOST, 8888, file.getPath(), false);
        assertEquals("0 success!", result(1));
        // Resuming at the server's 4096 bytes, the first report is 4096 + 4096 = 8192 rather than
        // a value counted from zero.
        assertEquals(8192L, (long) progress.get(0));
        assertArrayEquals(first, UploadStandIn.file(NAME));

        socketUploadStoppedAfterFirstChunk();
        // The local file changes while the server holds 4096 bytes of the first content. With the
        // last argument true, the server copy must equal the new bytes in full, so none of the
        // earlier 4096 bytes may survive.
        byte[] second = write(2);
        manager.uploadSocket(HOST, 8888, file.getPath(), true);
        assertEquals("0 success!", result(2));
        assertArrayEquals(second, UploadStandIn.file(NAME));
    }

    @Test
    public void httpUploadResumesAtServerOffsetWithItsFieldsOnce() throws Exception {
        byte[] bytes = write(3);
        socketUploadStoppedAfterFirstChunk();
        progress.clear();
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("user_id", "u1");
        manager.uploadHttp("http://upload.example:8888/vobile/media/", fields, file.getPath(), false);
        assertEquals("0 success!", result(1));
        // The last progress value is the full 10000 bytes, even though the first 4096 bytes came
        // from the socket upload.
        assertEquals(10000L, (long) progress.get(progress.size() - 1));
        assertArrayEquals(bytes, UploadStandIn.file(NAME));
        // Exactly one recorded entry, so the form field was not sent twice across the resumed
        // upload.
        assertEquals(Collections.singletonList("user_id=u1"), UploadStandIn.fields(NAME));
    }
}

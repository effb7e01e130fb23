/*
 * Exercises the settings screen's cache entry and its about link under Robolectric. The cache test
 * plants files of known size in the app cache directory and in the image cache directory, and
 * turns the ad flag on in DBManager. It then opens the screen through open(), reads the size label
 * and confirms the clear dialog. Finally it checks the files, the flag and a freshly opened
 * screen. The about test follows the recorded intent into AboutActivity and compares its version
 * label.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.app.AppApplication;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class MySettingsActivityTest {

    /**
     * Creates dir if needed and only sets the file's length, with no content written, so each file
     * adds exactly size bytes to the reported cache total.
     */
    private static File fill(File dir, String name, long size) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        raf.setLength(size);
        raf.close();
        return f;
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and click handlers
     * are ready when the test reads them.
     */
    private static MySettingsActivity open() {
        return Robolectric.buildActivity(MySettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MySettingsActivity.class)).setup().get();
    }

    @Test
    public void showsCacheSizeAndClearsIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File a = fill(RuntimeEnvironment.getApplication().getCacheDir(), "a.bin", 1024 * 1024);
        File b = fill(AppApplication.getmImageCacheDir(), "b.bin", 512 * 1024);
        // The flag is set to "true" first, so the "false" read after clearing can only come from
        // the clear action.
        DBManager.getInstance(RuntimeEnvironment.getApplication()).setAvdActiveFlg("true");
        MySettingsActivity settings = open();
        final TextView size = (TextView) settings.findViewById(R.id.tv_cache);
        AppTestSupport.waitFor(() -> size.getText().toString().endsWith("MB"));
        // 1024 * 1024 plus 512 * 1024 is 1,572,864 bytes, that is 1.5 MiB, which the label must
        // show as 1.5MB.
        assertEquals("1.5MB", size.getText().toString());
        settings.findViewById(R.id.layout_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.waitFor(() -> "0MB".equals(size.getText().toString()));
        assertFalse(a.exists() || b.exists());
        assertEquals("false", DBManager.getInstance(settings).getAvdActiveFlg());
        // A second, newly built screen must also report 0MB, so the cleared state holds beyond the
        // first screen's label.
        final TextView reopened = (TextView) open().findViewById(R.id.tv_cache);
        AppTestSupport.waitFor(() -> reopened.getText().toString().endsWith("MB"));
        assertEquals("0MB", reopened.getText().toString());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        MySettingsActivity settings = open();
        settings.findViewById(R.id.layout_about).performClick();
        // Robolectric does not launch the activity on click; it only records the intent, so the
        // test builds AboutActivity from that intent itself.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals("Version " + Utils.getVersionName(about),
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }
}

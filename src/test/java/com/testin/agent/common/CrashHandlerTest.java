package com.testin.agent.common;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A crash anywhere in the app reaches the crash handler that the Application installs through Testin. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            handler.uncaughtException(new Thread("worker"), new IllegalStateException("boom"));
        } catch (IllegalStateException passedOn) {
            // The handler that was there before gets the crash too.
        }
        File log = new File(app.getFilesDir(), "testin_crash.log");
        String records = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(records, records.contains("boom"));
    }
}

package com.seltetec.nfmedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.seltetec.nfmedia.ui.UploadActivity;

import standin.StandInServer;

/** Test helpers: the backend stand-in in this JVM, waiting on the main looper, screens and their texts. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the stand-in server once per JVM and forgets the state of earlier tests. */
    public static void startServer() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        stopSmsCountdowns();
    }

    /**
     * An earlier test's 60 s SMS countdown (an AsyncTask that sleeps) would hold the serial
     * AsyncTask executor that the older screens' requests wait behind: end it early.
     */
    private static void stopSmsCountdowns() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().endsWith("$CountdownTimerTask")) {
                    t.getKey().interrupt();
                    break;
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity of the manifest, as a phone's home screen does. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Waits for the next activity the given one starts. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** A recorded video, as the recorder hands its path back, with the storage the upload needs mounted. */
    public static String recording() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec.mp4");
        Files.write(video.toPath(), "recorded mp4".getBytes("UTF-8"));
        return video.getPath();
    }

    /** Runs the upload screen that a recorder's caller started (its file goes to the stand-in's FTP server); its result. */
    public static Intent upload(Intent upload) throws Exception {
        final Activity screen = Robolectric.buildActivity(UploadActivity.class, upload).setup().get();
        waitFor(screen::isFinishing);
        return shadowOf(screen).getResultIntent();
    }

    /** The text of the latest toast, plain or with the app's custom view. */
    public static String latestToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        }
        List<String> texts = texts(toast.getView());
        return texts.isEmpty() ? null : texts.get(0);
    }

    /** The visible texts of a screen, in view order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}

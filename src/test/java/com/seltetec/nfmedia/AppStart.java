/*
 * Walks the app from its manifest launcher through up to five screens, printing each screen's
 * class name and visible texts. Each next screen is built from the intent the current one started.
 * The walk ends early when a screen starts nothing within waitFor's 15 s.
 */
package com.seltetec.nfmedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the app from the manifest's launcher through its Application, against the
 * backend stand-in, printing each screen it reaches with its visible texts.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppTestSupport.startServer();
        Activity activity = AppTestSupport.launch().get();
        for (int i = 0; i < 5 && activity != null; i++) {
            print(activity);
            Intent next;
            try {
                next = AppTestSupport.nextStarted(activity);
            } catch (AssertionError timeout) {
                // waitFor's timeout surfaces as an AssertionError; here it only means the current
                // screen started no further screen.
                break;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
            // Runs pending main-looper work, gives other threads 1.5 s to reply, then runs the
            // main looper again so their results reach the new screen before it is printed.
            AppTestSupport.waitFor(() -> true);
            Thread.sleep(1500);
            AppTestSupport.waitFor(() -> true);
        }
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        for (String text : AppTestSupport.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        shadowOf(activity);
    }
}

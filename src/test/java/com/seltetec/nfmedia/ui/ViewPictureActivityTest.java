/*
 * Checks ViewPictureActivity with two intents. A capture intent with a title, an image URL and
 * image_scale must load the image with FIT_XY scaling and show the title; on back it starts
 * CaptureActivity and finishes. An empty intent makes the activity finish right after setup.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewPictureActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void capturePictureShowsZoomableImageAndBackReturnsToCapture() throws Exception {
        Intent intent = new Intent().putExtra("start_from", "capture").putExtra("title", "海报")
                .putExtra("image_url", "http://main.example/media/poster.png").putExtra("image_scale", true);
        final ViewPictureActivity activity = Robolectric.buildActivity(ViewPictureActivity.class, intent).setup().get();
        final ImageView image = (ImageView) activity.findViewById(R.id.img);
        // The drawable is set after setup returns, so the test polls until it is present before
        // checking the scale type.
        AppTestSupport.waitFor(() -> image.getDrawable() != null);
        assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());
        assertTrue(AppTestSupport.texts(activity.getWindow().getDecorView()).contains("海报"));
        activity.pressBack();
        assertEquals(CaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noPictureClosesAtOnce() {
        ViewPictureActivity activity = Robolectric.buildActivity(ViewPictureActivity.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Shows one image, given by URL in the intent, in a zoomable photo view, and closes at once when
 * no URL is passed. The "start_from" extra is read in onCreate and kept so that pressBack can use
 * it later. When it equals "capture", the intent's title is shown, and going back reopens
 * CaptureActivity before the base back handling runs.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseNetActivity;
import com.seltetec.nfmedia.tools.CheckUtil;

import uk.co.senab.photoview.PhotoView;

public class ViewPictureActivity extends BaseNetActivity {

    private PhotoView mPhotoView;
    private String mStartFrom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        showBackBtn();
        String url = getIntent().getStringExtra("image_url");
        boolean scale = getIntent().getBooleanExtra("image_scale", false);
        mStartFrom = getIntent().getStringExtra("start_from");
        // With no URL there is nothing to load, so the screen finishes before any view is looked
        // up.
        if (CheckUtil.isEmpty(url)) {
            finish();
        } else {
            mPhotoView = (PhotoView) findViewById(R.id.img);
            // The "image_scale" extra defaults to false; when true the image is stretched to fill
            // the view on both axes.
            if (scale) {
                mPhotoView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            if ("capture".equals(mStartFrom)) {
                setTitle(getIntent().getStringExtra("title"));
            }
            ImageLoader.getInstance().displayImage(url, mPhotoView);
        }
    }

    @Override
    public void pressBack() {
        // Starts CaptureActivity first and then runs the base back handling.
        if ("capture".equals(mStartFrom)) {
            startActivity(new Intent(mContext, CaptureActivity.class));
        }
        super.pressBack();
    }
}

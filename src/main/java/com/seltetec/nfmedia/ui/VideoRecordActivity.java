/*
 * Chains two screens: the camera records into the video cache directory with the caller's length
 * limit, and the file it returns goes to UploadActivity. Every other outcome finishes this screen,
 * which has no layout of its own.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.os.Bundle;

import com.arcsoft.SMCCamera.SMCCameraActivity;
import com.seltetec.nfmedia.app.AppApplication;
import com.seltetec.nfmedia.base.BaseActivity;
import com.seltetec.nfmedia.tools.Utils;

/**
 * Records a video of at most "video_recored_length" seconds for the topic "object_id" with the
 * SMC camera, then uploads the file through UploadActivity; closes when either step ends.
 */
public class VideoRecordActivity extends BaseActivity {

    private static final int REQUEST_RECORD = 1;
    private static final int REQUEST_UPLOAD = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, SMCCameraActivity.class);
        intent.putExtra("saveVideoFolderPath", AppApplication.getmVideoCacheDir().getAbsolutePath());
        // Defaults to 18 seconds when the caller gives no length.
        intent.putExtra("maxVideoLength", getIntent().getIntExtra("video_recored_length", 18));
        startActivityForResult(intent, REQUEST_RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Upload starts only when the camera answers with result code 0 and a non-null
        // "videofullpath"; any other recording result falls through to finish().
        if (requestCode == REQUEST_RECORD && resultCode == 0 && data != null && data.getStringExtra("videofullpath") != null) {
            Intent intent = new Intent(this, UploadActivity.class);
            intent.putExtra("path", data.getStringExtra("videofullpath"));
            // The upload name is the object id, an underscore, Utils.getUtcTime(), then ".mp4".
            intent.putExtra("path_name", getIntent().getStringExtra("object_id") + "_" + Utils.getUtcTime() + ".mp4");
            intent.putExtra("user_id", mDBManager.getUserId());
            startActivityForResult(intent, REQUEST_UPLOAD);
            return;
        }
        // The toast needs the upload screen to return a "result" extra of 11; with no data or any
        // other value the screen closes without it.
        if (requestCode == REQUEST_UPLOAD && data != null && data.getIntExtra("result", -1) == 11) {
            showToast("上传成功");
        }
        finish();
    }
}

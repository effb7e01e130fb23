/*
 * Shows a staggered waiting animation while a content-recognition query finishes, then uploads the
 * match and opens the screen the server chooses. The query result arrives either as a broadcast
 * with action "com.seltetec.nfmedia.ACTION_QUERY_FINISH" or as a new intent, and both carry the
 * same "result", "file_id", "content_id" and "offset" extras. On result 1 the ids and offset are
 * stored and a location is requested. The base-class hook onLocationRequested then posts ids,
 * user, location and app version to "/shoot/save". The response code, poster flag and node code of
 * the first result pick the next activity, and any other query result returns to CaptureActivity
 * with a failure toast.
 */
package com.seltetec.nfmedia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseActivity;
import com.seltetec.nfmedia.model.CaptureResult;
import com.seltetec.nfmedia.model.ResultModel;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.tools.CheckUtil;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptureResultUploadActivity extends BaseActivity {

    /**
     * Stagger in milliseconds between the three fading images: img_p2 starts 300 ms after img_p1,
     * and img_p3 starts 600 ms after it.
     */
    private static final int ALPHA_DELAY = 300;
    private ImageView img_p1;
    private ImageView img_p2;
    private ImageView img_p3;
    private ImageView img_c1;
    private ImageView img_c2;
    /**
     * Value 1 means a match; a missing "result" extra defaults to 2, so it is handled as a
     * failure.
     */
    private int mResult;
    /**
     * Start empty instead of null, but getStringExtra overwrites them with null when the sender
     * omits the extra.
     */
    private String mFileId = "";
    private String mContentId = "";
    /**
     * Holds -1 when "offset" is absent; it is only forwarded to LookBackVideoActivity when the
     * save response returns code 4.
     */
    private long mOffset;
    /**
     * Built at field initialisation, so it is bound to the main looper and the delayed animation
     * runnables run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Mirrors onNewIntent so either delivery route leads to the same upload or error path; it only
     * receives between onCreate and onDestroy.
     */
    private BroadcastReceiver mQueryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d("action=" + action);
            if ("com.seltetec.nfmedia.ACTION_QUERY_FINISH".equals(action)) {
                mResult = intent.getIntExtra("result", 2);
                if (mResult == 1) {
                    mFileId = intent.getStringExtra("file_id");
                    mContentId = intent.getStringExtra("content_id");
                    mOffset = intent.getLongExtra("offset", -1);
                    // The upload needs mLocation, so it is not sent here; it starts from
                    // onLocationRequested once the location is available.
                    requestLocation();
                } else {
                    onQueryError();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_upload);
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.seltetec.nfmedia.ACTION_QUERY_FINISH");
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or
        // unregisterReceiver throws for a receiver that was never registered.
        registerReceiver(mQueryReceiver, filter);
    }

    private void initView() {
        img_p1 = (ImageView) findViewById(R.id.img_p1);
        img_p2 = (ImageView) findViewById(R.id.img_p2);
        img_p3 = (ImageView) findViewById(R.id.img_p3);
        img_c1 = (ImageView) findViewById(R.id.img_c1);
        img_c2 = (ImageView) findViewById(R.id.img_c2);

        Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.capture_rotate);
        img_c1.setAnimation(rotateAnimation);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.capture_alpha_out_rorate);
        img_c2.setAnimation(animation);
        setAlphaOutInAnim(img_p1);
        // The second and third fades start later than the first, so the three images pulse in
        // sequence instead of together.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAlphaOutInAnim(img_p2);
            }
        }, ALPHA_DELAY);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAlphaOutInAnim(img_p3);
            }
        }, 2 * ALPHA_DELAY);
    }

    private void setAlphaOutInAnim(ImageView view) {
        // loadAnimation returns a new Animation on each call, so each image gets its own timing;
        // one shared instance would make the three run in lockstep.
        Animation animationOut = AnimationUtils.loadAnimation(mContext, R.anim.capture_alpha_out_in);
        view.setAnimation(animationOut);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads from the delivered intent, not getIntent(), because getIntent() still returns the
        // intent that first started the activity.
        mResult = intent.getIntExtra("result", 2);
        LogUtil.print("result=" + mResult);
        if (mResult == 1) {
            mFileId = intent.getStringExtra("file_id");
            mContentId = intent.getStringExtra("content_id");
            mOffset = intent.getLongExtra("offset", -1);
            requestLocation();
        } else {
            onQueryError();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mQueryReceiver);
    }

    /**
     * Back is ignored, so the user cannot leave mid-query; every exit goes through one of the
     * finish() calls in the result handling.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onLocationRequested() {
        // 获取位置成功
        uploadQueryResult();
    }

    private void uploadQueryResult() {
        // Only reached through onLocationRequested, which keeps mLocation set before its fields
        // are read below.
        String url = mDBManager.getNewHost() + "/shoot/save";
        Map<String, String> params = new HashMap<>();
        params.put("fileId", mFileId);
        params.put("contentId", mContentId);
        params.put("userId", mDBManager.getUserId());
        params.put("country", mLocation.getCountry());
        params.put("province", mLocation.getProvince());
        params.put("city", mLocation.getCity());
        params.put("version", Utils.getVersionName(mContext));
        params.put("deviceType", "andriod");

        buildPost(getBuilder(url, params), new ResultCallback<ResultModel<CaptureResult>>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d("返回结果：Error = " + e);
                showToast(CaptureResultUploadActivity.this.getString(R.string.string_busy));
                finish();
            }

            @Override
            public void onResponse(ResultModel<CaptureResult> response) {
                LogUtil.d("返回结果：response = " + response);
                // A null response starts no activity and does not finish, so this screen stays up.
                if (response != null) {
                    Intent intent = null;
                    if (response.getCode() == 0) {
                        // Only the first result item is used; an empty list falls through to the
                        // busy toast below.
                        List<CaptureResult> result = response.getResult();
                        if (!CheckUtil.isEmpty(result)) {
                            CaptureResult captureResult = result.get(0);
                            // For a poster result, an empty image URL shows the next-time text and
                            // returns to capture; otherwise the image opens scaled, with that text
                            // as its title.
                            if (captureResult.isIsPoster()) {
                                String picUrl = captureResult.getPicUrl1();
                                if (CheckUtil.isEmpty(picUrl)) {
                                    showToast(captureResult.getNextTime());
                                    startActivity(new Intent(mContext, CaptureActivity.class));
                                    finish();
                                } else {
                                    intent = new Intent(mContext, ViewPictureActivity.class);
                                    intent.putExtra("start_from", "capture");
                                    intent.putExtra("title", captureResult.getNextTime());
                                    intent.putExtra("image_url", picUrl);
                                    intent.putExtra("image_scale", true);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                // Maps node codes to screens: node6 opens RedPacketActivity, node7
                                // ActionsActivity, node11 a WebPageActivity with no title bar on
                                // the jump URL, and any other code shows the server message and
                                // returns to CaptureActivity.
                                if ("node6".equals(captureResult.getNodeCode())) {
                                    intent = new Intent(mContext, RedPacketActivity.class);
                                } else if ("node5".equals(captureResult.getNodeCode())) {
                                    LogUtil.e("captureResult, 秒杀");
                                    finish();
                                    // The return is required because intent is still null here,
                                    // and the shared putExtra below would otherwise throw.
                                    return;
                                } else if ("node7".equals(captureResult.getNodeCode())) {
                                    intent = new Intent(mContext, ActionsActivity.class);
                                } else if ("node11".equals(captureResult.getNodeCode())) {
                                    intent = new Intent(mContext, WebPageActivity.class);
                                    intent.putExtra("show_titlebar", false);
                                    intent.putExtra("load_url", captureResult.getJumpUrl());
                                } else {
                                    showToast(response.getMsg());
                                    intent = new Intent(mContext, CaptureActivity.class);
                                }
                                // Every branch that reaches this line passes the whole result item
                                // on to the next screen.
                                intent.putExtra("capture_result", captureResult);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            showToast(CaptureResultUploadActivity.this.getString(R.string.string_busy));
                            finish();
                        }
                    } else if (4 == response.getCode()) {
                        // 跳转至看回
                        intent = new Intent(mContext, LookBackVideoActivity.class);
                        // Code 4 opens look-back playback at the offset from the query, which is
                        // -1 when none was sent.
                        intent.putExtra("offset", mOffset);
                        startActivity(intent);
                        finish();
                    } else {
                        // Any other code returns to capture and shows the server's message.
                        startActivity(new Intent(mContext, CaptureActivity.class));
                        showToast(response.getMsg());
                        finish();
                    }
                }
            }
        });
    }

    private void onQueryError() {
        // Reached from both result routes whenever the result is not 1; capture restarts and this
        // screen closes.
        showToast(R.drawable.ic_nomatch, "识别失败");
        startActivity(new Intent(mContext, CaptureActivity.class));
        finish();
    }
}

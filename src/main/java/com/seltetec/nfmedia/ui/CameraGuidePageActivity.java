/*
 * Shows a one-time guide whose layout depends on the start_from extra: "from_shoot" selects the
 * capture guide, and anything else selects the loudspeek guide. Both buttons close the screen. For
 * the shooting guide they first broadcast START_CAPTURE_IMMEDIATE so capture can begin. The
 * cancel-notice button also calls setFirstShoot or setFirstVideo on DBManager, depending on the
 * origin. Every exit path here goes through finish(), which reports RESULT_OK.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.seltetec.common.net.ErrorCode;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;

public class CameraGuidePageActivity extends BaseActivity {
    private String mFrom;
    private TextView btn_know;
    private TextView btn_cancel_notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Intent intent = getIntent();
	if (intent != null) {
	    mFrom = intent.getStringExtra("start_from");
	    // Any other value, including a missing extra (null), selects the loudspeek layout.
	    if ("from_shoot".equals(mFrom)) {
		setContentView(R.layout.layout_guide_capture);
	    } else {
		setContentView(R.layout.layout_guide_loudspeek);
	    }
	} else {
	    finish();
	}

	btn_know = (TextView) findViewById(R.id.btn_know);
	btn_know.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// The broadcast is sent before finish so the capture screen is signalled whichever button
		// closes the guide.
		if ("from_shoot".equals(mFrom)) {
		    sendBroadcast(new Intent("com.seltetec.nfmedia.action.START_CAPTURE_IMMEDIATE"));
		}
		finish();
	    }
	});
	btn_cancel_notice = (TextView) findViewById(R.id.btn_cancel_notice);
	btn_cancel_notice.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if ("from_shoot".equals(mFrom)) {
		    sendBroadcast(new Intent("com.seltetec.nfmedia.action.START_CAPTURE_IMMEDIATE"));
		    DBManager.getInstance(mContext).setFirstShoot();
		} else {
		    DBManager.getInstance(mContext).setFirstVideo();
		}
		finish();
	    }
	});
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean result = false;
	// Back is consumed and routed through finish, so the caller gets RESULT_OK rather than the
	// default canceled result.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    finish();
	    result = true;
	} else {
	    result = super.onKeyDown(keyCode, event);
	}
	return result;
    }

    @Override
    public void finish() {
	Intent data = new Intent();
	// The result is RESULT_OK with an empty Intent, whichever button or key closed the guide.
	setResult(RESULT_OK, data);
	super.finish();
    }

    /**
     * These HTTP callbacks are required by BaseActivity. This screen makes no requests, so they
     * stay empty.
     */
    @Override
    protected void onHttpResult(int requestCode, String result) {

    }

    @Override
    protected void onHttpResultError(int requestCode, ErrorCode errCode) {

    }
}

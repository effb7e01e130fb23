/*
 * Shows a screen for the CaptureResult passed in the "capture_result" extra; its button forwards
 * that result to ActionsActivity and closes this page.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseToolBarActivity;
import com.seltetec.nfmedia.model.CaptureResult;

public class RedPacketActivity extends BaseToolBarActivity{
    CaptureResult mResult;
    ImageView mGet;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_red_packet);
        showBackBtn();
        mResult=(CaptureResult) getIntent().getSerializableExtra("capture_result");
        mGet=(ImageView)findViewById(R.id.id_get_lottery);
        mGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(RedPacketActivity.this,ActionsActivity.class);
                intent.putExtra("capture_result",mResult);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        pressBack();

    }

    /**
     * Back, whether from the system key through onBackPressed or from the toolbar, reopens
     * CaptureActivity instead of returning to the previous screen.
     */
    @Override
    public void pressBack() {
        openCaptureActivity();
    }
    private void openCaptureActivity() {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivity(intent);
        closePage();
    }

    private void closePage() {
        // The transition is set right after finish() so that the slide animation applies to this
        // page's exit.
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }
}

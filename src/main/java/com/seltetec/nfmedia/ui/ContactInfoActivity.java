/*
 * Shows contact details handed over in the launching Intent. A start_from extra of "phone" shows
 * only the phone row, and "address_info" fills name, phone and address from extras. A missing
 * Intent or any other start_from value closes the screen at once. initView must run before
 * initData, because initData writes into the views that initView looks up.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseNetActivity;

public class ContactInfoActivity extends BaseNetActivity{

    private View layout_name;
    private View layout_phone;
    private View layout_address;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_address;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        // View lookup must come first: initData writes into tv_phone, tv_name and tv_address,
        // which stay null until initView assigns them.
        initView();
        initData();
        showBackBtn();
        setTitle("联系方式");
    }

    private void initView() {
        layout_name = findViewById(R.id.layout_name);
        layout_phone = findViewById(R.id.layout_phone);
        layout_address = findViewById(R.id.layout_address);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_phone = (TextView)findViewById(R.id.tv_phone);
        tv_address = (TextView)findViewById(R.id.tv_address);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            String startFrom = intent.getStringExtra("start_from");
            // In the phone-only case the name and address rows are set to GONE, so the phone row
            // is the only one left in the layout.
            if ("phone".equals(startFrom)) {
                tv_phone.setText(intent.getStringExtra("phone"));
                layout_name.setVisibility(View.GONE);
                layout_address.setVisibility(View.GONE);
            } else if ("address_info".equals(startFrom)) {
                // Each text comes from the extra of the same name, except the name, which comes
                // from "nickname".
                tv_phone.setText(intent.getStringExtra("phone"));
                tv_name.setText(intent.getStringExtra("nickname"));
                tv_address.setText(intent.getStringExtra("address_info"));
            } else {
                // A missing or unknown start_from closes the screen, so it never shows empty rows.
                finish();
            }
        }
    }
}

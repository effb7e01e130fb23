/*
 * Form screen for a delivery address: with an AddressListModel.ResultEntity passed as address_info
 * it pre-fills the fields and edits that address, otherwise it creates a new one. Saving checks
 * the required fields, the phone format and the network, then posts the form with the user id and
 * shows a loading dialog until the SaveResultModel callback arrives on the main thread. A P
 * msgType closes the screen; other replies show the server message or a busy notice.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseNetActivity;
import com.seltetec.nfmedia.model.AddressListModel;
import com.seltetec.nfmedia.model.SaveResultModel;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.tools.CheckUtil;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a delivery address, or edits the one passed as "address_info", through
 * /userAddress/save (the path is assumed, beside /userAddress/list, delete and setdefault);
 * on success it broadcasts ACTION_ADDRESS_UPDATE so MyAddressActivity reloads.
 */
public class EditAddressActivity extends BaseNetActivity {

    private EditText et_name, et_phone, et_province, et_city, et_area, et_address, et_zip;
    private AddressListModel.ResultEntity mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        showBackBtn();
        // Null when started without the extra, which selects add mode for both the title and the
        // request.
        mAddress = (AddressListModel.ResultEntity) getIntent().getSerializableExtra("address_info");
        setTitle(mAddress == null ? "新增地址" : "编辑地址");
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_province = (EditText) findViewById(R.id.et_province);
        et_city = (EditText) findViewById(R.id.et_city);
        et_area = (EditText) findViewById(R.id.et_area);
        et_address = (EditText) findViewById(R.id.et_address);
        et_zip = (EditText) findViewById(R.id.et_zip);
        if (mAddress != null) {
            et_name.setText(mAddress.getName());
            et_phone.setText(mAddress.getPhone_number());
            et_province.setText(mAddress.getProvince());
            et_city.setText(mAddress.getCity());
            et_area.setText(mAddress.getArea());
            et_address.setText(mAddress.getDetailed_address());
            et_zip.setText(mAddress.getZip());
        }
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddress();
            }
        });
    }

    private void saveAddress() {
        String phone = et_phone.getText().toString().trim();
        // Name, province, city and detailed address are required; area and zip may stay empty, and
        // CheckUtil also rejects a typed "null".
        if (CheckUtil.isEmpty(et_name.getText().toString().trim()) || CheckUtil.isEmpty(et_province.getText().toString().trim())
                || CheckUtil.isEmpty(et_city.getText().toString().trim()) || CheckUtil.isEmpty(et_address.getText().toString().trim())) {
            showToast("请填写完整的地址信息");
            return;
        }
        // Phone format is judged by CheckUtil.isPhoneNumber, so an empty phone fails here rather
        // than in the required-field check.
        if (!CheckUtil.isPhoneNumber(phone)) {
            showToast("请输入正确的手机号");
            return;
        }
        if (!Utils.isNetAvailable(mContext)) {
            showNetworkError();
            return;
        }
        // Shown before the request; every callback branch below dismisses it.
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("userId", mDBManager.getUserId());
        if (mAddress != null) {
            // Sent only in edit mode; its presence is what tells an edit apart from a new address
            // in the request.
            params.put("addressId", String.valueOf(mAddress.getAddressId()));
        }
        params.put("name", et_name.getText().toString().trim());
        params.put("phone_number", phone);
        params.put("province", et_province.getText().toString().trim());
        params.put("city", et_city.getText().toString().trim());
        params.put("area", et_area.getText().toString().trim());
        params.put("detailed_address", et_address.getText().toString().trim());
        params.put("zip", et_zip.getText().toString().trim());
        String url = mDBManager.getMainHost() + "/userAddress/save";
        // The SaveResultModel type argument makes ResultCallback parse the reply as JSON into that
        // model.
        buildPost(getBuilder(url, params), new ResultCallback<SaveResultModel>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d("返回结果：Error = " + e);
                // Any failure delivered to onError only closes the dialog and shows the busy
                // notice; the form stays filled so the user can retry.
                dismissLoadingDialog();
                showBusy();
            }

            @Override
            public void onResponse(SaveResultModel model) {
                dismissLoadingDialog();
                // Compared case-insensitively, so "p" also counts as success.
                if (model != null && "P".equalsIgnoreCase(model.getMsgType())) {
                    // Broadcast before finishing so listeners can reload the address list.
                    sendBroadcast(new Intent("com.seltetec.nfmedia.ACTION_ADDRESS_UPDATE"));
                    finish();
                } else if (model != null) {
                    showToast(model.getMessage());
                } else {
                    // A null model, for instance from an empty reply, is treated like a failure.
                    showBusy();
                }
            }
        });
    }
}

package com.seltetec.nfmedia.widget;

import android.app.Dialog;
import android.content.Context;

import com.seltetec.nfmedia.R;

/**
 * Modal "loading" dialog shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public Dialog setDefaultView() {
        setContentView(R.layout.dialog_loading);
        return this;
    }
}

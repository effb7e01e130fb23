/*
 * Two-button confirmation dialog: the constructor only stores the message, button labels and click
 * listeners, and onCreate inflates the layout and applies them to the views. The listeners are
 * attached to the buttons as given, and nothing here dismisses the dialog, so that is left to
 * them.
 */
package com.seltetec.nfmedia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seltetec.nfmedia.R;

public class ConfirmDialog extends Dialog {

    private Context context;
    private String mMessage;
    private String mCancelText;
    private String mOkText;
    private View.OnClickListener mOkListener;
    private View.OnClickListener mCancelListener;

    private View mView;

    private TextView tv_content;

    public ConfirmDialog(final Context context, String message, String cancelButtonText, String positiveButtonText, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        super(context, R.style.dialog);
        this.context = context;
        this.mMessage = message;
        this.mCancelText = cancelButtonText;
        this.mOkText = positiveButtonText;
        this.mOkListener = okListener;
        this.mCancelListener = cancelListener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_confirm, null);
        setContentView(mView);

        Button btn_cancel = (Button) mView.findViewById(R.id.btn_cancel);
        btn_cancel.setText(this.mCancelText);
        btn_cancel.setOnClickListener(mCancelListener);

        Button btn_ok = (Button) mView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(mOkListener);
        btn_ok.setText(this.mOkText);

        // Kept in a field so setMessage can update the text after the dialog is shown.
        tv_content = (TextView) mView.findViewById(R.id.tv_content);
        tv_content.setText(this.mMessage);
    }

    /**
     * Before onCreate the view is still null, so only the stored message changes and onCreate
     * shows it later; afterwards the text view is updated at once.
     */
    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
        if (tv_content != null) {
            tv_content.setText(mMessage);
        }
    }
}

/*
 * Update prompt with an accept and a decline button whose listeners come from the caller; when
 * force is set, the decline button is relabelled as a way to exit the app.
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

public class UpdateDialog extends Dialog {

    private Context context;
    private View.OnClickListener okListener;
    private View.OnClickListener notListener;

    private String text;
    private boolean force;

    public UpdateDialog(Context context, View.OnClickListener okListener, View.OnClickListener notListener, String text, boolean force) {
        super(context, R.style.dialog);

        this.context = context;
        this.okListener = okListener;
        this.notListener = notListener;
        this.text = text;
        this.force = force;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(com.seltetec.nfmedia.R.layout.dialog_update, null);
        setContentView(view);

        Button btn_ok = (Button) view.findViewById(com.seltetec.nfmedia.R.id.btn_ok);
        btn_ok.setOnClickListener(okListener);

        Button btn_no = (Button) view.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(notListener);
        if (force) {
            btn_no.setText("退出应用");
        }

        // Found through the dialog rather than the inflated view, which works because
        // setContentView has already run.
        TextView tv_content = (TextView) this.findViewById(R.id.tv_content);
        tv_content.setText(text);

        // The back key and outside touches cannot close it, so the dialog stays open until code
        // run by a listener closes it.
        setCancelable(false);
    }

}

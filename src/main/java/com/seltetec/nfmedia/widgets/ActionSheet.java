/*
 * Builds, shows and returns a dialog in the Dialog style. Its window is pinned to the bottom of
 * the screen, as wide as the screen and as tall as the view, and it closes on a tap outside.
 */
package com.seltetec.nfmedia.widgets;

import android.content.Context;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.seltetec.nfmedia.R;

/**
 * Bottom sheet dialog holding the given view.
 */
public class ActionSheet {

    public static Dialog showSheet(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        // The returned dialog is already showing, so a caller keeps it only to dismiss it.
        dialog.show();
        return dialog;
    }
}

/*
 * Shows a non-cancelable SweetAlertDialog spinner with the given title and returns it, so the
 * caller must dismiss it.
 */
package com.taltetro.util;

import android.content.Context;
import android.graphics.Color;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class SweetProgressDialog {
    public SweetProgressDialog(){}

    public SweetAlertDialog show(Context context, String text) {
        SweetAlertDialog p = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        p.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        p.setTitleText(text);
        p.setCancelable(false);
        p.show();
        return p;
    }
}

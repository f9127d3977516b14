/*
 * Progress dialog that ignores back presses and outside taps, so only code can dismiss it.
 */
package com.example.xyx.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 正在加载对话框
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
    }
}

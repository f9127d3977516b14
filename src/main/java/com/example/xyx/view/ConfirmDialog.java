/*
 * AlertDialog with a message and one or two buttons whose clicks are forwarded to an optional
 * ConfirmListener. The second text always goes on the negative button; the positive button is
 * added only for type 1 with a non-empty first text.
 */
package com.example.xyx.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 确认对话框：type为1时显示两个按钮，否则只显示第二个按钮
 */
public class ConfirmDialog extends AlertDialog {
    private ConfirmListener confirmListener;

    public interface ConfirmListener {
        void onFirstButtonClick();

        void onSecondButtonClick();

        void onItemClick(int position);
    }

    public ConfirmDialog(Context context, String message, String firstButtonText,
                         String secondButtonText, int type) {
        super(context);
        setMessage(message);
        if (type == 1 && !TextUtils.isEmpty(firstButtonText)) {
            setButton(BUTTON_POSITIVE, firstButtonText, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener may be set after construction or not at all, so each click
                    // checks for null; the platform dismisses the dialog after the click either
                    // way.
                    if (confirmListener != null) {
                        confirmListener.onFirstButtonClick();
                    }
                }
            });
        }
        setButton(BUTTON_NEGATIVE, secondButtonText, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (confirmListener != null) {
                    confirmListener.onSecondButtonClick();
                }
            }
        });
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}

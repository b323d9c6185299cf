/*
 * Handles the exit dialog's cancel button: dismisses the dialog, then calls its cancel listener if
 * one was set, passing the clicked view.
 */
package com.prirara.pay.exit;

import android.view.View;

/**
 * 取消退出的点击监听
 */
class ExitCancelListener implements View.OnClickListener {
    final PayExitDialog dialog;

    ExitCancelListener(PayExitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.cancelListener != null) {
            dialog.cancelListener.onCancel(v);
        }
    }
}

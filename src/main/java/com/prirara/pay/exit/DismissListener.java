/*
 * Dismiss handler that stops the owning PaySuccessDialog's countdown, using the stored dialog
 * field rather than the DialogInterface argument it receives.
 */
package com.prirara.pay.exit;

import android.content.DialogInterface;

/**
 * 对话框关闭时停止倒计时
 */
class DismissListener implements DialogInterface.OnDismissListener {
    final PaySuccessDialog dialog;

    DismissListener(PaySuccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.dialog.stopCountdown();
    }
}

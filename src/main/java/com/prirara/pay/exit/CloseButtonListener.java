/*
 * Click handler that stops the PaySuccessDialog's countdown first, then notifies its
 * closeListener, but only when one has been set.
 */
package com.prirara.pay.exit;

import android.view.View;

/**
 * 关闭按钮：停止倒计时并通知关闭，与倒计时结束相同
 */
class CloseButtonListener implements View.OnClickListener {
    final PaySuccessDialog dialog;

    CloseButtonListener(PaySuccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.stopCountdown();
        if (dialog.closeListener != null) {
            dialog.closeListener.onClose();
        }
    }
}

/*
 * Drives the success dialog's countdown. Each message carries the seconds left; it updates the
 * button text and schedules the next second, until a negative value stops the countdown and
 * notifies the close listener.
 */
package com.prirara.pay.exit;

import android.os.Handler;
import android.os.Message;

import com.prirara.pay.util.Logger;

/**
 * 支付成功对话框的倒计时处理
 */
class CountdownHandler extends Handler {
    final PaySuccessDialog dialog;

    CountdownHandler(PaySuccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            Logger.log(PaySuccessDialog.TAG, "[handleMessage] " + msg.obj);
            int count = (int) msg.obj;
            if (count >= 0) {
                dialog.updateButtonText(count);
                dialog.startCountdown(count - 1);
            } else {
                // Count -1 arrives one second after the button showed 0.
                dialog.stopCountdown();
                if (dialog.closeListener != null) {
                    dialog.closeListener.onClose();
                }
            }
        }
    }
}

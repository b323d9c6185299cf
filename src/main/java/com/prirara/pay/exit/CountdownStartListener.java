/*
 * Starts the countdown when the dialog shows: the button shows countdownSeconds at once, and the
 * first message, carrying one less, follows a second later.
 */
package com.prirara.pay.exit;

import android.content.DialogInterface;

/**
 * 显示了就开始倒计时
 */
class CountdownStartListener implements DialogInterface.OnShowListener {
    final PaySuccessDialog dialog;

    CountdownStartListener(PaySuccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        this.dialog.updateButtonText(this.dialog.countdownSeconds);
        this.dialog.startCountdown(this.dialog.countdownSeconds - 1);
    }
}

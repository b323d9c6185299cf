/*
 * Handles the exit dialog's confirm button: dismisses the dialog, then calls its pay exit listener
 * if one was set, passing the clicked view.
 */
package com.prirara.pay.exit;

import android.view.View;

/**
 * 退出确认的点击监听
 *
 */
class ExitConfirmListener implements View.OnClickListener {
    final PayExitDialog dialog;

    ExitConfirmListener(PayExitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.payExitListener != null) {
            dialog.payExitListener.payExit(v);
        }
    }
}

/*
 * Ends a check as successful on the main thread: it closes and clears the shared loading dialog,
 * then passes the checked order id to QrPayManager's current callback, if any.
 */
package com.prirara.pay.core.launcher.qr;

class SuccessRunnable implements Runnable{

    final QueryCallback owner;
    SuccessRunnable(QueryCallback owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        if (QrPayManager.loadingDialog != null) {
            QrPayManager
                    .loadingDialog.dismiss();
            QrPayManager
                    .loadingDialog.cancel();
            QrPayManager
                    .loadingDialog = null;
        }
        if (QrPayManager.callback != null) {
            QrPayManager
                    .callback.onSuccess(owner.orderId);
        }
    }
}

/*
 * Ends a check as failed on the main thread, where QueryCallback posts it: it closes and clears
 * the shared loading dialog, then reports to whatever callback QrPayManager holds when it runs.
 */
package com.prirara.pay.core.launcher.qr;

class FailureRunnable implements Runnable{

    final QueryCallback owner;
    final int code;
    final  String message;

    FailureRunnable(QueryCallback owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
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
                    .callback.onFailed(code, message);
        }
    }
}

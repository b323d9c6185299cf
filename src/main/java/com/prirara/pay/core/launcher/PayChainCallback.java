/*
 * Links the order request to the QR step: a successful response's content goes with the activity
 * and params to QrPayManager.startQrPay, wrapped in a QrPayResultCallback built around this
 * object, while a failed request goes straight to the PayCallback.
 */
package com.prirara.pay.core.launcher;

import android.app.Activity;

import com.prirara.pay.core.callback.RequestCallback;
import com.prirara.pay.core.launcher.qr.QrPayManager;

final class PayChainCallback implements RequestCallback {
    final Activity activity;
    final PayParams params;
    final PayCallback callback;

    PayChainCallback(Activity activity, PayParams params, PayCallback callback) {
        this.activity = activity;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void onSuccess(final String content) {
        QrPayManager.startQrPay(activity, params, content, new QrPayResultCallback(this));
    }

    @Override
    public void onFailed(int code, String message) {
        if (callback != null) {
            callback.onFailed(code, message);
        }
    }
}

/*
 * Forwards each QR payment outcome unchanged to the PayChainCallback's callback field, read at
 * each call. The outcome is dropped when that field is null.
 */
package com.prirara.pay.core.launcher;

/**
 * Hands the QR payment's outcome on to the chain's callback.
 */
final class QrPayResultCallback implements PayCallback {
    final PayChainCallback chain;

    QrPayResultCallback(PayChainCallback chain) {
        this.chain = chain;
    }

    @Override
    public void onSuccess(String orderId) {
        if (chain.callback != null) {
            chain.callback.onSuccess(orderId);
        }
    }

    @Override
    public void onFailed(int code, String msg) {
        if (chain.callback != null) {
            chain.callback.onFailed(code, msg);
        }
    }

    @Override
    public void onCancel() {
        if (chain.callback != null) {
            chain.callback.onCancel();
        }
    }
}

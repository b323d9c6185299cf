package com.prirara.pay.core;

import com.prirara.pay.api.MagicQueryOrderCallback;
import com.prirara.pay.api.model.PayInfo;
import com.prirara.pay.core.callback.MainThreadCallback;
import com.prirara.pay.core.callback.RequestCallback;

/**
 * Reports the order check to the caller on the main thread: paid is success, anything else a
 * failure with the answer's code and message.
 */
final class QueryResultCallback extends MainThreadCallback<String> implements RequestCallback {
    final PayImpl owner;
    final MagicQueryOrderCallback callback;
    final PayInfo payInfo;

    QueryResultCallback(PayImpl owner, MagicQueryOrderCallback callback, PayInfo payInfo) {
        this.owner = owner;
        this.callback = callback;
        this.payInfo = payInfo;
    }

    /**
     * data is not read. CheckPayResponse hands on success only for code 0, and code 0 alone means
     * paid.
     */
    @Override
    protected void onMainSuccess(String data) {
        // A null callback drops the outcome.
        if (callback != null) {
            callback.onSuccess(payInfo);
        }
    }

    /**
     * Covers both a server code other than 0 and the SDK's own -10002 or -10003.
     */
    @Override
    protected void onMainFailed(int code, String msg) {
        if (callback != null) {
            callback.onFailed(payInfo, code, msg);
        }
    }
}

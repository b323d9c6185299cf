/*
 * Runnable that fails an order query before any request is sent, giving the host callback code -1
 * and a bracketed reason. The three-argument constructor uses the null-PayInfo reason, while
 * subclasses pass their own. A null callback makes run do nothing.
 */
package com.prirara.pay.core;

import com.prirara.pay.api.MagicQueryOrderCallback;
import com.prirara.pay.api.model.PayInfo;

/**
 * Reports a query that was refused before any request, on the main thread.
 */
class QueryNullInfoTask implements Runnable {
    final PayImpl owner;
    final MagicQueryOrderCallback callback;
    final PayInfo payInfo;
    final String message;

    QueryNullInfoTask(PayImpl owner, MagicQueryOrderCallback callback, PayInfo payInfo) {
        this(owner, callback, payInfo, "[PayInfo is null] ");
    }

    QueryNullInfoTask(PayImpl owner, MagicQueryOrderCallback callback, PayInfo payInfo, String message) {
        this.owner = owner;
        this.callback = callback;
        this.payInfo = payInfo;
        this.message = message;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onFailed(payInfo, -1, message);
        }
    }
}
